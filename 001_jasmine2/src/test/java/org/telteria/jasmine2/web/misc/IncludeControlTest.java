package org.telteria.jasmine2.web.misc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * IncludeControl inlines another page of the same server.
 */
public class IncludeControlTest {
    @Test
    public void inlinesAPageAndMakesItsLinksAbsolute () throws Exception {
        Http http = new Http ().get (TestServer.url ("/include.jsc"));
        String server = TestServer.url ("");
        // The included page's own markup keeps its relative link; only the translated copy below
        // is made absolute.
        assertTrue (http.body, http.body.contains ("name=\"plain\"><p><a href=\"pages/next.html\">next</a>"));
        assertTrue (http.body, http.body.contains ("href=\"" + server + "/pages/next.html\""));
        assertTrue (http.body, http.body.contains ("src=\"" + server + "/logo.png\""));
        // translated links that are absolute or relative to the protocol stay as they are
        assertTrue (http.body, http.body.contains ("<a href=\"https://example.org/a\">secure</a><img src=\"//cdn.example.org/x.png\"/></p></div>"));
        // An included page that isn't found leaves its 404 text in the body rather than failing
        // the whole page.
        assertTrue (http.body, http.body.contains ("Not Found response 404"));
    }
}
