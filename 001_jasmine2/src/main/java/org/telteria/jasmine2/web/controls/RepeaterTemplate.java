/*
 * Stores a template's content as a plain string and, when instantiated, hands itself to the
 * container through setTemplate. The root element is ignored, and both XPath lookups return null,
 * so callers never get nodes from it.
 */
package org.telteria.jasmine2.web.controls;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.template.ITemplate;
import org.telteria.jasmine2.template.ITemplateControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RepeaterTemplate implements ITemplate {
    private static final Logger logger = Logger.getLogger (RepeaterTemplate.class);

    private String content;

    public void setRootElement (Element root) {
        // do nothing here
    }

    public void setContent (String content) {
        this.content = content;
    }

    public String getContent () {
        return content;
    }

    public void instantiateIn (ITemplateControl container) {
        container.setTemplate (this);
    }

    public NodeList selectNodes (String xpath) {
        return null;
    }

    public Node selectSingleNode (String xpath) {
        return null;
    }

    /**
     * Package-private; it only writes the stored content to the debug log.
     */
    void init () {
        if (logger.isDebugEnabled ()) logger.debug (content);
    }
}
