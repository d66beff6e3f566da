/*
 * A TextNode for comments whose type, XML or JSP, selects both the node name and the delimiters
 * that toString puts around the text.
 */
package org.telteria.jasmine2.parser;

public class CommentNode extends TextNode {
    public static final int COMMENT_TYPE_XML = 0;
    public static final int COMMENT_TYPE_JSP = 1;
    private int type;

    public CommentNode (String s) {
        this (s, COMMENT_TYPE_XML);
    }

    public CommentNode (String s, int type) {
        super (s);
        this.type = type;
        // Any type other than COMMENT_TYPE_JSP, including unknown values, is treated as an HTML
        // comment.
        name = type == COMMENT_TYPE_JSP ? "##JSP-COMMENT" : "##HTML-COMMENT";
    }

    public String toString () {
        if (type == COMMENT_TYPE_JSP) {
            return "<%--" + super.toString () + "--%>";
        }
        // Non-JSP types print as <!--text-->.
        return "<!--" + super.toString () + "-->";
    }
}
