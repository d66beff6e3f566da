/*
 * Represents one leaf XML element of the chart settings: a name, a text value and optional XML
 * attributes. It renders itself as markup through toString and can be read back from a DOM
 * element. The value is written as given, or inside a CDATA section when the flag is set.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChartSettingAttribute implements ISettingItem {
	private String name;
	private String value;
	private boolean xmlCddata;
	/**
	 * Written as XML attributes on the start tag; because this is a HashMap, their order in the
	 * output is not fixed.
	 */
	private Map<String, String> props = new HashMap<String, String> ();

	public ChartSettingAttribute () {}

	public ChartSettingAttribute (String name, String value) {
		this.name = name;
		this.value = value;
	}

	public ChartSettingAttribute (String name, String value, boolean xmlCddata) {
		this.name = name;
		this.value = value;
		this.xmlCddata = xmlCddata;
	}

	public void setProperty (String name, String value) {
		this.props.put (name, value);
	}

	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder ();
		builder.append ('<').append (this.name);
		for (String key : props.keySet ()) {
			builder.append (' ').append (key)
				.append ("=\"").append (props.get (key)).append ('"');
		}
		builder.append ('>');
		// CDATA lets the value hold characters such as < and & literally; in neither branch is the
		// value escaped.
		if (xmlCddata) {
			builder.append ("<![CDATA[").append (value).append ("]]>");
		} else {
			builder.append (value);
		}
		builder.append ("</").append (name).append ('>');
		return builder.toString ();
	}

	@Override
	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public String getValue () {
		return value;
	}

	public void setValue (String value) {
		this.value = value;
	}

	public boolean isXmlCddata () {
		return xmlCddata;
	}

	public void setXmlCddata (boolean xmlCddata) {
		this.xmlCddata = xmlCddata;
	}

	/**
	 * Looks only at the first child node. It returns a plain attribute for a text node and a
	 * CDATA-flagged one for a CDATA section. It returns null when there are no children or the
	 * first child is any other kind, such as an element or a comment.
	 */
	public static ChartSettingAttribute parse (Element element) {
		Node first = element.getFirstChild ();
		if (first != null) {
			if (first.getNodeType() == Node.TEXT_NODE) {
				return new ChartSettingAttribute (element.getNodeName(), first.getNodeValue());
			} else if (first.getNodeType() == Node.CDATA_SECTION_NODE) {
				return new ChartSettingAttribute (element.getNodeName(), first.getNodeValue(), true);
			}
		}
		return null;
	}
}
