/*
 * Line and area chart. For synchronous charts, parseDataAsXML turns the bound data source into
 * chart XML through LineDataFormat, with the text, value, category and link fields passed in a
 * ChartContext. getSetting builds a new LineChartSetting on each call, with optional min and max
 * bounds for the left and right y axes. For asynchronous charts, getServletParameters encodes the
 * same fields, the provider key and the current request's parameters into the query string the
 * servlet uses.
 */
package org.telteria.jasmine2.web.controls.chart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.telteria.jasmine2.annotation.WebControlTemplate;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.controls.chart.format.IChartDataFormat;
import org.telteria.jasmine2.web.controls.chart.format.LineDataFormat;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.ChartType;
import org.telteria.jasmine2.web.controls.chart.settings.LineChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.template.LineChartTemplate;
import org.telteria.peony.DataBinder;
import org.telteria.util.StringUtil;

@WebControlTemplate (LineChartTemplate.class)
public class LineChart extends AbstractChartControl {
    // Names the data field used as the category; sent as the categoryField context parameter and
    // as c= in the servlet query.
    private String categoryField;
    private String categoryColorField;
    private String maxYLeft, maxYRight, minYLeft, minYRight;

    public LineChart () { title = "Line & Area Chart"; }

    public String getCategoryField () { return categoryField; }
    public void   setCategoryField (String categoryField) {
        this.categoryField = categoryField;
    }

    public String getCategoryColorField () { return categoryColorField; }
    public void   setCategoryColorField (String categoryColorField) {
        this.categoryColorField = categoryColorField;
    }

    @Override
    @SuppressWarnings ("rawtypes")
    protected String parseDataAsXML () {
        // textField, valueField and categoryField are always added, even when null;
        // categoryColorField and url only when non-empty.
        IChartDataFormat cdf = new LineDataFormat ();
        ChartContext ctx = new ChartContext ();
        ctx.addParameter ("textField", textField);
        ctx.addParameter ("valueField", valueField);
        ctx.addParameter ("categoryField", categoryField);
        if (!StringConverter.isEmpty (categoryColorField))
            ctx.addParameter ("categoryColorField", categoryColorField);
        if (!StringConverter.isEmpty (url)) ctx.addParameter ("url", url);

        // The bound dataSource is converted to a list here, so this runs only for synchronous
        // charts, which createChildControls skips when dataSource is null.
        List data = DataBinder.parseDataSource (this.dataSource);
        return cdf.format (data, ctx);
    }

    @Override
    protected String getSWFName () { return "line"; }

    @Override
    protected ChartSetting getSetting () {
        // A fresh setting per call, so bounds from earlier renders never carry over.
        LineChartSetting setting = new LineChartSetting ();

        // 配置Y轴的范围
        if (!StringUtil.isEmpty (minYLeft)) {
            setting.addSection ("values", true) // <values>标签
                .addSection ("y_left", true) // <y_left>标签
                .addAttribute ("min", minYLeft);
        }

        if (!StringUtil.isEmpty (maxYLeft)) {
            setting.addSection ("values", true)
                .addSection ("y_left", true)
                .addAttribute ("max", maxYLeft);
        }

        if (!StringUtil.isEmpty (minYRight)) {
            setting.addSection ("values", true) // <values>标签
                .addSection ("y_right", true) // <y_right>标签
                .addAttribute ("min", minYRight);
        }

        if (!StringUtil.isEmpty (maxYRight)) {
            setting.addSection ("values", true)
                .addSection ("y_right", true)
                .addAttribute ("max", maxYRight);
        }

        return setting;
    }

    @Override
    protected ChartType getChartType () { return ChartType.Line; }

    @Override
    protected String getServletParameters () {
        // For value "amount", text "name" and category "month" the query starts
        // r=<type>&p=<key>&v=amount&t=name&c=month, then optional cc= and u=, then the copied
        // request parameters.
        StringBuilder builder = new StringBuilder ();
        builder.append ("r=").append (getChartType ());
        // getProviderKey registers dataProvider in the application pool, so only its MD5 key
        // travels to the client.
        builder.append ("&p=").append (getProviderKey ());
        // These field names are appended without URL encoding, unlike the link and the request
        // parameters below.
        builder.append ("&v=").append (valueField);
        builder.append ("&t=").append (textField);
        builder.append ("&c=").append (categoryField);
        if (!StringConverter.isEmpty (categoryColorField)) {
            builder.append ("&cc=").append (categoryColorField);
        }
        if (!StringConverter.isEmpty (url)) builder.append ("&u=").append (encode (url));

        HttpServletRequest request = page.getHttpContext ().getRequest ();
        // Copies each current request parameter except names starting with "__", one pair per
        // value, e.g. region=north&region=south stays as two pairs.
        for (Enumeration e = request.getParameterNames (); e.hasMoreElements ();) {
            String key = (String) e.nextElement ();
            if (key.startsWith ("__")) continue;
            String[] values = request.getParameterValues (key);
            if (values.length > 1) {
                for (String v: values) {
                    builder.append ('&').append (encode (key)).append ('=').append (encode (v));
                }
            } else {
                builder.append ('&').append (encode (key)).append ('=').append (encode (values[0]));
            }
        }

        return builder.toString ();
    }

    // 请求参数需URL编码后才能写入生成的脚本
    static String encode (String text) {
        try {
            // Form encoding in UTF-8, so "a b&c" becomes "a+b%26c"; UTF-8 is always supported, so
            // the catch only rewraps the checked exception.
            return URLEncoder.encode (text, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException (ex);
        }
    }

    public String getMaxYLeft () { return maxYLeft; }
    public void   setMaxYLeft (String maxYLeft) { this.maxYLeft = maxYLeft; }

    public String getMaxYRight () { return maxYRight; }
    public void   setMaxYRight (String maxYRight) { this.maxYRight = maxYRight; }

    public String getMinYLeft () { return minYLeft; }
    public void   setMinYLeft (String minYLeft) { this.minYLeft = minYLeft; }

    public String getMinYRight () { return minYRight; }
    public void   setMinYRight (String minYRight) { this.minYRight = minYRight; }
}
