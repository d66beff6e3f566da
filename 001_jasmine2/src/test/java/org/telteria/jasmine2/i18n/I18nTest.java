package org.telteria.jasmine2.i18n;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * ${key} texts from the page's XML resource, in the locale that __lang chooses and the
 * session keeps.
 */
public class I18nTest {
    @Test
    public void showsTextsInTheChosenLocaleAndKeepsIt () throws Exception {
        // One client for all three requests, because its session cookie is what carries the chosen
        // locale into the last one.
        Http http = new Http ();
        http.get (TestServer.url ("/i18n.jsc"));
        assertTrue (http.body, http.body.contains (">Hello</p>"));
        assertTrue (http.body, http.body.contains (">Welcome, Ann!</label>"));
        // an argument read from a path of a request attribute
        assertTrue (http.body, http.body.contains (">Welcome, Bea!</label>"));

        // Switching to zh_CN changes the locale for this request and, through the session, for the
        // requests after it.
        http.get (TestServer.url ("/i18n.jsc?__lang=zh_CN"));
        assertTrue (http.body, http.body.contains (">你好</p>"));
        // zh_CN has no welcome text: the default locale's is shown
        assertTrue (http.body, http.body.contains (">Welcome, Ann!</label>"));

        // No __lang here, so the locale comes from the session and is still zh_CN.
        http.get (TestServer.url ("/i18n.jsc"));
        assertTrue (http.body, http.body.contains (">你好</p>"));
    }

    @Test
    public void aLocaleWithoutTextsFallsBackToTheDefault () throws Exception {
        Http http = new Http ().get (TestServer.url ("/i18n.jsc?__lang=fr_FR"));
        assertTrue (http.body, http.body.contains (">Hello</p>"));
    }

    @Test
    public void aMissingKeyShowsTheErrorPage () throws Exception {
        // An unknown key is not shown as blank text: the page fails and its error names the key.
        Http http = new Http ().get (TestServer.url ("/missing.jsc"));
        assertTrue (http.body, http.body.contains ("MissingResourceException"));
        assertTrue (http.body, http.body.contains ("no.such.key"));
    }
}
