/*
 * Supplies the column chart schema, which ChartTemplateParser validates settings against.
 */
package org.telteria.jasmine2.web.controls.chart.settings.template;

public class ColumnChartTemplateParser extends ChartTemplateParser {
    @Override
    protected String getXSDPath () {
        return "/org/telteria/jasmine2/web/controls/chart/settings/xsd/column-setting-schema.xsd";
    }
}
