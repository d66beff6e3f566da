/*
 * Base for the PDF layout controls: containers that keep no view state and write nothing when
 * rendered, so they only carry settings for the document.
 */
package org.telteria.jasmine2.web.controls.pdf.controls;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.controls.WebContainer;

/**
 * 这个基类没有GUI的外观，只提供所需的方法。
 *
 */
public abstract class AbstractPDFContainer extends WebContainer {
	/**
	 * Context attribute key under which DocumentControl publishes its DocumentInfo, so the meta
	 * and font controls can find it during init.
	 */
	public static final String PDF_Document_Info_Key = "org.telteria.jasmine2.pdf.key";

	protected AbstractPDFContainer () {
		viewStateEnabled = false;
	}

	@Override
	public void render (PrintWriter writer) throws IOException, EventException {
		// do nothing.
	}
}
