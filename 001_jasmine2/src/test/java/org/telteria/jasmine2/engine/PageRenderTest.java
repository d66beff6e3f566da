/*
 * Requests .jsc pages from the test server and checks the rendered output: static markup,
 * expressions, bound values, controls and script tags, a text/plain page with expression
 * attributes, a page in another charset, and a page rebuilt after its source changes. The pages
 * under src/test/webapp/tmp are written by the tests themselves.
 */
package org.telteria.jasmine2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * A .jsc page is parsed, compiled, loaded and rendered by JasmineEngine.
 */
public class PageRenderTest {
    @Test
    public void rendersMarkupExpressionsControlsAndScript () throws Exception {
        Http http = new Http ().get (TestServer.url ("/render.jsc"));
        assertEquals (200, http.status);
        assertTrue (http.body, http.body.contains ("<p class=\"static\">static text</p>"));
        // Controls render with matching id and name attributes; 3 and 42 are values computed or
        // bound by the page.
        assertTrue (http.body, http.body.contains ("<span id=\"sum\" name=\"sum\">3</span>"));
        assertTrue (http.body, http.body.contains ("<span id=\"bound\" name=\"bound\">42</span>"));
        assertTrue (http.body, http.body.contains (">from a control</label>"));
        assertTrue (http.body, http.body.contains ("<script src=\"a.js\" type=\"text/javascript\"></script>"));
        assertTrue (http.body, http.body.contains ("window.a = 1;"));
    }

    @Test
    public void rendersAPlainTextPageWithExpressionAttributes () throws Exception {
        Http http = new Http ().get (TestServer.url ("/expression.jsc"));
        // The content type comes from the page directive, with the charset in lower case as
        // asserted.
        assertEquals ("text/plain;charset=utf-8", http.header ("Content-Type"));
        assertTrue (http.body, http.body.contains ("from an expression"));
        assertTrue (http.body, http.body.contains (">42</label>"));
        // The image path appears with the context path /ctx in front of it.
        assertTrue (http.body, http.body.contains (">/ctx/img/a.png</label>"));
        assertTrue (http.body, http.body.contains (">say \"42\"</label>"));
        assertTrue (http.body, http.body.contains ("doubled 8"));

        // a page in another charset
        File page = new File ("src/test/webapp/tmp/latin1.jsc");
        page.getParentFile ().mkdirs ();
        // The page declares ISO-8859-1 output, so the response bytes are decoded as ISO-8859-1 and
        // must begin with café, followed directly by the start of an HTML comment.
        Files.write (page.toPath (), "<%@ page contentType=\"text/plain;charset=iso-8859-1\" %><%= \"caf\u00e9\" %>".getBytes (StandardCharsets.UTF_8));
        http.get (TestServer.url ("/tmp/latin1.jsc"));
        assertTrue (new String (http.bytes, StandardCharsets.ISO_8859_1).startsWith ("caf\u00e9<!--"));
    }

    @Test
    public void recompilesAChangedPage () throws Exception {
        File page = new File ("src/test/webapp/tmp/changing.jsc");
        page.getParentFile ().mkdirs ();
        Files.write (page.toPath (), "<%@ page contentType=\"text/html\" %><b>first</b>".getBytes (StandardCharsets.UTF_8));
        assertTrue (new Http ().get (TestServer.url ("/tmp/changing.jsc")).body.contains ("<b>first</b>"));

        Files.write (page.toPath (), "<%@ page contentType=\"text/html\" %><b>second</b>".getBytes (StandardCharsets.UTF_8));
        // Moving the modified time five seconds ahead makes the second version newer even if both
        // writes fall within the file system's timestamp resolution, so the engine rebuilds the
        // page instead of serving the first one.
        page.setLastModified (System.currentTimeMillis () + 5000);
        String body = new Http ().get (TestServer.url ("/tmp/changing.jsc")).body;
        assertTrue (body, body.contains ("<b>second</b>"));
    }
}
