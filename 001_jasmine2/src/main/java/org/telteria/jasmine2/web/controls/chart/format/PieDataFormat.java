/*
 * Builds pie chart XML with one slice per data item, taking the title from the text field and the
 * number from the value field named in the context. Optional color and link fields add attributes
 * to each slice, and a null data list yields an empty pie element.
 */
package org.telteria.jasmine2.web.controls.chart.format;

import java.util.ArrayList;
import java.util.List;

import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.controls.chart.ChartContext;
import org.telteria.peony.DataBinder;

public class PieDataFormat implements IChartDataFormat {

    @Override
    public String format (List<?> data, ChartContext context) {
        StringBuilder
                builder = new StringBuilder ("<?xml version=\"1.0\" encoding=\"utf-8\"?><pie>");

        String textField = (String) context.getParameter ("textField");
        String valueField= (String) context.getParameter ("valueField");
        String colorField= (String) context.getParameter ("colorField");
        String url = (String) context.getParameter ("url");
        List<String> urlParamN = new ArrayList<String> ();
        // Same link template handling as the line format: % is doubled first, then each {name}
        // becomes %s and the name is stored for String.format.
        if (!StringConverter.isEmpty (url)) {
            // a percent sign of the link itself is no format specifier
            url = url.replace ("%", "%%");
            while (url.contains ("{")) {
                String s = url.substring (url.indexOf ('{') + 1, url.indexOf ('}'));
                url = url.replace ("{" + s + "}", "%s");
                urlParamN.add (s);
            }
        }
        if (data != null) {
            for (Object container : data) {
                // A null title is written as the text null through String.valueOf.
                String title = (String) DataBinder.eval (container, textField);
                Object value = DataBinder.eval (container, valueField);
                // Every slice gets the same fixed alpha of 90.
                builder.append ("<slice title=\"")
                        .append (escapeAttribute (String.valueOf (title)))
                        .append ("\" alpha=\"90\"");
                if (!StringConverter.isEmpty (colorField)) {
                    String color = (String) DataBinder.eval (container, colorField);
                    // A null color leaves that slice without a color attribute.
                    if (color != null) {
                        builder.append (" color=\"")
                                .append (escapeAttribute (color))
                                .append ("\"");
                    }
                }

                if (!StringConverter.isEmpty (url)) {
                    Object[] urlParamV = new Object [urlParamN.size ()];
                    for (int i = 0; i < urlParamN.size (); i ++) {
                        urlParamV [i] = DataBinder.eval (container, urlParamN.get (i));
                    }
                    builder.append (" url=\"").append (escapeAttribute (String.format (url, urlParamV))).append ("\"");
                }
                builder.append (">");
                // A null value is written as 0, so the slice still holds a number.
                String number = value == null ? "0" : value.toString ();
                builder.append (number).append ("</slice>");
            }
        }
        builder.append ("</pie>");
        return builder.toString ();
    }

    /**
     * Escapes &, <, > and both quote characters so the text can sit inside a quoted attribute.
     */
    private static String escapeAttribute (String text) {
        StringBuilder out = new StringBuilder (text.length ());
        for (int i = 0; i < text.length (); i ++) {
            char ch = text.charAt (i);
            switch (ch) {
                case '&': out.append ("&amp;"); break;
                case '<': out.append ("&lt;"); break;
                case '>': out.append ("&gt;"); break;
                case '"': out.append ("&quot;"); break;
                case '\'': out.append ("&apos;"); break;
                default: out.append (ch);
            }
        }
        return out.toString ();
    }
}
