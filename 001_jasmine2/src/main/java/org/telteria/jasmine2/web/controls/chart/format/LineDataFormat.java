/*
 * Builds line or column chart XML from data items grouped by a category field. Each item's text
 * field names a point on the shared series axis, and items are bucketed by category into graphs
 * whose values point back to those series entries by index. Field names, an optional link template
 * and an optional category color field all come from the context parameters.
 */
package org.telteria.jasmine2.web.controls.chart.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.controls.chart.ChartContext;
import org.telteria.peony.DataBinder;

public class LineDataFormat implements IChartDataFormat {

    @Override
    public String format (List<?> data, ChartContext context) {
        String valueField = (String) context.getParameter ("valueField");
        String textField  = (String) context.getParameter ("textField");
        String categoryField = (String) context.getParameter ("categoryField");
        String categoryColorField = (String) context.getParameter ("categoryColorField");
        String url = (String) context.getParameter ("url");
        List<String> urlParamN = new ArrayList<String> ();
        // Each {name} in the link template becomes %s and its name is recorded in order so
        // String.format can later fill in that field of each item; e.g. show?id={id}&p=5% becomes
        // show?id=%s&p=5%% with names [id].
        if (!StringConverter.isEmpty (url)) {
            // a percent sign of the link itself is no format specifier
            url = url.replace ("%", "%%");
            while (url.contains ("{")) {
                String s = url.substring (url.indexOf ('{') + 1, url.indexOf ('}'));
                url = url.replace ("{" + s + "}", "%s");
                urlParamN.add (s);
            }
        }

        Map<String, List<Object>> categories = new HashMap<String, List<Object>> ();
        Map<String, String> categoryColors = new HashMap<String, String> ();
        Map<String, Integer> serials = new HashMap<String, Integer> ();
        List<String> set = new ArrayList<String> ();
        // A single pass gathers the distinct texts in first-seen order for the series and groups
        // the items by category.
        for (Object container : data) {
            String serial = (String) DataBinder.eval (container, textField);
            if (!set.contains (serial)) set.add (serial);

            String category = (String) DataBinder.eval (container, categoryField);
            List<Object> temp = categories.get (category);
            if (temp == null) {
                temp = new ArrayList<Object> ();
                categories.put (category, temp);
            }
            temp.add (container);

            String categoryColor = null;
            if (!StringConverter.isEmpty (categoryColorField))
                categoryColor = (String) DataBinder.eval (container, categoryColorField);
            // When several items of one category carry a color, the last non-empty one wins.
            if (!StringConverter.isEmpty (categoryColor))
                categoryColors.put (category, categoryColor);

        }

        StringBuilder builder = new StringBuilder ("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append ("<chart>");

        builder.append ("<series>");
        // Series xids are 0-based positions in first-seen order; e.g. items (Jan, A), (Feb, A),
        // (Jan, B) give Jan 0 and Feb 1, so graph A holds xids 0 and 1 and graph B holds xid 0.
        for (int i = 0; i < set.size (); i ++) {
            serials.put (set.get (i), i);
            builder.append ("<value xid=\"").append (i).append ("\">").append (escapeAttribute (String.valueOf (set.get (i)))).append ("</value>");
        }
        builder.append ("</series>");

        builder.append ("<graphs>");

        // Graph ids start at 1 and follow the HashMap key order, which need not match the order in
        // which categories first appeared.
        int index = 1;
        for (String key : categories.keySet ()) {
            builder.append ("<graph gid=\"").append (index).append ("\" title=\"").append (escapeAttribute (String.valueOf (key))).append ("\"");
            if (categoryColors.containsKey (key)) builder.append (" color=\"").append (escapeAttribute (categoryColors.get (key))).append ('"');
            builder.append ('>');

            List<Object> list = categories.get (key);
            for (Object o : list) {
                String text = (String) DataBinder.eval (o, textField);
                Object value = DataBinder.eval (o, valueField);
                // Every text was registered in serials during the series pass, so this lookup
                // finds the item's xid.
                int serial = serials.get (text);
                builder.append ("<value xid=\"").append (serial).append ("\"");
                if (!StringConverter.isEmpty (url)) {
                    // Arguments are evaluated per item, in the order the placeholder names were
                    // collected, so they line up with the %s markers.
                    Object[] urlParamV = new Object [urlParamN.size ()];
                    for (int i = 0; i < urlParamN.size (); i ++) {
                        urlParamV [i] = DataBinder.eval (o, urlParamN.get (i));
                    }
                    builder.append (" url=\"").append (escapeAttribute (String.format (url, urlParamV))).append ("\"");
                }
                builder.append (">").append (value).append ("</value>");
            }

            builder.append ("</graph>");

            index ++;
        }

        builder.append ("</graphs>");

        builder.append("</chart>");

        return builder.toString ();
    }

    /**
     * Replaces the five XML special characters so the text can sit inside a double-quoted
     * attribute.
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
