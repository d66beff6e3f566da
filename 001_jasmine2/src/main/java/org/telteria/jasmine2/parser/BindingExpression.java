package org.telteria.jasmine2.parser;

/**
 * Holds a <%# %> binding expression: parse does nothing, and toString wraps the content in those
 * delimiters.
 */
public class BindingExpression extends JspDirective {
    public BindingExpression (String content) {
        super (content);
    }

    public void parse () throws ParseException {}

    public String toString () {
        return "<%#" + content + "%>";
    }
}
