/*
 * Loads the chart page and reads the data and settings URLs that the script hands to each chart
 * movie. It fetches those URLs and checks the XML: series and graphs grouped by dept, pie slices,
 * settings and links. The last test calls LineDataFormat and PieDataFormat directly on map rows to
 * check escaping, colors and URL templates without the server.
 */
package org.telteria.jasmine2.web.controls.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;
import org.telteria.jasmine2.web.controls.chart.format.LineDataFormat;
import org.telteria.jasmine2.web.controls.chart.format.PieDataFormat;

/**
 * The charts' embedding markup, settings and the data XML their provider computes.
 */
public class ChartTest {
    private static String variable (Http page, String movie, String name) throws Exception {
        // Matches a var set from encodeURIComponent on a quoted string, just before that movie's
        // addVariable call for the name. The captured literal is URL-decoded before use.
        String encoded = page.find (
                "var \\w+ = encodeURIComponent \\([\"']([^\"']+)[\"']\\);\\s*" + movie + "\\.addVariable\\([\"']" + name + "[\"']");
        return URLDecoder.decode (encoded, "UTF-8");
    }

    @Test
    public void embedsTheChartsWithTheirSettingsAndData () throws Exception {
        // With scale=2 the provider doubles each amount, so Ann's 10 becomes 20.
        Http page = new Http ().get (TestServer.url ("/chart.jsc?scale=2"));
        assertTrue (page.body, page.body.contains ("var line_movie = new SWFObject('/ctx/InternalResource.jxd?d="));
        assertTrue (page.body, page.body.contains ("line_movie.write('line');"));
        assertTrue (page.body.contains ("pie_movie.write('pie');"));

        String lineData = variable (page, "line_movie", "data_file");
        // The data URL ends with the amount, name and dept field names and then the page's own
        // scale parameter.
        assertTrue (lineData, lineData.contains ("/FlashChart?r=Line&p=") && lineData.endsWith ("&v=amount&t=name&c=dept&scale=2"));
        String xml = new Http ().get (lineData).body;
        // Each row gets an xid from its position, 0 for Ann up to 2 for Cid.
        assertTrue (xml, xml.contains ("<series><value xid=\"0\">Ann</value><value xid=\"1\">Bob</value><value xid=\"2\">Cid</value></series>"));
        // Rows form one graph per dept. Sales holds xids 0 and 2 with 10 and 30 doubled to 20 and
        // 60, and Audit holds only xid 1, with 20 doubled to 40.
        assertTrue (xml, xml.contains ("title=\"Sales\"><value xid=\"0\">20</value><value xid=\"2\">60</value></graph>"));
        assertTrue (xml, xml.contains ("title=\"Audit\"><value xid=\"1\">40</value></graph>"));

        xml = new Http ().get (variable (page, "pie_movie", "data_file")).body;
        // The pie has one slice per row in row order, with each amount doubled.
        assertEquals ("<?xml version=\"1.0\" encoding=\"utf-8\"?><pie><slice title=\"Ann\" alpha=\"90\">20</slice>"
                + "<slice title=\"Bob\" alpha=\"90\">40</slice><slice title=\"Cid\" alpha=\"90\">60</slice></pie>", xml);

        // settings longer than the inline limit are served from a temp file
        String settings = new Http ().get (variable (page, "line_movie", "settings_file")).body;
        // The served file is a whole settings document, beginning with an XML declaration.
        assertTrue (settings, settings.startsWith ("<?xml version=\"1.0\" encoding=\"utf-8\"?><settings>"));
        assertTrue (settings, settings.contains ("Sales by person"));

        // the page's parameters reach the data servlet as they were given
        page = new Http ().get (TestServer.url ("/chart.jsc?scale=1&q=a%26b"));
        // Read without decoding, so the literal still holds the query as given and q=a%26b stays
        // one parameter.
        String pieData = page.find ("encodeURIComponent \\('([^']+)'\\);\\s*pie_movie\\.addVariable");
        assertTrue (pieData, pieData.contains ("&q=a%26b"));
        // and a line chart's link keeps its own query
        String linked = page.find ("encodeURIComponent \\('([^']+)'\\);\\s*linked_movie\\.addVariable");
        // The link found is fetched as it stands, without decoding.
        xml = new Http ().get (linked).body;
        // The link's own query keeps its & and reaches the XML as &amp;.
        assertTrue (xml, xml.contains ("url=\"show.jsc?who=Ann&amp;x=1\""));
    }

    @Test
    public void appliesAColumnChartsInlineSettings () throws Exception {
        Http page = new Http ().get (TestServer.url ("/chart.jsc?scale=1"));
        String settings = new Http ().get (variable (page, "column_movie", "settings_file")).body;
        // The inline width of 55 is applied and 75 must not appear.
        assertTrue (settings, settings.contains ("<width>55</width>"));
        assertTrue (settings, settings.contains ("<spacing>4</spacing>"));
        assertTrue (settings, !settings.contains ("<width>75</width>"));
        // the category and value axes share one values section
        assertTrue (settings, settings.contains ("<values><category><frequency>2</frequency></category><value><unit>kg</unit></value></values>"));
        // the data came from the page's own dataSource
        String data = new Http ().get (variable (page, "column_movie", "data_file")).body;
        // xid 2 holds 30, Cid's amount in the test rows, with no scaling since scale is 1.
        assertTrue (data, data.contains ("<value xid=\"2\">30</value>"));
    }

    @Test
    public void formatsRowsWithColorsAndLinks () {
        // Rows are plain maps keyed by field name; the first name contains & to check escaping.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>> ();
        rows.add (row ("a&b", "North", 5, "#f00"));
        rows.add (row ("c", "North", 7, "#0f0"));
        // The parameters name the map keys for text, value, category and colors. url is a template
        // whose braces are filled from each row.
        ChartContext context = new ChartContext ();
        context.addParameter ("textField", "name");
        context.addParameter ("valueField", "value");
        context.addParameter ("categoryField", "region");
        context.addParameter ("categoryColorField", "color");
        context.addParameter ("colorField", "color");
        context.addParameter ("url", "show%20it?name={name}&region={region}");

        String line = new LineDataFormat ().format (rows, context);
        // Both rows share North and so form one graph, shown with the second row's color #0f0. The
        // value's url fills in name a&b and region North, escaping & as &amp;.
        assertTrue (line, line.contains ("<graph gid=\"1\" title=\"North\" color=\"#0f0\">"
                + "<value xid=\"0\" url=\"show%20it?name=a&amp;b&amp;region=North\">5</value>"));
        // The series entry for the first row keeps its text escaped.
        assertTrue (line, line.contains ("<value xid=\"0\">a&amp;b</value>"));
        String pie = new PieDataFormat ().format (rows, context);
        // Each slice takes its own row's color and url, and %20 from the template passes through
        // unchanged.
        assertTrue (pie, pie.contains ("<slice title=\"c\" alpha=\"90\" color=\"#0f0\" url=\"show%20it?name=c&amp;region=North\">7</slice>"));
        assertTrue (pie, pie.contains ("<slice title=\"a&amp;b\""));
    }

    /**
     * Builds one map row with the four keys that the context parameters refer to; value is stored
     * as a boxed Integer.
     */
    private static Map<String, Object> row (String name, String region, int value, String color) {
        Map<String, Object> row = new HashMap<String, Object> ();
        row.put ("name", name);
        row.put ("region", region);
        row.put ("value", value);
        row.put ("color", color);
        return row;
    }
}
