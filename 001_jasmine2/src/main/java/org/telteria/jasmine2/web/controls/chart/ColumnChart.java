/*
 * Column and bar chart built on LineChart: it keeps the inherited data formatting and servlet
 * query string, but loads the "column" movie and reports ChartType.Column. getSetting fills one
 * ColumnChartSetting instance from the bar-specific properties on every call, and applyTemplate,
 * when a template is present, replaces that instance with one built from the template.
 */
package org.telteria.jasmine2.web.controls.chart;

import org.telteria.jasmine2.annotation.WebControlTemplate;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.ChartType;
import org.telteria.jasmine2.web.controls.chart.settings.ColumnChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.template.ColumnChartTemplate;
import org.telteria.util.StringUtil;

@WebControlTemplate (ColumnChartTemplate.class)
public class ColumnChart extends LineChart {
    private String type = "column";
    private int frequency = 1;
    private int rotate    = 0;
    private int depth     = 15;
    private int alpha     = 100;
    private boolean use3D = true;

    private String unit, min, max;

    // One instance is kept and updated on each getSetting call, so values set earlier stay unless
    // overwritten; applyTemplate swaps in a template-built one.
    private ColumnChartSetting setting = new ColumnChartSetting ();

    public ColumnChart () { title = "Column & Bar Chart"; }

    @Override
    protected String getSWFName () {
        return "column";
    }

    @Override
    protected ChartSetting getSetting () {
        setting.setType (type);
        setting.setRotate (rotate);
        setting.setFrequency (frequency);

        if (!StringConverter.isEmpty (unit)) setting.setUnit (unit);
        // Depth is sent only for 3D with a positive depth; alpha only strictly between 0 and 100,
        // so the default 100 adds nothing.
        if (use3D && depth > 0) setting.setDepth (depth);
        if (alpha > 0 && alpha < 100) setting.setAlpha (alpha);

        // 配置Y轴的范围
        if (!StringUtil.isEmpty (min)) {
            setting.addSection ("values", true) // <values>标签
                .addSection ("value", true) // <value>标签
                .addAttribute ("min", min);
        }

        if (!StringUtil.isEmpty (max)) {
            setting.addSection ("values", true)
                .addSection ("value", true)
                .addAttribute ("max", max);
        }

        return setting;
    }

    @Override
    protected ChartType getChartType () {
        // This value also becomes the r= parameter of the inherited servlet query string.
        return ChartType. Column;
    }

    public String getType () { return type; }
    public void   setType (String type) { this.type = type; }

    public int  getFrequency () { return frequency; }
    public void setFrequency (int frequency) { this.frequency = frequency; }

    public int getRotate () { return rotate; }
    public void setRotate (int rotate) { this.rotate = rotate; }

    public String getUnit () { return unit; }
    public void   setUnit (String unit) { this.unit = unit; }

    public int getDepth () { return depth; }
    public void setDepth (int depth) { this.depth = depth; }

    public boolean isUse3D () { return use3D; }
    public void setUse3D (boolean use3D) { this.use3D = use3D; }

    public int  getAlpha () { return alpha; }
    public void setAlpha (int alpha) { this.alpha = alpha; }

    public String getMax () { return max; }
    public void   setMax (String max) { this.max = max; }

    public String getMin () { return min; }
    public void   setMin (String min) { this.min = min; }

    @Override
    public void applyTemplate () {
        // Without a template the default setting is kept; a template of any type other than
        // ColumnChartTemplate fails the cast with ClassCastException.
        if (template == null) return;
        setting = (ColumnChartSetting) ((ColumnChartTemplate) template).buildChartSetting ();
    }
}
