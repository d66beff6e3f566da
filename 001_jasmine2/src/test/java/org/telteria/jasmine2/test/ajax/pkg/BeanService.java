/*
 * Ajax service registered as beans, whose one method returns a Row bean rather than a string. The
 * row is built from the given name with id 7, dept Sales and amount 70.
 */
package org.telteria.jasmine2.test.ajax.pkg;

import org.telteria.jasmine2.annotation.AjaxMethod;
import org.telteria.jasmine2.annotation.AjaxParameter;
import org.telteria.jasmine2.annotation.AjaxService;
import org.telteria.jasmine2.test.Row;

/**
 * An ajax service found in its package.
 */
@AjaxService ("beans")
public class BeanService {
    @AjaxMethod
    public Row row (@AjaxParameter (name = "name") String name) {
        return new Row (7, name, "Sales", 70);
    }
}
