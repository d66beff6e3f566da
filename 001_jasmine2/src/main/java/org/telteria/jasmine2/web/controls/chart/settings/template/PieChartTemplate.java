/*
 * Pie chart template whose settings object is a PieChartSetting; the annotation routes its text to
 * the pie schema parser.
 */
package org.telteria.jasmine2.web.controls.chart.settings.template;

import org.telteria.jasmine2.annotation.TemplateParser;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.PieChartSetting;

@TemplateParser(PieChartTemplateParser.class)
public class PieChartTemplate extends ChartTemplate {
    @Override
    protected ChartSetting initChartSetting () {
        return new PieChartSetting ();
    }
}
