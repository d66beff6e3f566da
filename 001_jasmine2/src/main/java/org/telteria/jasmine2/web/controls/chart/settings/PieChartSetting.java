/*
 * Adds a data_labels section to the base settings, showing each slice's title and percentage in
 * CDATA, with line_alpha 80.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

public class PieChartSetting extends ChartSetting {
	public PieChartSetting () { this ("xml"); }

	public PieChartSetting (String dataType) {
		super (dataType);
		addSection ("data_labels")
			.addAttribute (new ChartSettingAttribute ("show", "{title}: {percents}%", true))
			.addAttribute (new ChartSettingAttribute ("line_alpha", "80"));
	}
}
