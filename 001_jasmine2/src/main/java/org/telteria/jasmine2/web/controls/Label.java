/*
 * Renders a label element whose text comes from setText, data binding or saved view state. Text is
 * kept in the state manager when view state is enabled, and loadViewState restores it through
 * setText. Before rendering, value and id attributes are dropped and the text is resolved through
 * i18n, then escaped; render writes the client id itself.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.peony.DataBinder;
import org.telteria.util.StringUtil;

public class Label extends WebControl {

	private String text, format;

	@Override
	public void init () {
		htmlTagName = "label";
		super.init ();
	}
	
	public String getText () {
		return text;
	}
	
	/**
	 * Storing text in the state manager only when view state is enabled lets loadViewState restore
	 * it on postback.
	 */
	public void setText (String text) {
		this.text = text;
		if (viewStateEnabled)
			stateManager.put ("text", text);
	}
	
	public String getFormat () {
		return format;
	}
	
	public void setFormat (String format) {
		this.format = format;
	}

	@Override
	public void onDataBind (Object sender) throws EventException {
		super.onDataBind (sender);
		// Binding runs when either a data source or a value field is set; a null bound value
		// becomes an empty string unless a format is given.
		if (dataSource != null || valueField != null) {
			Object value = DataBinder.eval (dataSource, valueField);
			String text;
			if (! StringUtil.isEmpty (format))
				text = StringConverter.format (value, format);
			else
				text = value == null ? "" : value.toString ();
			// Going through setText also records the bound text in view state.
			setText (text);
		}
	}

	@Override
	protected void loadViewState (Object savedState) throws IOException {
		// The saved state must be loaded into the state manager before reading the "text" entry; a
		// missing entry leaves the current text unchanged.
		stateManager.loadViewState (savedState);
		String text = (String) stateManager.get ("text");
		if (text != null)
			setText (text);
	}

	@Override
	public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
		super.onPrerender (sender, context);
		// value and id are removed so renderAttributes does not emit them; render writes the
		// client id instead.
		attrs.remove ("value");
		attrs.remove ("id");
		if (! StringUtil.isEmpty (text)) {
			// i18n evaluation happens only when the application has a resource manager, but
			// escaping always runs on non-empty text.
			if (context.getApplication ().getAttribute ("jasmine.i18n.resource.manager") != null) {
				// has a resource manager.
				text = I18nUtil.eval (text, this);
			}

			text = I18nUtil.escapeI18n (text);
		}
	}
	
	@Override
	public void render (PrintWriter writer) throws IOException, EventException {
		// An invisible label writes nothing at all.
		if (!visible) return;
		writer.write ("<label");
		String clientId = getClientId ();
		if (clientId != null) {
			writer.write (" id=\"" + clientId + "\"");
		}
		super.renderAttributes (writer);
		writer.write (">");
		writer.print (text == null ? "" : text);
		writer.println ("</" + htmlTagName + ">");
	}

	@Override
	public IWebControl copy () {
		try {
			Label label = (Label) super.baseCopy ();
			// format is copied only when baseCopy returned a separate instance; on any exception
			// the plain inherited copy is used.
			if (label != this)
				label.format = format;

			return label;
		} catch (Exception ex) {
			return super.copy ();
		}
	}
}
