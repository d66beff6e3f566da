/*
 * Adds nothing to GenericHtmlControl and renders exactly as the generic element does.
 */
package org.telteria.jasmine2.web.html;

public class HtmlLinkControl extends GenericHtmlControl {
}
