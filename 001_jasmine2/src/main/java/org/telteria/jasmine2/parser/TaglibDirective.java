/*
 * Parses a JSP taglib directive and prints it back in directive form. The quoted uri, prefix and
 * optional name values are taken from the content handed to the JspDirective superclass.
 */
package org.telteria.jasmine2.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaglibDirective extends JspDirective
{
    String prefix;    
    String uri;
    String name;

    public TaglibDirective(String content)
    {
        super (content);
        type = TYPE_TAGLIB;
    }

    public String getURI()
    {
        return uri;
    }

    @Override
    public String getPrefix ()
    {
        return prefix;
    }

    @Override
    public String getName ()
    {
        return name;
    }

    /**
     * The position of the attribute name key followed by '=', or -1.
     */
    private int indexOfKey (String key)
    {
        // The lookbehind requires whitespace, '@' or the start of content before the key, so "uri"
        // does not match inside "xuri=", and spaces before '=' are allowed.
        Matcher m = Pattern.compile ("(?<![^\\s@])" + key + "\\s*=").matcher (content);
        return m.find () ? m.start () : -1;
    }

    /**
     * Takes each value between the first pair of quotes after the attribute name. "uri" and
     * "prefix" must both be present.
     */
    @Override
    public void parse ()
    {
        char[] buff = content.toCharArray();

        int pos = indexOfKey ("uri");
        int start = skipUntil("\"", buff, pos);
        int end = skipUntil("\"", buff, start + 1);

        // The value is the text strictly between the two quote positions; for uri="/t" this gives
        // "/t".
        uri = new String(buff, start + 1, end - start - 1);

        pos = indexOfKey ("prefix");
        start = skipUntil("\"", buff, pos);
        end = skipUntil("\"", buff, start + 1);
        prefix = new String(buff, start + 1, end - start - 1);

        pos = indexOfKey ("name");
        // name is optional and stays null when absent, which toString checks before appending it.
        if (pos >= 0) {
            start = skipUntil("\"", buff, pos);
            end = skipUntil("\"", buff, start + 1);
            name = new String (buff, start + 1, end - start - 1);
        }
    }

    @Override
    public String toString()
    {
        String s = "<%@ taglib uri = \"" + uri + "\" prefix = \"" + prefix + "\"";
        if (name != null && name.trim().length() > 0)
            s += " name=\"" + name + "\"";
        s += "%>";

        return s;
    }
}
