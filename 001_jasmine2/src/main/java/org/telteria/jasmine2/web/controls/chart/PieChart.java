/*
 * Configures a pie chart control and supplies what its base class asks for: inline XML data built
 * by PieDataFormat from the bound data source, a settings object with a pie section, and a query
 * string for loading the data asynchronously. The query string carries r, p, v, t, c and u, which
 * FlashChartServlet reads, followed by the current page request's own parameters, so the servlet's
 * data provider receives the same request values through its context.
 */
package org.telteria.jasmine2.web.controls.chart;

import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.telteria.jasmine2.annotation.WebControlTemplate;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.controls.chart.format.IChartDataFormat;
import org.telteria.jasmine2.web.controls.chart.format.PieDataFormat;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSettingSection;
import org.telteria.jasmine2.web.controls.chart.settings.ChartType;
import org.telteria.jasmine2.web.controls.chart.settings.PieChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.template.PieChartTemplate;
import org.telteria.peony.DataBinder;

@WebControlTemplate(PieChartTemplate.class)
public class PieChart extends AbstractChartControl {

    /**
     * Optional; when it is empty, no colorField key goes into the context and no c parameter goes
     * into the query string, so slices carry no color attribute.
     */
    private String colorField;

    private boolean use3D = true;

    /**
     * Depth written as the pie section's height attribute; it has no effect while use3D is false.
     */
    private int height3D = 30;

    private boolean legendEnabled = true;

    public PieChart () {
        title = "Pie Chart";
    }

    public boolean isUse3D () {
        return use3D;
    }

    public void setUse3D (boolean use3D) {
        this.use3D = use3D;
    }

    public int getHeight3D () {
        return height3D;
    }

    public void setHeight3D (int height3D) {
        this.height3D = height3D;
    }

    public boolean isLegendEnabled () {
        return legendEnabled;
    }

    public void setLegendEnabled (boolean legendEnabled) {
        this.legendEnabled = legendEnabled;
    }

    public String getColorField () {
        return colorField;
    }

    public void setColorField (String colorField) {
        this.colorField = colorField;
    }

    @Override
    protected String parseDataAsXML () {
        IChartDataFormat cdf = new PieDataFormat ();
        ChartContext ctx = new ChartContext ();
        ctx.addParameter ("textField", textField);
        ctx.addParameter ("valueField", valueField);
        // Only non-empty optional fields go into the context; these are the same keys
        // FlashChartServlet sets when it formats this chart's data.
        if (!StringConverter.isEmpty (colorField)) {
            ctx.addParameter ("colorField", colorField);
        }
        if (!StringConverter.isEmpty (url)) {
            ctx.addParameter ("url", url);
        }
        List<?> data = DataBinder.parseDataSource (dataSource);
        return cdf.format (data, ctx);
    }

    @Override
    protected String getSWFName () {
        return "pie";
    }

    @Override
    protected ChartSetting getSetting () {
        PieChartSetting setting = new PieChartSetting ();
        // Angle 30 and hover brightness 20 are fixed, and only the depth can be set; with the
        // defaults the section gets angle 30, hover_brightness 20 and height 30.
        ChartSettingSection pie = setting.addSection ("pie").addAttribute ("angle", "30").addAttribute ("hover_brightness", "20");
        if (use3D) pie.addAttribute ("height", String.valueOf (height3D));
        setting.setLegendEnabled (legendEnabled);
        return setting;
    }

    @Override
    protected ChartType getChartType () {
        return ChartType.Pie;
    }

    @Override
    protected String getServletParameters () {
        StringBuilder builder = new StringBuilder ();
        // Keys match what FlashChartServlet reads: r the chart type, p the provider key it
        // resolves through its pool, v the value field, t the text field, c the color field and u
        // the link template.
        builder.append ("r=").append (getChartType ());
        builder.append ("&p=").append (getProviderKey ());
        builder.append ("&v=").append (valueField);
        builder.append ("&t=").append (textField);
        if (!StringConverter.isEmpty (colorField))
            builder.append ("&c=").append (colorField);
        if (!StringConverter.isEmpty (url))
            builder.append ("&u=").append (LineChart.encode (url));
        HttpServletRequest request = page.getHttpContext ().getRequest ();
        Enumeration e = request.getParameterNames ();
        String key;
        String[] values;
        while (e.hasMoreElements ()) {
            key = (String) e.nextElement ();
            // Parameters whose names start with two underscores are left out; every other one is
            // copied so the provider can read it from the servlet's context.
            if (key.startsWith ("__")) continue;
            values = request.getParameterValues (key);
            // A multi-valued parameter is repeated once per value, e.g. ids=1 and ids=2 become
            // &ids=1&ids=2, which the servlet hands on as a String array.
            if (values.length > 1) {
                for (String v : values)
                    builder.append ('&').append (LineChart.encode (key)).append ('=').append (LineChart.encode (v));
            } else builder.append ('&').append (LineChart.encode (key)).append ('=').append (LineChart.encode (values [0]));
        }
        return builder.toString ();
    }
}
