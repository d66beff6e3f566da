/*
 * Ajax service registered under the name svc. Its annotated methods take named parameters of int,
 * Integer, String, enum, double and char types, and each returns a string.
 */
package org.telteria.jasmine2.test.ajax;

import org.telteria.jasmine2.ajax.RequestMethod;
import org.telteria.jasmine2.annotation.AjaxMethod;
import org.telteria.jasmine2.annotation.AjaxParameter;
import org.telteria.jasmine2.annotation.AjaxService;

/**
 * An ajax service listed by its class.
 */
@AjaxService ("svc")
public class CalcService {
    @AjaxMethod
    public String add (@AjaxParameter (name = "a") int a, @AjaxParameter (name = "b") Integer b) {
        return String.valueOf (a + b);
    }

    @AjaxMethod (method = RequestMethod.POST)
    public String shout (@AjaxParameter (name = "text") String text, @AjaxParameter (name = "unit") java.util.concurrent.TimeUnit unit,
                         @AjaxParameter (name = "ratio") double ratio, @AjaxParameter (name = "mark") char mark) {
        // For text hi, mark !, unit SECONDS and ratio 1.5 this returns "HI! SECONDS 1.5".
        return text.toUpperCase () + mark + " " + unit + " " + ratio;
    }

    @AjaxMethod
    public String echo (@Deprecated @AjaxParameter (name = "text") String text) {
        return text;
    }

    // Lacks the AjaxMethod annotation that each of the other three methods carries.
    public String hidden () {
        return "not an ajax method";
    }
}
