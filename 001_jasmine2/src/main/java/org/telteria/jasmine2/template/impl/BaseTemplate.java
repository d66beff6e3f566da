/*
 * Holds a template's raw text and a parsed DOM root, and answers XPath queries against that root.
 * The root must be set through setRootElement before querying; until then both query methods
 * return null. instantiateIn hands this very instance to the control. The class is annotated with
 * XMLTemplateParser as its parser.
 */
package org.telteria.jasmine2.template.impl;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.telteria.jasmine2.annotation.TemplateParser;
import org.telteria.jasmine2.template.ITemplate;
import org.telteria.jasmine2.template.ITemplateControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@TemplateParser (XMLTemplateParser.class)
public class BaseTemplate implements ITemplate {
    protected       Element         root;
    protected       String          content;
    // Each query builds a fresh XPath from this factory and compiles the expression again, so
    // nothing is cached between calls.
    protected       XPathFactory    f = XPathFactory.newInstance ();

    public BaseTemplate () {

    }

    public void setRootElement (Element root) {
        this.root = root;
    }

    public void setContent (String content) {
        this.content = content;
    }

    public String getContent () {
        return content;
    }

    public void instantiateIn (ITemplateControl control) {
        control.setTemplate (this);
    }

    public NodeList selectNodes (String xpath) {
        // With no root set, the result is null rather than an empty NodeList, so callers must
        // check for both.
        if (root != null) {
            try {
                XPath                   x = f.newXPath ();
                XPathExpression         e = x.compile (xpath);
                return (NodeList) e.evaluate (root, XPathConstants.NODESET);
            } catch (XPathExpressionException ex) {
                // A malformed expression surfaces as an unchecked RuntimeException that wraps the
                // XPathExpressionException.
                throw new RuntimeException (ex);
            }
        } else {
            return null;
        }
    }

    public Node selectSingleNode (String xpath) {
        if (root != null) {
            try {
                NodeList    list = selectNodes (xpath);
                // No match gives null; with three matches for "//item", the first one in document
                // order is returned.
                return list == null ? null : list.getLength () == 0 ? null : list.item (0);
            } catch (Exception ex) {
                throw new RuntimeException (ex);
            }
        } else {
            return null;
        }
    }
}
