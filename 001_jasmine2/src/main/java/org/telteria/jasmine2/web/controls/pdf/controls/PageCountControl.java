/*
 * Renders an empty span with id pagecount, which DocumentControl's style rule fills with the total
 * page count through the CSS pages counter.
 */
package org.telteria.jasmine2.web.controls.pdf.controls;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.controls.WebControl;

/**
 * 总页数控制
 *
 */
public class PageCountControl extends WebControl {
	public PageCountControl () {
		viewStateEnabled = false;
	}

	@Override
	public void render (PrintWriter writer) throws IOException, EventException {
		writer.write ("<span id=\"pagecount\"/>");
	}
}
