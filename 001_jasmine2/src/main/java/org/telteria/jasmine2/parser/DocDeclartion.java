/*
 * A TextNode printed as a markup declaration, wrapping TextNode's toString output in <! and >.
 */
package org.telteria.jasmine2.parser;

public class DocDeclartion extends TextNode {
    public DocDeclartion (String content) {
        super (content);
    }

    public String toString () {
        return "<!" + super.toString () + ">";
    }
}
