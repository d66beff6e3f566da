/*
 * Drives ajax services on the test server over HTTP. A request to service/method.ajax returns the
 * method's result as plain text or JSON, and parameters are converted from text to their declared
 * types. Wrong verbs and unknown names are refused. A page script gets one JavaScript proxy object
 * per service, whose functions send to those URLs.
 */
package org.telteria.jasmine2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * Ajax services answer <service>/<method>.ajax, and a page gets a proxy that calls them.
 */
public class AjaxTest {
    @Test
    public void answersWithTextOrJson () throws Exception {
        // With a=2 and b=3, add answers 5; the bean returned by row comes back as a JSON object
        // with its fields in the asserted order.
        Http http = new Http ().get (TestServer.url ("/svc/add.ajax?a=2&b=3"));
        assertEquals (200, http.status);
        assertEquals ("5", http.body);

        http.get (TestServer.url ("/beans/row.ajax?name=Ann"));
        assertEquals ("{\"id\":7,\"name\":\"Ann\",\"dept\":\"Sales\",\"amount\":70}", http.body);
    }

    @Test
    public void convertsParametersToTheirTypes () throws Exception {
        // The POST carries an enum constant name and a float padded with spaces; " 1.5 " is
        // trimmed before parsing. The expected text shows grüß upper-cased to GRÜSS, followed by
        // the mark.
        Http http = new Http ().post (TestServer.url ("/svc/shout.ajax"), "text", "grüß", "unit", "SECONDS", "ratio", " 1.5 ", "mark", "!");
        assertEquals ("GRÜSS! SECONDS 1.5", http.body);

        // the parameter's annotation need not be its first
        assertEquals ("hi", http.get (TestServer.url ("/svc/echo.ajax?text=hi")).body);
    }

    @Test
    public void refusesAWrongOrUnknownCall () throws Exception {
        // add takes only GET, so a POST gets 405; a missing method, hidden, and an unknown service
        // each get 404.
        assertEquals (405, new Http ().post (TestServer.url ("/svc/add.ajax"), "a", "1", "b", "2").status);
        assertEquals (404, new Http ().get (TestServer.url ("/svc/nothing.ajax")).status);
        assertEquals (404, new Http ().get (TestServer.url ("/svc/hidden.ajax")).status);
        assertEquals (404, new Http ().get (TestServer.url ("/nosuch/add.ajax")).status);
    }

    @Test
    public void givesAPageAProxyForEachMethod () throws Exception {
        // Each proxy function takes the method's own parameters followed by callback, onError and
        // onCleanUp. It sends to a URL relative to the context, with the HTTP method that the
        // service accepts.
        Http http = new Http ().get (TestServer.url ("/ajax.jsc"));
        assertTrue (http.body, http.body.contains ("var svc = {"));
        assertTrue (http.body, http.body.contains ("add : function (a, b, callback, onError, onCleanUp) {"));
        assertTrue (http.body, http.body.contains ("new JasmineAjax().send ('svc/add.ajax', 'GET', param, callback, onError, onCleanUp);"));
        assertTrue (http.body, http.body.contains ("new JasmineAjax().send ('svc/shout.ajax', 'POST', param, callback, onError, onCleanUp);"));
        assertTrue (http.body, http.body.contains ("new JasmineAjax().send ('beans/row.ajax', 'GET', param, callback, onError, onCleanUp);"));

        // the page registers jasmine-ajax.js, which InternalResourceServlet serves
        java.util.regex.Matcher m = java.util.regex.Pattern.compile ("src=\"/ctx(/InternalResource.jxd\\?[^\"]+)\"").matcher (http.body);
        boolean served = false;
        // Each script src under /ctx is fetched using the part after /ctx, with &amp; turned back
        // into &; the test passes if any one of them holds the JasmineAjax send function.
        while (m.find ())
            served |= new Http ().get (TestServer.url (m.group (1).replace ("&amp;", "&"))).body
                    .contains ("JasmineAjax.prototype.send = function (url, method, param, callback, onError, onCleanUp)");
        assertTrue (served);
    }
}
