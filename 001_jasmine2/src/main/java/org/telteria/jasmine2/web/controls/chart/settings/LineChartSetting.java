/*
 * Adds line-chart defaults to the base settings: a zoom-out button with a CDATA label, a top plot
 * margin of 80 and a value-only legend.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

public class LineChartSetting extends ChartSetting {
	public LineChartSetting () { this ("xml"); }

	public LineChartSetting (String dataType) {
		super (dataType);
		addSection ("zoom_out_button").addAttribute (new ChartSettingAttribute ("text", "显示全部", true));
		addSection ("plot_area").addSection ("margins").addAttribute ("top", "80");
		legendFormat.setValue ("{value}");
	}
}
