/*
 * Supplies the line chart schema, which ChartTemplateParser validates settings against.
 */
package org.telteria.jasmine2.web.controls.chart.settings.template;

public class LineChartTemplateParser extends ChartTemplateParser {

    @Override
    protected String getXSDPath () {
        return "/org/telteria/jasmine2/web/controls/chart/settings/xsd/line-setting-schema.xsd";
    }
}
