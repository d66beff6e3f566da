/*
 * Answers asynchronous chart data requests with XML. The p parameter is a key into a provider-name
 * map stored in the application attribute org.telteria.chart.pool; the class named there is
 * instantiated and asked for data, using a context that holds the field names and the remaining
 * request parameters. The r parameter then selects PieDataFormat for pie or LineDataFormat for
 * line and column, and the result is written as UTF-8 XML.
 */
package org.telteria.jasmine2.web.controls.chart.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.controls.chart.ChartContext;
import org.telteria.jasmine2.web.controls.chart.IChartDataProvider;
import org.telteria.jasmine2.web.controls.chart.format.IChartDataFormat;
import org.telteria.jasmine2.web.controls.chart.format.LineDataFormat;
import org.telteria.jasmine2.web.controls.chart.format.PieDataFormat;

public class FlashChartServlet extends HttpServlet {

    private static final String CONTENT_TYPE = "text/xml;charset=UTF-8";

    @Override
    protected void service (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String provider = request.getParameter ("p");
        String valueField = request.getParameter ("v");
        String textField = request.getParameter ("t");
        String chartType = request.getParameter ("r");
        String url = request.getParameter ("u");

        ServletContext application = getServletContext ();
        Map<String, String> pool = (Map<String, String>) application.getAttribute ("org.telteria.chart.pool");
        // The request carries only the pool key, and the class name to load is looked up here;
        // when that name, the value field or the text field is empty, the request fails with a
        // ServletException.
        provider = pool.get (provider);
        if (StringConverter.isEmpty (provider) || StringConverter.isEmpty (valueField) || StringConverter.isEmpty (textField))
            throw new ServletException ("");

        ChartContext context = new ChartContext ();
        context.addParameter ("textField", textField);
        context.addParameter ("valueField", valueField);
        if (!StringConverter.isEmpty (url))
            context.addParameter ("url", url);

        Enumeration e = request.getParameterNames ();
        String key;
        while (e.hasMoreElements ()) {
            key = (String) e.nextElement ();
            // Reserved keys are compared case-insensitively and skipped; the rest, including cc
            // and any page parameters, reach the provider, with a single value stored as a String
            // and several as a String array, so providers must handle both forms.
            if (!"p".equalsIgnoreCase (key) &&
                    !"v".equalsIgnoreCase (key) &&
                    !"t".equalsIgnoreCase (key) &&
                    !"c".equalsIgnoreCase (key) &&
                    !"r".equalsIgnoreCase (key) &&
                    !"u".equalsIgnoreCase (key)) {
                String[] values = request.getParameterValues (key);
                if (values.length == 1) {
                    context.addParameter (key, values [0]);
                } else
                    context.addParameter (key, values);
            }
        }

        try {
            // The provider class needs a public no-argument constructor; any failure while
            // loading, creating or calling it, or while formatting, is wrapped in a
            // ServletException.
            Class clazz = Class.forName (provider);
            IChartDataProvider p = (IChartDataProvider) clazz.newInstance ();
            List<?> data = p.getData (context);
            response.setContentType (CONTENT_TYPE);

            StringBuilder builder = new StringBuilder ();
            // The c parameter means the color field for pie charts and the category field for line
            // and column charts; it is added after getData, so providers never see it, and any
            // other r value leaves the body empty.
            if ("pie".equalsIgnoreCase (chartType)) {
                String colorField = request.getParameter ("c");
                if (!StringConverter.isEmpty (colorField))
                    context.addParameter ("colorField", colorField);
                buildPieData (data, builder, context);
            } else if ("line".equalsIgnoreCase (chartType) || "column".equalsIgnoreCase (chartType)) {
                String categoryField = request.getParameter ("c");
                String categoryColorField = request.getParameter ("cc");
                context.addParameter ("categoryField", categoryField);
                if (!StringConverter.isEmpty (categoryColorField))
                    context.addParameter ("categoryColorField", categoryColorField);
                buildLineData (data, builder, context);
            }
            response.getWriter ().write (builder.toString ());
            response.flushBuffer ();
        } catch (Exception e1) {
            throw new ServletException (e1);
        }
    }

    /**
     * Both helpers only append the formatter's output, so the builder holds exactly one XML
     * document.
     */
    private void buildPieData (List<?> data, StringBuilder builder, ChartContext context) {
        IChartDataFormat cdf = new PieDataFormat ();
        builder.append (cdf.format (data, context));
    }

    private void buildLineData (List<?> data, StringBuilder builder, ChartContext context) {
        IChartDataFormat cdf = new LineDataFormat ();
        builder.append (cdf.format (data, context));
    }
}
