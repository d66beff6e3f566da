/*
 * Base for JSP directive nodes: the raw text after <% is kept in content, subclasses parse it into
 * their own fields or attributes, and type tells which kind a node is. getDirective reads the
 * first word after '@' and picks page, taglib or include, which is how DocumentReader turns @ page
 * ... into a PageDirective.
 */
package org.telteria.jasmine2.parser;

public abstract class JspDirective extends TextNode {
    public static final int TYPE_PAGE    = 0;
    public static final int TYPE_TAGLIB  = 1;
    public static final int TYPE_INCLUDE = 2;
    
    public abstract void parse () throws ParseException;

    /**
     * TextNode gets empty text; the raw directive stays in content for parse to read.
     */
    protected JspDirective (String content) {
        super ("");
        this.content = content;
    }

    /**
     * Each control character and the space, 0x00 to 0x20, counts as white space.
     */
    private static boolean isSpace (char ch) {
        return ch >= 0x00 && ch <= 0x20;
    }

    /**
     * Collects the first word after '@', skipping white space before it, and returns a node once
     * white space follows a known word, so @ page import="x" gives a PageDirective. With an
     * unknown word the space is appended and no later match is possible, so the result is null. It
     * is also null when nothing follows the word. With no '@', skipUntil gives -1 and the scan
     * starts at 0.
     */
    public static JspDirective getDirective (String content) {
        char[] buff = content.toCharArray ();
        StringBuffer key = new StringBuffer ();
        for (int i = skipUntil ("@", buff, 0) + 1; i < content.length (); i ++) {
            char ch = content.charAt (i);
            if (isSpace (ch)) {
                if (key.length () > 0) {
                    String s = key.toString ();
                    if ("taglib".equals (s)) {
                        return new TaglibDirective (content);
                    } else if ("page".equals (s)) {
                        return new PageDirective (content);
                    } else if ("include".equals (s)) {
                        return new IncludeDirective (content);
                    }
                } else {
                    continue;
                }
            }
            key.append (ch);
        }
        return null;
    }

    public int getType () {
        return type;
    }

    /**
     * With a one-character s, as getDirective passes, returns the index of the first occurrence at
     * or after cursor, or -1 if there is none.
     */
    protected static int skipUntil (String s, char[] buff, int cursor) {
        int length = s.length ();
        outer:
        for (int i = cursor; i < buff.length; i ++) {
            char ch = buff [i];
            if (ch == s.charAt (0)) {
                for (int j = 1; j < length; j ++) {
                    if (ch != s.charAt (j))
                        continue outer;
                    i ++;
                    ch = buff [i];
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * PageDirective and IncludeDirective set it in their constructors to their TYPE_ constant.
     */
    protected int type;
}
