/*
 * Posts a page number and a date to the paging page with its view state, then reads them back from
 * the rendered text and the pager's markup. The last test collects every InternalResource script
 * and style link from two pages and fetches each one, checking status, body and type.
 */
package org.telteria.jasmine2.web.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * Paging, the date picker, and the scripts and styles they register.
 */
public class PagingAndDateTest {
    @Test
    public void showsPageLinksAndGivesThePostedPageBack () throws Exception {
        Http http = new Http ().get (TestServer.url ("/paging.jsc"));
        // Splitting on <li> gives one piece more than there are items, so the first view must show
        // ten.
        assertEquals (10, http.body.split ("<li>").length - 1);
        assertTrue (http.body, http.body.contains ("__jump('pager', '2')"));

        // Fields are named after the control id with a pageNo or pageSize suffix.
        http.post (TestServer.url ("/paging.jsc"), "__viewstate", http.viewState (), "pager.pageNo", "3", "pager.pageSize", "10");
        assertTrue (http.body, http.body.contains ("page 3 of size 10"));
        assertTrue (http.body, http.body.contains ("class=\"pagging-current\">3</a>"));

        // a page past the last one shows the last
        http.post (TestServer.url ("/paging.jsc"), "__viewstate", http.viewState (), "old.pageNo", "5", "old.pageSize", "10");
        // This post goes to the second pager, old, with page 5 and size 10.
        assertTrue (http.body, http.body.contains ("Page 3 of 3"));
    }

    @Test
    public void givesThePostedDateBack () throws Exception {
        Http http = new Http ().get (TestServer.url ("/paging.jsc"));
        // The date field's id, day, is the name posted below.
        assertTrue (http.body, http.body.contains ("__calendar.install ('day')"));
        http.post (TestServer.url ("/paging.jsc"), "__viewstate", http.viewState (), "day", "2024-02-29");
        // 29 February 2024 exists only in a leap year. It comes back with slashes in the text and
        // unchanged in the input value.
        assertTrue (http.body, http.body.contains ("on 2024/02/29"));
        assertTrue (http.body, http.body.contains ("value=\"2024-02-29\""));
    }

    @Test
    public void servesEveryRegisteredScriptAndStyle () throws Exception {
        for (String path : new String[] {"/paging.jsc", "/data.jsc"}) {
            Http page = new Http ().get (TestServer.url (path));
            // Group 1 tells a script src from a stylesheet href, and group 2 is the path after
            // /ctx, which TestServer.url adds back.
            Matcher m = Pattern.compile ("(src|href)=\"/ctx(/InternalResource.jxd\\?[^\"]+)\"").matcher (page.body);
            int count = 0;
            while (m.find ()) {
                Http resource = new Http ().get (TestServer.url (m.group (2).replace ("&amp;", "&")));
                assertEquals (m.group (2), 200, resource.status);
                assertTrue (resource.body.length () > 0);
                // The type is compared exactly, so a charset suffix would fail the check.
                assertEquals (m.group (1).equals ("src") ? "text/javascript" : "text/css", resource.header ("Content-Type"));
                count ++;
            }
            // Each page must link at least three such resources.
            assertTrue (path, count >= 3);
        }
    }
}
