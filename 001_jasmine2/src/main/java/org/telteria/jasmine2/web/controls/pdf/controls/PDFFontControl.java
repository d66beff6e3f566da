/*
 * Collects a font declaration (name, url, cache and embedded flags) into a PDFFont. At init it
 * adds the font to the DocumentInfo shared by the enclosing DocumentControl; nothing is added when
 * no info is in the context. setName sets the font name, not the control name.
 */
package org.telteria.jasmine2.web.controls.pdf.controls;

import org.telteria.jasmine2.web.controls.pdf.DocumentInfo;
import org.telteria.jasmine2.web.controls.pdf.PDFFont;

public class PDFFontControl extends AbstractPDFContainer {
	private PDFFont font = new PDFFont ();

	@Override
	public void setName (String name) {
		font.setName (name);
	}

	public void setUrl (String url) {
		font.setUrl (url);
	}

	public void setCache (boolean cache) {
		font.setCache (cache);
	}

	public void setEmbedded (boolean embedded) {
		font.setEmbedded (embedded);
	}

	@Override
    public void init () {
		super.init ();

		// make sure the info variable is not null.
		DocumentInfo info = (DocumentInfo) context.getAttribute (PDF_Document_Info_Key);

		if (info != null) {
			info.addFont (font);
		}
	}
}
