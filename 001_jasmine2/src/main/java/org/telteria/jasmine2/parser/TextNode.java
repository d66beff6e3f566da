package org.telteria.jasmine2.parser;

/**
 * A node of plain text; comments, declarations and directives extend it and keep their raw text in
 * content.
 */
public class TextNode extends Tag {
    protected String content;

    public TextNode (String content) {
        // Every text node carries TEXT_NODE_NAME as its tag name.
        super (TEXT_NODE_NAME);
        this.content = content;
    }

    public String getContent () {
        return content;
    }

    /**
     * Printing the node gives back its raw content unchanged.
     */
    public String toString () {
        return content;
    }
}
