/*
 * Loads a page that registers a client script and takes the encoded resource URL from its markup.
 * It fetches that URL and checks the status, type and body. It then asks for the same script by
 * name and expects identical text, and expects 404 for an unknown name or no name at all.
 */
package org.telteria.jasmine2.jxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * InternalResourceServlet serves the scripts that controls register.
 */
public class InternalResourceTest {
    @Test
    public void servesTheRegisteredScriptByEncodedAndByNamedUrl () throws Exception {
        Http page = new Http ().get (TestServer.url ("/postback.jsc"));
        // The group keeps only the path after /ctx, because TestServer.url adds the context again.
        // The &amp; entities from the HTML attribute become & before the request.
        String src = page.find ("src=\"/ctx(/InternalResource.jxd\\?d=[^\"]+)\"").replace ("&amp;", "&");

        Http script = new Http ().get (TestServer.url (src));
        assertEquals (200, script.status);
        assertTrue (script.header ("Content-Type").startsWith ("text/javascript"));
        assertTrue (script.body.contains ("function __client_stub (element, type, attr)"));

        // The res name serves the same script the encoded d parameter did, so the two bodies must
        // match.
        Http named = new Http ().get (TestServer.url ("/InternalResource.jxd?res=ON_CLICK_JS"));
        assertEquals (script.body, named.body);
    }

    @Test
    public void answersNotFoundForAnUnknownName () throws Exception {
        assertEquals (404, new Http ().get (TestServer.url ("/InternalResource.jxd?res=NO_SUCH_JS")).status);
        assertEquals (404, new Http ().get (TestServer.url ("/InternalResource.jxd")).status);
    }
}
