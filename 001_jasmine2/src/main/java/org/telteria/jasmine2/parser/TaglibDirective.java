package org.telteria.jasmine2.parser;

/**
 * Holds the prefix, uri and optional name of a taglib directive.
 */
public class TaglibDirective extends JspDirective
{
    String prefix;    
    String uri;
    String name;

    public TaglibDirective(String content)
    {
        super (content);
        // Sets the directive kind to 1 for this subclass.
        type = 1;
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
     * Takes each value between the first pair of quotes after the keyword. "uri" and "prefix" must
     * both be present; the first occurrence of each word is used, even inside another value.
     */
    @Override
    public void parse ()
    {
        char[] buff = content.toCharArray();

        int pos = content.indexOf("uri");
        int start = skipUntil("\"", buff, pos);
        int end = skipUntil("\"", buff, start + 1);

        uri = new String(buff, start + 1, end - start - 1);

        pos = content.indexOf("prefix");
        start = skipUntil("\"", buff, pos);
        end = skipUntil("\"", buff, start + 1);
        prefix = new String(buff, start + 1, end - start - 1);

        pos = content.indexOf("name");
        // Name is optional and stays null when absent.
        if (pos >= 0) {
            start = skipUntil("\"", buff, pos);
            end = skipUntil("\"", buff, start + 1);
            name = new String (buff, start + 1, end - start - 1);
        }
    }

    @Override
    public String toString()
    {
        // Spaces around "=" and no space before "%>" are part of the emitted text.
        String s = "<%@ taglib uri = \"" + uri + "\" prefix = \"" + prefix + "\"";
        if (name != null && name.trim().length() > 0)
            s += " name=\"" + name + "\"";
        s += "%>";

        return s;
    }
}
