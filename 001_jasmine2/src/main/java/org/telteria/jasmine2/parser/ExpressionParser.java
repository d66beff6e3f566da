/*
 * Turns text with embedded <%...%> parts into one Java string-concatenation expression. Literal
 * runs become escaped, quoted strings, each expression becomes a parenthesized term, and the
 * pieces are joined with '+'. parse alternates the delimiter it looks for between <% and %>, so
 * every other segment is code.
 */
package org.telteria.jasmine2.parser;

import org.telteria.text.TextFormat;
import org.telteria.text.TextParser;

public class ExpressionParser extends TextParser {
    public ExpressionParser (String expression) {
        super (expression);
    }

    /**
     * Each skipUntil call returns the text up to the current delimiter. For the text in main the
     * result is (DataBinder.eval (dataItem,
     * "id"))+"&title="+(DataBinder.eval(dataItem,"title"))+"&aaa=yy".
     */
    public String parse () {
        StringBuffer sb = new StringBuffer ();
        String limit = "<%";
        int lastPos = cursor;
        while (cursor < stream.length) {
            Segment s = skipUntil (limit);
            if (s != null) {
                lastPos = cursor;
                String expr = s.toString ().trim ();
                // Literal text is kept even when it is only white space.
                if (expr.length () > 0 || (limit.equals ("<%") && s.length > 0)) {
                    if (sb.length () > 0)
                        sb.append ("+");
                    if (limit.equals ("<%")) {
                        sb.append ('"').append (TextFormat.cStyleEscape (s.toString ())).append ('"');
                    } else {
                        // The leading '#' or '=' from <%# or <%= is dropped.
                        if (expr.charAt (0) == '#' || expr.charAt (0) == '=')
                            expr = expr.substring (1).trim ();
                        sb.append ('(').append (expr).append (')');
                    }
                }
            } else {
                if (sb.length () > 0)
                    sb.append ('+');
                // When no delimiter follows, the rest of the text from lastPos, the position after
                // the last delimiter found, is added as a literal.
                sb.append ('"').append (TextFormat.cStyleEscape (new String (stream, lastPos, stream.length - lastPos))).append ('"');
            }
            if ("<%".equals (limit)) {
                limit = "%>";
            } else {
                limit = "<%";
            }
        }
        return sb.toString ();
    }

    public static void main (String[] args) throws Exception {
        String s = "<%# DataBinder.eval (dataItem, \"id\")%>&title=<%#DataBinder.eval(dataItem,\"title\")%>&aaa=yy";
        ExpressionParser parser = new ExpressionParser (s);
        System.out.println (parser.parse ());
    }
}
