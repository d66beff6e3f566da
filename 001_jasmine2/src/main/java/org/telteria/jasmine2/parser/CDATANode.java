/*
 * A DocDeclartion that only passes its content up, so it prints as <!content>.
 */
package org.telteria.jasmine2.parser;

public class CDATANode extends DocDeclartion {
    public CDATANode (String content) {
        super (content);
    }
}
