/*
 * An option element of a list control, holding a value, display text and a selected flag. Its text
 * can be set directly or by adding a single Literal child. Before rendering the text is resolved
 * through i18n and escaped, and render writes the option tag with its attributes and selected
 * marker.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.util.StringUtil;

public class ListItem extends WebContainer {

	private String value, text;
	private boolean selected = false;

	public String getValue () {
		return value;
	}

	public void setValue (String value) {
		this.value = value;
		// The value is mirrored into the attributes so renderAttributes emits it on the option
		// tag.
		setAttribute ("value", value);
	}

	public String getText () {
		return text;
	}

	public void setText (String text) {
		this.text = text;
	}

	public boolean isSelected () {
		return selected;
	}

	public void setSelected (boolean selected) {
		this.selected = selected;
	}

	@Override
	public void init () {
		super.init ();
		// The tag name is set after super.init.
		htmlTagName = "option";
	}

	@Override
	public void addControl (IWebControl control) {
		// Only an exact Literal is accepted, not a subclass; its text replaces the item text
		// instead of being kept as a child.
		if (control.getClass () != Literal.class) {
			throw new IllegalArgumentException (control.getClass ().getName ());
		}

		Literal literal = (Literal) control;
		setText (literal.text == null ? "" : literal.text.toString ());
	}

	@Override
	public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
		super.onPrerender (sender, context);

		if (! StringUtil.isEmpty (text)) {
			if (context.getApplication ().getAttribute ("jasmine.i18n.resource.manager") != null) {
				// has a resource manager.
				text = I18nUtil.eval (text, this);
			}

			text = I18nUtil.escapeI18n (text);
		}
	}

	@Override
	public void render (PrintWriter writer) throws IOException, EventException {
		writer.write ("<option");
		renderAttributes (writer);
		// The selected marker is written after the other attributes only when the flag is true.
		if (selected) writer.write (" selected=\"selected\"");
		writer.println (">" + (text == null ? "" : text) + "</option>");
	}
}
