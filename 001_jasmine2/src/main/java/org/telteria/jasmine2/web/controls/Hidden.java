/*
 * Hidden input whose type attribute always stays hidden, whatever type value, in any letter case,
 * is set.
 */
package org.telteria.jasmine2.web.controls;

public class Hidden extends TextBox {

	public Hidden () {
		super.setAttribute ("type", "hidden");
	}

	@Override
	public void setAttribute (String attrName, String attrValue) {
		if ("type".equalsIgnoreCase (attrName))
			super.setAttribute ("type", "hidden");
		else
			super.setAttribute (attrName, attrValue);
	}
}
