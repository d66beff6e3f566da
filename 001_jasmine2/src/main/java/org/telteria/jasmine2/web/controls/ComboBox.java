/*
 * Renders the selection list inherited from DropdownList as a set of divs instead of a select
 * element. createChildControls builds a temporary tree under a root panel. The tree holds an
 * optional style block, a clickable container with a label, a hidden input carrying the selected
 * value, and a list body with one item panel per static ListItem and per data row. It then moves
 * that tree into this control, so render only has to print each child in order. Along the way,
 * createPanelItem fills client_values_array. That array and the resolved selectedIndex go into
 * startup statements that the client script reads.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.peony.DataBinder;

/**
 * A drop-down list rendered as HTML divs: a container with a label, a hidden input
 * holding the selected value and a hidden list body with one div per item.
 */
public class ComboBox extends DropdownList {
	/**
	 * Built up only by createPanelItem, as single-quoted, script-escaped values joined by ", ", in
	 * the order the item panels are created, so position n in the client array matches item panel
	 * n.
	 */
	private StringBuilder client_values_array = new StringBuilder ();
	private String autoCommit = null;
	private String onChange = null;
	
	/**
	 * A plain number gets "px" appended, while a value already ending in "px" (any case) is used
	 * unchanged. Both are ignored when css is set.
	 */
	private String width , height;
	/**
	 * Raw CSS declarations copied into both the normal and the hover rule of the container. When
	 * non-empty, they take precedence over width and height.
	 */
	private String css;
	
	public String getCss() {
		return css;
	}

	public void setCss(String css) {
		this.css = css;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void init () {
		// super.init sets the tag to "select", so the "div" override has to come after it.
		super.init ();
		htmlTagName = "div";
		page.registerStyleFile (InternalJS.class, "org/telteria/jasmine2/resource/css/combobox.css");
		page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/ComboBox.js");
		page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/Event.js");

       page.addStartupStatement ("FixPrototypeForGecko ();");
	}

	public void createChildControls () {
		Panel root = new Panel ();
		String id = getClientId ();
		
		if (StringConverter.isEmpty (id) || id.startsWith ("_auto_")) {
			id = getAttribute ("clientid");
		}
		attrs.remove ("clientid");
		
		if (!StringConverter.isEmpty (css)) {
			// For id "city" and css "color:red", this emits "#city-container.jasmine-combobox
			// {color:red}" plus the same rule for the "-hover" class. The mouseover handler swaps
			// to that class, so the style survives hovering.
			StringBuilder builder = new StringBuilder ("<style>#").append (id).append ("-container.jasmine-combobox {").append (css).append ("}\r\n");
			builder.append ("#").append (id).append ("-container.jasmine-combobox-hover {").append (css).append ("}</style>\r\n");
			root.addControl (new Literal (builder));
		} else {
			List <String> css = new ArrayList <String> ();
			if (!StringConverter.isEmpty (width)) {
				// For example, width "120" yields "width:120px;" and "120PX" yields
				// "width:120PX;".
				if (width.toLowerCase ().endsWith ("px")) {
					css.add ("width:" + width + ";");
				} else {
					css.add ("width:" + width + "px;");
				}
			}
			
			if (!StringConverter.isEmpty (height)) {
				if (height.toLowerCase ().endsWith ("px")) {
					css.add ("height:" + height + ";");
				} else {
					css.add ("height:" + height + "px;");
				}
			}
			
			// The style block is emitted only when at least one of width and height is given.
			if (css.size () > 0) {
				StringBuilder aa = new StringBuilder ("#").append (id).append ("-container.jasmine-combobox {");
				StringBuilder bb = new StringBuilder ("#").append (id).append ("-container.jasmine-combobox-hover {");
				for (String s : css) {
					aa.append (s);
					bb.append (s);
				}
				String s = "<style>" + aa + "}\r\n" + bb + "}</style>\r\n";
				root.addControl (new Literal (s));
			}
		}
		
		Panel panel = new Panel ();
		if (!StringConverter.isEmpty (id) && !id.startsWith ("_auto_")) {
			panel.setId (id + "-container");
		}
		root.addControl (panel);
		
		Panel label = new Panel ();
		label.setId (id + "-label");
		label.setAttribute ("class", "jasmine-list-label");
		
		panel.addControl (label);
		panel.setAttribute ("class", "jasmine-combobox");
		// The hover handlers toggle between the two class names that the style rules above target.
		panel.setAttribute ("onclick", "_jasmine_combox_click('" + id + "')");
		panel.setAttribute ("onmouseover", "this.className='jasmine-combobox-hover'");
		panel.setAttribute ("onmouseout", "this.className='jasmine-combobox'");

		Hidden hidden = new Hidden ();
		hidden.setAttribute ("type", "hidden");
		hidden.setId (id);
		root.addControl (hidden);

		// Auto-postback wiring wins, so a user onChange handler is attached only when runAtServer
		// and autoPostback are not both set.
		if (runAtServer && autoPostback) {
			page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/EventHandlers.js");
			hidden.setAttribute ("onchange", "__client_stub (this, 'change', 'selectedValue')");
		} else if (!StringConverter.isEmpty (onChange)) {
			hidden.setAttribute ("onchange", onChange);
		}
		
		panel = new Panel ();
		panel.setId (id + "-list");
		panel.setAttribute ("class", "jasmine-hidden-list-body");
		root.addControl (panel);
		
		// offset is the number of static ListItem children, and data rows are numbered after them.
		int offset = childControls.count ();
		List <Panel> pis = new ArrayList <Panel> ();
		for (int i = 0; i < offset; i ++) {
			ListItem item = (ListItem) childControls.get (i);
			Panel pi = createPanelItem (panel, id, i, item.getText (), item.getValue ());
			
			// For each static item, the precedence is: an item already flagged selected sets both
			// index and value. Otherwise, a previously known index is matched by position.
			// Otherwise, the item's value is compared with selectedValue. Every match is added to
			// pis.
			if (item.isSelected ()) {
				selectedIndex = i;
				selectedValue = item.getValue ();
				pis.add (pi);
			} else if (selectedIndex != -1) {
				if (selectedIndex == i) {
					item.setSelected (true);
					selectedValue = item.getValue ();
					pis.add (pi);
				}
			} else if (selectedValue != null && selectedValue.equals (item.getValue ())) {
				selectedIndex = i;
				item.setSelected (true);
				pis.add (pi);
			}
		}

		// These ListItems are not added to the control. They only turn each bound value and text
		// into strings for createPanelItem.
		if (data != null) {
			for (int i = 0; i < data.size (); i ++) {
				ListItem item = new ListItem ();
				item.setId (this.id + '_' + (i + offset));

				Object container = data.get (i);
				Object value     = DataBinder.eval (container, valueField);
				Object text      = DataBinder.eval (container, textField);
				item.setValue (StringConverter.contvertToString (value));
				item.setText (StringConverter.contvertToString (text));

				Panel pi = createPanelItem (panel, id, i + offset, item.getText (), item.getValue ());
				// An index match wins over a value match and replaces selectedValue with the raw
				// bound value. For example, with 2 static items, data row 0 has index 2.
				if (i + offset == selectedIndex) {
					pis.add (pi);
					selectedValue = value;
				} else if (StringConverter.stringEquals (selectedValue, value)) {
					selectedIndex = i + offset;
					pis.add (pi);
				}
			}
		}

		// highlight the last selected item, or the first item when nothing is selected
		Panel pi = null;
		// When several items matched, the last one added is highlighted. With no match, the first
		// item panel is highlighted instead.
		if (pis.size () > 0) {
			pi = pis.get (pis.size () - 1);
		} else if (panel.getChildControls ().count () > 0) {
			pi = (Panel) panel.getChildControls ().get (0);
		}

		if (pi != null) {
			pi.setAttribute ("class", "jasmine-hightlight");
			// The label shows the item's first child, the HTML-escaped Literal, so the label and
			// the list show the same text.
			label.addControl (new Literal (((IWebControl) pi.getChildControls ().get (0)).getInnerText ()));
			hidden.setText (StringConverter.contvertToString (selectedValue));
		}
		// The static ListItems are replaced by the root's children. The root panel itself is not
		// kept, and the children go through this class's addControl, which accepts any control
		// type.
		childControls.clear ();
		for (int i = 0; i < root.getChildControls ().count (); i ++) {
			IWebControl c = (IWebControl) root.getChildControls ().get (i);
			addControl (c);
		}

		// For example, with values a and b and the second one selected, this writes
		// "_list_values['city'] = {"values":['a', 'b'], "selectedIndex":1};".
		page.addStartupStatement ("_list_values['" + id + "'] = {\"values\":[" + client_values_array + "], \"selectedIndex\":" + selectedIndex + "};\r\n");
		page.addStartupStatement ("_comobbox_controls.push ('" + id + "');\r\n");

		if (viewStateEnabled) {
			stateManager.put (KEY_SELECTED_INDEX, new Integer (selectedIndex));
			stateManager.put (KEY_SELECTED_VALUE, selectedValue);
		}
	}

	/**
	 * Replaces DropdownList.addControl without its ListItem-only check, so panels, literals and
	 * the hidden input can be children. If page is still null, it takes the page from the current
	 * HttpContext. A control without an id gets a generated "_auto_control_" id, and it is
	 * initialised at once if this control is already inited.
	 */
	public void addControl (IWebControl control) {
		checkControl (control);

		if (page == null) {
			context = HttpContext.current ();
			page = context.getPage ();
		}
		String id = control.getId ();
		if (id == null) {
			id = "_auto_control_" + StringConverter.generateUUID ();
			control.setId (id);
		}
		childControls.add (id, control);
		if (!(control instanceof UserControl) && control.getPage () != page) {
			control.setPage (page);
		}
		if (isInited ()) {
			control.init ();
		}
		control.setParent (this);
	}

	/**
	 * Gives the item panel the id "<id>-item-<i>", adds it to the list body, renders its text
	 * HTML-escaped, and appends its value to client_values_array. Callers pass consecutive i
	 * values, so the panel index and the client array index stay aligned.
	 */
	private Panel createPanelItem (Panel panel, String id, int i, String text, String value) {
		Panel pi = new Panel ();
		pi.setId (id + "-item-" + i);
		pi.setAttribute ("onmouseover", "_jasmine_hightlight(this)");
		pi.setAttribute ("onclick", "_jasmine_selectItem(this)");
		panel.addControl (pi);

		pi.addControl (new Literal (escapeHtml (text)));

		if (client_values_array.length () > 0) {
			client_values_array.append (", ");
		}
		client_values_array.append ("'").append (escapeScript (value)).append ("'");

		return pi;
	}

	/**
	 * Replaces the five characters < > & " ' with entities, for example "a<b" becomes "a&lt;b". A
	 * null input returns null.
	 */
	private static String escapeHtml (String s) {
		if (s == null) return null;
		StringBuilder b = new StringBuilder (s.length ());
		for (int i = 0; i < s.length (); i ++) {
			char c = s.charAt (i);
			switch (c) {
				case '<': b.append ("&lt;"); break;
				case '>': b.append ("&gt;"); break;
				case '&': b.append ("&amp;"); break;
				case '"': b.append ("&quot;"); break;
				case '\'': b.append ("&#39;"); break;
				default: b.append (c);
			}
		}
		return b.toString ();
	}

	private static String escapeScript (String s) {
		if (s == null) return null;
		StringBuilder b = new StringBuilder (s.length ());
		for (int i = 0; i < s.length (); i ++) {
			char c = s.charAt (i);
			if (c == '\\' || c == '\'' || c == '"') {
				b.append ('\\').append (c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				b.append (String.format ("\\u%04x", (int) c));
			} else {
				b.append (c);
			}
		}
		return b.toString ();
	}

	/**
	 * Write out HTML Tag into User Agent.
	 * 
	 * @param writer the PrintWriter
	 * @throws IOException if i/o error occur
	 */
	public void render (PrintWriter writer) throws IOException, EventException {
		// No tag is written for the control itself. Only the children placed by
		// createChildControls are printed.
		for (int i = 0; i < childControls.count (); i ++) {
			IWebControl control = childControls.getControl (i);
			control.render (writer);
		}
	}
}
