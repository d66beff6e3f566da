/*
 * Line chart template whose settings object is a LineChartSetting; the annotation routes its text
 * to the line schema parser.
 */
package org.telteria.jasmine2.web.controls.chart.settings.template;

import org.telteria.jasmine2.annotation.TemplateParser;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.LineChartSetting;

@TemplateParser(LineChartTemplateParser.class)
public class LineChartTemplate extends ChartTemplate {
    @Override
    protected ChartSetting initChartSetting () {
        return new LineChartSetting ();
    }
}
