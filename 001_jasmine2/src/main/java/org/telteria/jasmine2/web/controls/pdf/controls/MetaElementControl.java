/*
 * Declares one running page element in markup. Its setters fill a DocumentMetaElement, and init
 * hands that element to the DocumentInfo that DocumentControl put in the context. DocumentControl
 * later reads it by position. When it has no content, DocumentControl copies in the children of
 * this control's MetaContentControl children.
 */
package org.telteria.jasmine2.web.controls.pdf.controls;

import org.telteria.jasmine2.web.controls.pdf.DocumentInfo;
import org.telteria.jasmine2.web.controls.pdf.DocumentMetaElement;
import org.telteria.jasmine2.web.controls.pdf.MetaElementPosition;

public class MetaElementControl extends AbstractPDFContainer {
	private DocumentMetaElement dme = new DocumentMetaElement ();

	@Override
    public void init () {
		super.init ();
		// make sure the info variable is not null.
		DocumentInfo info = (DocumentInfo) context.getAttribute (PDF_Document_Info_Key);

		// Outside a DocumentControl the attribute is absent, and the element is not registered at
		// all.
		if (info != null) {
			info.addMetaElement (dme);
		}
	}

	public MetaElementPosition getPosition () {
		return dme.getPosition ();
	}

	public String getContent () {
		return dme.getContent ();
	}

	public void setPosition (MetaElementPosition position) {
		dme.setPosition (position);
	}

	public void setContent (String conent) {
		dme.setContent (conent);
	}

	public String getStyle () {
		return dme.getStyle ();
	}

	public void setStyle (String style) {
		dme.setStyle (style);
	}

	public String getApply () {
		return dme.getApply ();
	}

	public void setApply (String apply) {
		dme.setApply (apply);
	}
}
