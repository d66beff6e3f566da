/*
 * Fetches the editor page and checks the ckeditor.js include, the CKEDITOR.replace call with its
 * toolbar and height, and the textarea. It then posts HTML back with the view state and a click on
 * "save", and checks what the page reports. A second test fetches ckeditor.js through the server's
 * mapping.
 */
package org.telteria.jasmine2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * A CKEditor on the page whose HTML comes back on postback, and the editor's files.
 */
public class EditorTest {
    @Test
    public void rendersTheEditorAndGetsItsHtmlBack () throws Exception {
        Http http = new Http ().get (TestServer.url ("/editor.jsc"));
        assertTrue (http.body, http.body.contains ("<script type='text/javascript' src='/ctx/ckeditor/ckeditor.js'></script>"));
        assertTrue (http.body, http.body.contains ("var article = CKEDITOR.replace( 'article', {toolbar: [['Bold', 'Italic'], ['Image']],height:'200'});"));
        assertTrue (http.body, http.body.contains ("<textarea id='article'"));

        // The view state from the first response goes back with the event. The test then reads
        // http.body, so it relies on post updating the same Http.
        http.post (TestServer.url ("/editor.jsc"), "__viewstate", http.viewState (), "article", "<p>Hi <b>there</b></p>",
                "__event.sender", "save", "__event.type", "click");
        // 22 is the length of "<p>Hi <b>there</b></p>" (3+3+3+5+4+4). The reply shows the tags
        // with square brackets.
        assertTrue (http.body, http.body.contains ("saved 22 chars: [p]Hi [b]there[/b][/p]"));
    }

    @Test
    public void servesCkeditorByItsMapping () throws Exception {
        Http http = new Http ().get (TestServer.url ("/ckeditor/ckeditor.js"));
        assertEquals (200, http.status);
        assertTrue (http.header ("Content-Type").startsWith ("text/javascript"));
        assertTrue (http.body.contains ("CKEDITOR"));
    }
}
