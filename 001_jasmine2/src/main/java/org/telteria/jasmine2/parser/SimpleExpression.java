/*
 * Node for an output expression: parse does nothing, and toString puts content back between <%=
 * and %>.
 */
package org.telteria.jasmine2.parser;

public class SimpleExpression extends JspDirective {
    public SimpleExpression (String content) {
        super (content);
    }

    public void parse () throws ParseException {
    }

    public String toString () {
        return "<%=" + content + "%>";
    }
}
