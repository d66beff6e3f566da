/*
 * Adds column-chart defaults to the base settings: the column look, a balloon, a top plot margin
 * and a value-only legend. Its setters add or change options only when given a non-default value.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

import org.telteria.jasmine2.util.StringConverter;

public class ColumnChartSetting extends ChartSetting {
	/**
	 * Kept as a field so setAlpha can update the value already placed in the column section.
	 */
	private ChartSettingAttribute alpha = new ChartSettingAttribute ("alpha", "90");

	public ColumnChartSetting () { this ("xml"); }

	public ColumnChartSetting (String dataType) {
		super (dataType);
		addSection ("column").addAttribute (this.alpha)
			.addAttribute ("spacing", "0")
			.addAttribute ("width", "75")
			.addAttribute (new ChartSettingAttribute ("balloon_text", "{value}", true))
			.addAttribute ("hover_brightness", "30");

		addSection ("balloon").addAttribute ("alpha", "80")
			.addAttribute ("corner_radius", "5")
			.addAttribute ("border_width", "1")
			.addAttribute ("border_color", "#000000");

		addSection ("plot_area").addSection ("margins").addAttribute ("top", "80");

		legendFormat.setValue ("{value}");
	}

	public void setType (String type) {
		// Only "bar", in any letter case, adds a type attribute, and each such call appends
		// another one.
		if ("bar".equalsIgnoreCase (type)) {
			addAttribute ("type", "bar");
		}
	}

	public void setFrequency (int frequency) {
		if (frequency != 1) {
			// The first call makes the values section and its category child through getSection; a
			// frequency of 1 adds nothing.
			setElementAttribute ("values.category", "frequency", String.valueOf (frequency));
		}
	}

	public void setRotate (int rotate) {
		if (rotate != 0) {
			setElementAttribute ("values.category", "rotate", String.valueOf (rotate));
		}
	}

	public void setUnit (String unit) {
		if (!StringConverter.isEmpty (unit)) {
			setElementAttribute ("values.value", "unit", unit);
		}
	}

	public void setDepth (int depth) {
		if (depth != 0) {
			addAttribute ("depth", String.valueOf (depth));
		}
	}

	public void setAlpha (int alpha) {
		// Accepts 1 to 99 only; 0, 100 and values outside the range leave the default of 90.
		if (alpha > 0 && alpha < 100) {
			this.alpha.setValue (String.valueOf (alpha));
		}
	}
}
