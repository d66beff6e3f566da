/*
 * Checks template text and parses content into a DOM Element.
 */
package org.telteria.jasmine2.template;

import org.w3c.dom.Element;

public interface ITemplateParser
{
	public boolean validateTemplate(String templateStr);
        public Element parse (String content);
}
