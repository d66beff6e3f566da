/*
 * Builds the XML settings document for a chart. The constructor fills a tree of sections and
 * attributes with defaults. Several of those attributes are also held in fields, so each setter
 * changes a value in place and the change shows up in the next toString output without rebuilding
 * the tree. toString wraps the top-level attributes and sections in a settings root after an XML
 * declaration. getSection makes nested sections from dotted paths on demand, and subclasses use it
 * to place extra options.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

import java.util.HashMap;
import java.util.Map;

public class ChartSetting extends ChartSettingSection {
	/**
	 * Kept as a field so setTitle can change the text after it is placed in the label section; the
	 * true flag writes it inside CDATA.
	 */
	private ChartSettingAttribute title = new ChartSettingAttribute ("text", "", true);
	private ChartSettingAttribute titleAlign = new ChartSettingAttribute ("align", "center");
	private ChartSettingAttribute titleFontSize = new ChartSettingAttribute ("text_size", "18");
	private ChartSettingAttribute legendEnabled = new ChartSettingAttribute ("enabled", "true");
	protected ChartSettingAttribute legendFormat = new ChartSettingAttribute ("text", "{value}/{percents}%", true);

	public static final String[] COLORS = new String[] {
		"#FF6600", "#FCD202", "#B0DE09", "#0D8ECF", "#2A0CD0",
		"#CD0D74", "#CC0000", "#00CC00", "#0000CC", "#DDDDDD",
		"#999999", "#333333", "#990000"
	};

	/**
	 * Cache of sections made through getSection, keyed by full dotted path such as
	 * "values.category". Only getSection fills it, so sections added by the constructor are not in
	 * it: getSection("legend") would append a second legend section.
	 */
	protected Map<String, ChartSettingSection> elements = new HashMap<String, ChartSettingSection> ();

	public ChartSetting () { this ("xml"); }

	public ChartSetting (String dataType) {
		addAttribute ("data_type", dataType)
			.addAttribute ("redraw", "true")
			.addAttribute ("decimals_separator", ".")
			.addAttribute ("thousands_separator", ",");
		ChartSettingSection labels = addSection ("labels");
		ChartSettingSection label = new ChartSettingSection ("label");
		labels.addSection (label);
		// Rendered as an XML attribute of the label element, giving <label lid="0">.
		label.setProperty ("lid", "0");
		label.addAttribute ("x", "0")
			.addAttribute ("y", "40")
			.addAttribute (titleAlign)
			.addAttribute (titleFontSize)
			.addAttribute (title);

		// addSection(String) returns the new child, so the chained calls attach spacing and
		// margins to legend and the last two attributes to legend's values child.
		addSection ("legend").addAttribute ("spacing", "5")
			.addAttribute ("margins", "3")
			.addSection ("values")
			.addAttribute (legendEnabled)
			.addAttribute (legendFormat);
	}

	public ChartSetting setTitle (String title) {
		this.title.setValue (title);
		return this;
	}

	public ChartSetting setTitleFontSize (int size) {
		this.titleFontSize.setValue (String.valueOf (size));
		return this;
	}

	public ChartSetting setTitleAlign (ChartAlign align) {
		// The enum's toString gives the lowercase word, for example Right becomes "right"; a null
		// align throws NullPointerException.
		this.titleAlign.setValue (align.toString ());
		return this;
	}

	public ChartSetting setLegendEnabled (boolean enable) {
		this.legendEnabled.setValue (String.valueOf (enable));
		return this;
	}

	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder ();
		builder.append ("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
			.append ("<settings>");
		// Attributes are written before sections, each in the order it was added, and each renders
		// its own children recursively.
		for (ChartSettingAttribute attribute : attributes) {
			builder.append (attribute);
		}
		for (ChartSettingSection section : sections) {
			builder.append (section);
		}
		builder.append ("</settings>");
		return builder.toString ();
	}

	protected void setElementAttribute (String path, String name, String value) {
		ChartSettingSection element = getSection (path);
		// addAttribute always appends, so setting the same name twice on one path gives two
		// elements with that name.
		element.addAttribute (name, value);
	}

	protected ChartSettingSection getSection (String path) {
		if (elements.containsKey (path)) {
			return elements.get (path);
		}
		// For "values.category", pos is 6, the parent path is "values" and the name is "category".
		// The parent is fetched or made first by recursion, so "values" lands among this setting's
		// top-level sections.
		int pos = path.lastIndexOf ('.');
		if (pos < 0) {
			ChartSettingSection s = addSection (path);
			elements.put (path, s);
			return s;
		} else {
			String name = path;
			String parentName = null;
			if (pos > -1) {
				name = path.substring (pos + 1);
				parentName = path.substring (0, pos);
			}
			ChartSettingSection p = getSection (parentName);
			ChartSettingSection s = new ChartSettingSection (name);
			p.addSection (s);
			elements.put (path, s);

			return s;
		}
	}

	public void merge (ChartSetting setting) {
		merge (setting, false);
	}

	public void merge (ChartSetting setting, boolean replace) {
	}
}
