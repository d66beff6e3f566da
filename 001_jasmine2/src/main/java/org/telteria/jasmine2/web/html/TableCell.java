/*
 * Renders a td, or a th when built as a header, and resolves i18n tags in its own text during
 * prerender. Without children, render writes the tag pair around the text; with children, the base
 * container renders them instead.
 */
package org.telteria.jasmine2.web.html;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.WebContainer;
import org.telteria.util.StringUtil;

public class TableCell extends WebContainer {
    public TableCell () {
        this (false);
    }

    public TableCell (boolean isHeader) {
        super ();
        htmlTagName = isHeader ? "th" : "td";
        viewStateEnabled = false;
    }

    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        /* table cell is an inject element class. So, the i18n tag should be
         * resolved here.
         */
        if (text == null) return;
        String result = text.toString ();
        if (!StringUtil.isEmpty (result)) {
            ServletContext application = context.getApplication ();
            // Placeholders are evaluated only when the application holds an i18n resource manager
            // under this key. escapeI18n runs on every non-empty text either way.
            if (application.getAttribute ("jasmine.i18n.resource.manager") != null)
                result = I18nUtil.eval (result, this);

            text = I18nUtil.escapeI18n (result);
        }
    }

    @Override
    public void render (PrintWriter writer) throws IOException, EventException {
        // The text is written only when there are no child controls; once children exist, output
        // is left to the base render.
        if (childControls.isEmpty ()) {
            super.beginTag (writer);
            if (text != null && text.length () > 0) {
                writer.print (text);
            }
            super.endTag (writer);
        } else {
            super.render (writer);
        }
    }
}
