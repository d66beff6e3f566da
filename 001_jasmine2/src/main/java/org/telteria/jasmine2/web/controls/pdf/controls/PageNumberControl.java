/*
 * Renders an empty span with id pagenumber, which DocumentControl's style rule fills with the
 * current page through the CSS page counter.
 */
package org.telteria.jasmine2.web.controls.pdf.controls;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.controls.WebControl;

/**
 * 页码控制
 *
 */
public class PageNumberControl extends WebControl {
	public PageNumberControl () {
		viewStateEnabled = false;
	}

	@Override
	public void render (PrintWriter writer) throws IOException, EventException {
		writer.write ("<span id=\"pagenumber\"/>");
	}
}
