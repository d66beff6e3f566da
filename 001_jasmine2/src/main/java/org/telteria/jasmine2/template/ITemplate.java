/*
 * Template whose content is set as text or as a DOM root element, instantiated into an owning
 * ITemplateControl, and queried through XPath.
 */
package org.telteria.jasmine2.template;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface ITemplate
{
    public void setRootElement (Element root);
    public void setContent(String content);
    public String getContent ();
    public void instantiateIn (ITemplateControl ownerControl);

    public NodeList selectNodes (String xpath);
    public Node selectSingleNode (String xpath);
}
