/*
 * Column chart template whose settings object is a ColumnChartSetting; the annotation routes its
 * text to the column schema parser.
 */
package org.telteria.jasmine2.web.controls.chart.settings.template;

import org.telteria.jasmine2.annotation.TemplateParser;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.ColumnChartSetting;

@TemplateParser(ColumnChartTemplateParser.class)
public class ColumnChartTemplate extends ChartTemplate {
    @Override
    protected ChartSetting initChartSetting () {
        return new ColumnChartSetting ();
    }
}
