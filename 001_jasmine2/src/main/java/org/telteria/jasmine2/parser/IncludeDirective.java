/*
 * Reads the file named by an include directive. parse keeps the quoted text after the single '=',
 * so @include file="a.jsp" gives a.jsp, and toString writes it back as <%@include file="..."%>.
 * The content must mention file, hold exactly one '=', and quote the value with the same character
 * at both ends.
 */
package org.telteria.jasmine2.parser;

public class IncludeDirective extends JspDirective {
    private String file;

    protected IncludeDirective (String content) {
        super (content);
        type = JspDirective.TYPE_INCLUDE;
    }

    public void parse () throws ParseException {
        if (content.indexOf ("file") == -1)
            throw new ParseException ("include directive must have file attribute");
        // A file name that itself contains '=' gives more than two parts and fails.
        String[] parts = content.split ("=");
        if (parts.length != 2) {
            throw new ParseException ("include directive must be well format!");
        }
        file = parts [1].trim ();
        char first = file.charAt (0);
        if (first != '\'' && first != '"')
            throw new ParseException ("include directive must be well format!");
        char last = file.charAt (file.length () - 1);
        if (first != last)
            throw new ParseException ("include directive must be well format!");
        file = new String (file.toCharArray (), 1, file.length () - 2);
    }

    public String toString () {
        return "<%@include file=\"" + file + "\"%>";
    }
}
