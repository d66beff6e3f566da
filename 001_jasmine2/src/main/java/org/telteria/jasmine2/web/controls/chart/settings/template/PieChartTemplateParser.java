/*
 * Supplies the pie chart schema, which ChartTemplateParser validates settings against.
 */
package org.telteria.jasmine2.web.controls.chart.settings.template;

public class PieChartTemplateParser extends ChartTemplateParser {
    @Override
    protected String getXSDPath () {
        return "/org/telteria/jasmine2/web/controls/chart/settings/xsd/pie-setting-schema.xsd";
    }
}
