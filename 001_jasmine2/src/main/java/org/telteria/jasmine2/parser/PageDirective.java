/*
 * Parses the attributes of a page directive into the node's attribute map and writes them back as
 * <%@page name="value" ...%>. parse first joins each '=' to its neighbours and strips the leading
 * @ page. It then splits the rest at white space outside quotes and unquotes each value.
 */
package org.telteria.jasmine2.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PageDirective extends JspDirective {
    /**
     * Anchored at the start, so the prefix is removed only when content begins with '@'.
     */
    private static final Pattern p = Pattern.compile ("^@\\s*page\\s+");
    protected PageDirective (String content) {
        super (content);
        type = JspDirective.TYPE_PAGE;
    }

    public void parse () throws ParseException {
        // import = "a" becomes import="a", so each pair is one token for the split below.
        content = content.replaceAll ("[\\s]*=[\\s]*", "=");
        Matcher m = p.matcher (content);
        StringBuffer buffer = new StringBuffer ();
        if (m.find ()) {
            content = m.appendReplacement (buffer, "").appendTail (buffer).toString ();
        }
        // white space inside a quoted value, before an odd number of quotes, splits nothing
        String [] attributes = content.split ("[\\s]+(?=([^\"']*[\"'][^\"']*[\"'])*[^\"']*$)");
        for (String item : attributes) {
            String name = null;
            String value = null;
            String s = item.trim ();
            if (s.startsWith ("contentType")) {
                name = "contentType";
                // contentType=... keeps everything after the first '=', so "text/html; charset=x"
                // is not split.
                value = s.substring (name.length () + 1);
            } else {
                // Any other item must be exactly name=value; an empty value or one holding '='
                // fails.
                String[] pair = item.trim ().split ("=");
                if (pair.length != 2) {
                    throw new ParseException ("Attribute error! [" + item + "]");
                }
                name = pair [0];
                value = pair [1];
            }
            char first = value.charAt (0);
            char last  = value.charAt (value.length () - 1);
            // A quoted value must end with the same quote, which is then removed; an unquoted
            // value is kept as it is.
            if (first == '\'' || first == '"') {
                if (first != last)
                    throw new ParseException ("Attribute error! must well format");
                value = new String (value.toCharArray (), 1, value.length () - 2);
            }
            setAttribute (name, value);
        }
    }

    public String toString () {
        StringBuilder buff = new StringBuilder ("<%@page");
        // Each value is written in double quotes, in the key order of the attribute map.
        for (String key : getAttributes ().keySet ()) {
            buff.append (" ");
            buff.append (key). append ("=\"").append (getAttribute (key)).append ("\"");
        }
        buff.append ("%>");
        return buff.toString ();
    }
}
