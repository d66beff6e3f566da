/*
 * Stand-in for the maker's text library, written from this project's callers (JavaCodeFormat,
 * WebControl): escapes text for a Java string literal and for an HTML attribute value.
 */
package org.telteria.text;

public class TextFormat {
    /**
     * The body of a C-style (Java) string literal.
     */
    public static String cStyleEscape (String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder (s.length () + 16);
        for (int i = 0; i < s.length (); i ++) {
            char c = s.charAt (i);
            switch (c) {
                case '\\': sb.append ("\\\\"); break;
                case '"': sb.append ("\\\""); break;
                case '\'': sb.append ("\\'"); break;
                case '\n': sb.append ("\\n"); break;
                case '\r': sb.append ("\\r"); break;
                case '\t': sb.append ("\\t"); break;
                case '\b': sb.append ("\\b"); break;
                case '\f': sb.append ("\\f"); break;
                default:
                    if (c < 0x20)
                        sb.append (String.format ("\\u%04x", (int) c));
                    else
                        sb.append (c);
            }
        }
        return sb.toString ();
    }

    public static String htmlAttributeEscape (String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder (s.length () + 16);
        for (int i = 0; i < s.length (); i ++) {
            char c = s.charAt (i);
            switch (c) {
                case '&': sb.append ("&amp;"); break;
                case '"': sb.append ("&quot;"); break;
                case '<': sb.append ("&lt;"); break;
                case '>': sb.append ("&gt;"); break;
                default: sb.append (c);
            }
        }
        return sb.toString ();
    }
}
