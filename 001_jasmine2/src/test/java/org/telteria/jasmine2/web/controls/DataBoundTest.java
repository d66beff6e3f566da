/*
 * Fetches the data page and checks the markup that a list, select, combo, checkbox group and grid
 * render from the same three rows. It then posts the page back with its view state, a selection
 * and a click on go, and checks the chosen values come back. A second test reads how the grid
 * groups and sums its rows. Whitespace between tags is squeezed out first, so the expected strings
 * can be written inline.
 */
package org.telteria.jasmine2.web.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * Controls render one entry per row of their dataSource and give the selection back.
 */
public class DataBoundTest {
    private static String normalize (String html) {
        // Removes whitespace only between a > and the next <, so text inside elements keeps its
        // spaces.
        return html.replaceAll (">\\s+<", "><");
    }

    @Test
    public void rendersRowsAndGivesTheSelectionBack () throws Exception {
        Http http = new Http ().get (TestServer.url ("/data.jsc"));
        String page = normalize (http.body);
        assertTrue (page, page.contains ("<ul><li>Ann</li><li>Bob</li><li>Cid</li></ul>"));
        // The select starts with a none entry of value 0 before the rows, whose values are their
        // ids.
        assertTrue (page, page.contains ("<option value=\"0\">-- none --</option><option value=\"1\">Ann</option>"));
        // Combo item ids count from 0, so Cid, the third row, is combo-item-2.
        assertTrue (page, page.contains ("<div id=\"combo-item-2\" onclick=\"_jasmine_selectItem(this)\" onmouseover=\"_jasmine_hightlight(this)\">Cid</div>"));
        // Checkbox ids count from 0 while values are row ids, so group_2 holds value 3.
        assertTrue (page, page.contains ("<input type=\"checkbox\" name=\"group\" id=\"group_2\" value=\"3\"/>"));
        assertTrue (page, page.contains ("<table id=\"grid\"><caption>Staff</caption>"));
        assertTrue (page, page.contains ("title=\"a &quot;quoted&quot; &lt;word&gt;\""));

        // group is posted twice to check two boxes. __event.sender and __event.type make the post
        // a click on the control go.
        http.post (TestServer.url ("/data.jsc"), "__viewstate", http.viewState (), "dd", "2", "group", "1", "group", "3",
                "__event.sender", "go", "__event.type", "click");
        page = normalize (http.body);
        // The listener's text shows the posted dropdown value and the two checked ids as a list.
        assertTrue (page, page.contains ("dd=2 group=[1, 3]"));
        assertTrue (page, page.contains (">kept in the view state</textarea>"));
        // Accepts any of the three ways the selected attribute may be written on Bob's option.
        assertTrue (page, page.contains ("<option value=\"2\" selected>Bob</option>") || page.contains ("<option selected value=\"2\">Bob</option>")
                || page.contains ("value=\"2\" selected=\"selected\">Bob"));
    }

    @Test
    public void groupsGridRowsWithTheirSummary () throws Exception {
        String page = normalize (new Http ().get (TestServer.url ("/data.jsc")).body);
        // one header row, then each group: a sum above its rows, ordered by the group field
        assertEquals (1, page.split ("grid-grid-header").length - 1);
        // Audit sorts before Sales; the Sales sum of 40 is Ann's 10 plus Cid's 30.
        assertTrue (page, page.contains ("<div class=\"group-title\">Audit</div><div class=\"group-summary\">20</div></td></tr><tr><td>Bob</td><td>20</td></tr>"
                + "<tr class=\"grid-dept\"><td colspan=\"2\"><div class=\"group-title\">Sales</div><div class=\"group-summary\">40</div></td></tr>"
                + "<tr><td>Ann</td><td>10</td></tr><tr><td>Cid</td><td>30</td></tr>"));
        // a count below its rows, under the group's title
        assertTrue (page, page.contains ("<tr><td>Ann</td></tr><tr><td>Cid</td></tr><tr class=\"counted-dept\"><td colspan=\"1\">"
                + "<div class=\"group-title\">Department</div><div class=\"group-summary\">2</div>"));
    }
}
