/*
 * Each test posts the postback page as if a client script had fired an event. post first fetches
 * the page on the shared client to get a fresh view state. It then sends the given fields followed
 * by __viewstate and the three __event fields. The assertions look for the text the page's
 * listeners write into the response, or for its absence.
 */
package org.telteria.jasmine2.web.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * Values and view state survive a post, and the hidden __event fields that __client_stub
 * sets fire the page's listeners.
 */
public class PostbackTest {
    /**
     * JUnit makes a new instance for each test, so each test has one client. The cookie from the
     * fetch in post goes with the post that follows.
     */
    private Http http = new Http ();

    private Http post (String sender, String type, String attr, String... fields) throws Exception {
        String url = TestServer.url ("/postback.jsc");
        String viewState = http.get (url).viewState ();
        // Eight extra slots hold four name/value pairs, which come after the caller's fields.
        String[] pairs = new String [fields.length + 8];
        System.arraycopy (fields, 0, pairs, 0, fields.length);
        String[] event = {"__viewstate", viewState, "__event.sender", sender, "__event.type", type, "__event.attr", attr};
        System.arraycopy (event, 0, pairs, fields.length, event.length);
        return http.post (url, pairs);
    }

    @Test
    public void aClickRunsTheListenerWithThePostedValues () throws Exception {
        // The expected text joins text, secret and hidden with slashes, then true twice for the
        // posted agree and red fields.
        post ("go", "click", "", "text", "typed", "secret", "pw", "hidden", "h", "agree", "yes", "red", "red", "required", "x");
        assertTrue (http.body, http.body.contains ("clicked typed/pw/h/true/true"));
        // The posted text is written back as the field's value.
        assertTrue (http.body, http.body.contains ("value=\"typed\""));
    }

    @Test
    public void aChangeRunsTheListenerWithOldAndNewText () throws Exception {
        // The view state from the fetch holds the text first, so posting second to auto reports a
        // change from first to second.
        post ("auto", "change", "text", "auto", "second", "required", "x");
        assertTrue (http.body, http.body.contains ("changed text first to second"));
    }

    @Test
    public void aFailingValidateListenerStopsTheEvent () throws Exception {
        // An empty required field makes validation fail, so the click listener's text is absent.
        post ("go", "click", "", "text", "typed", "required", "");
        assertFalse (http.body, http.body.contains ("clicked"));
    }

    @Test
    public void redirectsAndForwardsFromAListener () throws Exception {
        post ("away", "click", "", "required", "x");
        assertEquals (302, http.status);
        // The 302 and its Location are visible because Http does not follow redirects.
        assertTrue (http.header ("Location"), http.header ("Location").endsWith ("/ctx/render.jsc"));

        post ("inside", "click", "", "required", "x");
        // inside forwards on the server, so the status stays 200 and the body comes from the
        // target page.
        assertEquals (200, http.status);
        assertTrue (http.body, http.body.contains ("static text"));
    }

    @Test
    public void anUnknownSenderOrAForeignViewStateFiresNothing () throws Exception {
        post ("nobody", "click", "", "required", "x");
        assertFalse (http.body, http.body.contains ("clicked"));

        // Sending change to go, with an attr of text, must not run its click listener.
        post ("go", "change", "text", "required", "x");
        assertFalse (http.body, http.body.contains ("clicked"));
    }

    @Test
    public void keepsTheViewStateAcrossPostsAndSurvivesABrokenOne () throws Exception {
        post ("go", "click", "", "auto", "second", "required", "x");
        // This response's view state records auto as second, so the next change is reported from
        // second to third.
        String viewState = http.viewState ();
        http.post (TestServer.url ("/postback.jsc"), "__viewstate", viewState, "auto", "third", "required", "x",
                "__event.sender", "auto", "__event.type", "change", "__event.attr", "text");
        assertTrue (http.body, http.body.contains ("changed text second to third"));

        // A view state that can't be read is ignored; the page still answers 200 and keeps the
        // posted text.
        http.post (TestServer.url ("/postback.jsc"), "__viewstate", "not view state", "text", "kept", "required", "x");
        assertEquals (200, http.status);
        assertTrue (http.body, http.body.contains ("value=\"kept\""));

        // a view state is read back only with the signature that the server gave it
        String unsigned = http.get (TestServer.url ("/postback.jsc")).viewState ().split ("\\.") [0];
        // Only the part before the first dot is sent.
        http.post (TestServer.url ("/postback.jsc"), "__viewstate", unsigned, "auto", "second", "required", "x",
                "__event.sender", "auto", "__event.type", "change", "__event.attr", "text");
        // Without a restored view state, the change from first to second must not be reported.
        assertFalse (http.body, http.body.contains ("changed text first"));
    }
}
