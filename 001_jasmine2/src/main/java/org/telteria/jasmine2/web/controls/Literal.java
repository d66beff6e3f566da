/*
 * Plain text content for the control tree, written straight to the output without a surrounding
 * tag. It has its own generated id, rejects children, and resolves its text through i18n at render
 * time.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.html.GenericHtmlControl;
import org.telteria.util.StringUtil;

public class Literal extends GenericHtmlControl {

	/**
	 * The id is the current time XORed with a random number below 999999999, prefixed with an
	 * underscore.
	 */
	private String id = "_" + (System.currentTimeMillis () ^ (long) (Math.random () * 999999999L));

	@Override
	public String getId () {
		return id;
	}

	public Literal (CharSequence content) {
		setInnerText (content);
	}
	
	public Literal (Object content) {
		this (content == null ? "" : content.toString ());
	}
	
	@Override
	public void render (PrintWriter writer) throws IOException {
		// Null or empty text writes nothing.
		if (text == null || StringUtil.isEmpty (text.toString ()))
			return;

		String result = text.toString ();

		// i18n evaluation requires an application resource manager, while escaping always runs.
		if (context.getApplication ().getAttribute ("jasmine.i18n.resource.manager") != null) {
			// has a resource manager.
			result = I18nUtil.eval (result, this);
		}

		result = I18nUtil.escapeI18n (result);

		writer.write (result);
	}
	
	@Override
	public void addControl (IWebControl control) {
		throw new RuntimeException ("Can't add control into Literal");
	}

	@Override
	public IWebControl copy () {
		// The copy gets only the inner text; its id is newly generated.
		return new Literal (getInnerText ());
	}
}
