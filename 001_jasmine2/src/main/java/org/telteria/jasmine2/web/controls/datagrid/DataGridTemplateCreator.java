/*
 * During code generation, walks the template tag's direct children and hands only colgroup tags,
 * matched case-insensitively, to the context's creator; all other children are ignored.
 */
package org.telteria.jasmine2.web.controls.datagrid;

import java.io.IOException;

import org.telteria.jasmine2.javac.JasmineCreator2;
import org.telteria.jasmine2.parser.ParseException;
import org.telteria.jasmine2.parser.Tag;
import org.telteria.jasmine2.template.CodeContext;
import org.telteria.jasmine2.template.ITemplateCreator;

public class DataGridTemplateCreator implements ITemplateCreator {
    public void create (Class controlClass, CodeContext context, Tag template, String controlName) throws ParseException {
// Prints the whole template tag to standard output on every call.
System.out.println (template);
        JasmineCreator2 creator = context.getCreator ();
        for (Tag tag : template.getChildren ()) {
            String name = tag.getName ();
            if (name.equalsIgnoreCase ("colgroup")) {
                try {
                    creator.parseTag (tag);
                } catch (IOException e) {
                    // IO failures are printed and then rethrown as ParseException, stopping
                    // generation.
                    e.printStackTrace ();
                    throw new ParseException (e);
                }
            }
        }
    }
}
