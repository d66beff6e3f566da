/*
 * Exercises the page pipeline end to end over HTTP: a user control configured through its setters,
 * a pagelet request and a directly requested .jscx control, the debug error page with its cause
 * chain and localized texts, and browser detection from the User-Agent. The browser page's first
 * output line is read as type/system/engine followed by '<'.
 */
package org.telteria.jasmine2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * User controls and pagelets, the error page, browser detection.
 */
public class PagePipelineTest {
    @Test
    public void rendersAUserControlWithItsSetter () throws Exception {
        // The user control renders its box div with the text that its setter received.
        Http http = new Http ().get (TestServer.url ("/usercontrol.jsc"));
        assertTrue (http.body, http.body.contains ("<div class=\"box\">Set through the setter</div>"));
        // an enum setter and one of a type that no text sets
        assertTrue (http.body, http.body.contains ("<i>SECONDS</i>"));
        // This label comes from a control of another library reached under the same tag prefix.
        assertTrue (http.body, http.body.contains (">a control of the library under the same prefix</label>"));
    }

    @Test
    public void forwardsAPageletAndRefusesAProtectedControl () throws Exception {
        // A .pagelet URL answers 200 with the pagelet's own markup.
        Http http = new Http ().get (TestServer.url ("/pagelet.pagelet"));
        assertEquals (200, http.status);
        assertTrue (http.body, http.body.contains ("<i>a pagelet</i>"));

        // A control file requested directly by its .jscx path is refused with 403.
        assertEquals (403, new Http ().get (TestServer.url ("/controls/box.jscx")).status);
    }

    @Test
    public void showsTheErrorPageInDebugMode () throws Exception {
        Http http = new Http ().get (TestServer.url ("/error.jsc"));
        // The page message is HTML-escaped, and the nested IOException cause and the engine's
        // service frame both appear in the printed trace.
        assertTrue (http.body, http.body.contains ("Broken &lt;page&gt;"));
        assertTrue (http.body, http.body.contains ("Caused by: java.io.IOException: the cause"));
        assertTrue (http.body, http.body.contains ("at org.telteria.jasmine2.engine.JasmineEngine.service"));

        // the texts in the request's language
        HttpURLConnection c = (HttpURLConnection) new java.net.URL (TestServer.url ("/error.jsc")).openConnection ();
        // Accept-Language fr switches the page's labels to their French texts. The error page may
        // come with an error status, so the body is read from the error stream when the code is
        // 400 or above.
        c.setRequestProperty ("Accept-Language", "fr");
        String body = new String ((c.getResponseCode () < 400 ? c.getInputStream () : c.getErrorStream ()).readAllBytes (), "UTF-8");
        assertTrue (body, body.contains ("Description (fr) :"));
    }

    @Test
    public void detectsTheBrowserFromTheUserAgent () throws Exception {
        String chrome = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
        String firefox = "Mozilla/5.0 (X11; Linux x86_64; rv:121.0) Gecko/20100101 Firefox/121.0";
        // Chrome is named from its Chrome token although the string also holds Safari and Gecko,
        // and its engine reads as AppleWebKit; Windows NT 6.3 gives the same result as 10.0.
        assertTrue (browser (chrome).startsWith ("Chrome/Windows/AppleWebKit<"));
        assertTrue (browser (firefox).startsWith ("FireFox/Linux/Gecko<"));
        assertTrue (browser (chrome.replace ("10.0", "6.3")).startsWith ("Chrome/Windows/AppleWebKit<"));

        // no User-Agent header at all
        try (java.net.Socket socket = new java.net.Socket ("127.0.0.1", new java.net.URL (TestServer.url ("/")).getPort ())) {
            // HttpURLConnection sends a User-Agent of its own, so a raw HTTP/1.0 request is
            // written to the socket to send none. Under HTTP/1.0 the server closes the connection
            // after the response, which lets readAllBytes return.
            socket.getOutputStream ().write ("GET /ctx/browser.jsc HTTP/1.0\r\n\r\n".getBytes ("US-ASCII"));
            String response = new String (socket.getInputStream ().readAllBytes (), "UTF-8");
            assertTrue (response, response.contains ("Unknown/Unknown/"));
        }
    }

    private static String browser (String userAgent) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL (TestServer.url ("/browser.jsc")).openConnection ();
        c.setRequestProperty ("User-Agent", userAgent);
        // Only the first line of the body is kept, trimmed, since that line carries the detected
        // browser.
        return new String (c.getInputStream ().readAllBytes (), "UTF-8").split ("\n") [0].trim ();
    }
}
