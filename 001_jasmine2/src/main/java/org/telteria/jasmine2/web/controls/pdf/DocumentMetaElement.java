/*
 * Serializable holder for one running page element: where it sits on the page, its literal
 * content, extra CSS for its print rule, and the id of an existing page control to use instead of
 * a generated div.
 */
package org.telteria.jasmine2.web.controls.pdf;

import java.io.Serializable;

public class DocumentMetaElement implements Serializable {
	private MetaElementPosition position;
	private String content, style, apply;

	public MetaElementPosition getPosition () {
		return position;
	}

	public void setPosition (MetaElementPosition position) {
		this.position = position;
	}

	public String getContent () {
		return content;
	}

	public void setContent (String conent) {
		this.content = conent;
	}

	public String getStyle () {
		return style;
	}

	public void setStyle (String style) {
		this.style = style;
	}

	public String getApply () {
		return apply;
	}

	public void setApply (String apply) {
		this.apply = apply;
	}
}
