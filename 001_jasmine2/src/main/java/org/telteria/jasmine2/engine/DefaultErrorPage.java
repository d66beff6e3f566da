/*
 * Renders an error page for a Throwable: initComponents builds a fixed HTML control tree, and
 * onPageLoadCompleted later fills its server-side controls with localized labels from a per-locale
 * resource bundle. When a Throwable was given, it also adds the HTML-escaped message, class name
 * and stack trace. Bundles are cached in a static map shared by all instances and threads. A small
 * script in the head toggles a hidden stack-trace block, so a few element ids in the tree must
 * keep matching the ids that script looks up.
 */
package org.telteria.jasmine2.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.controls.Label;
import org.telteria.jasmine2.web.controls.Literal;
import org.telteria.jasmine2.web.controls.Page;
import org.telteria.jasmine2.web.controls.Panel;
import org.telteria.jasmine2.web.html.ClientScriptControl;
import org.telteria.jasmine2.web.html.GenericHtmlControl;

/**
 * onPageLoadCompleted dereferences fields that only initComponents assigns, so it relies on
 * initComponents having run first.
 */
public class DefaultErrorPage extends Page {
    private GenericHtmlControl title;
    private GenericHtmlControl h1, h2, b1, b2, b3, b4;
    private GenericHtmlControl stack_detail;
    private Label b1_text, b2_text, track, version;
    private Panel message;
    /**
     * The Throwable being reported; it may be null, and then only the localized labels are filled.
     */
    private Throwable t;
    /**
     * Bundle cache keyed by request locale; being static, one loaded bundle per locale serves
     * every error page.
     */
    private static final Map<Locale, ResourceBundle> pool = new ConcurrentHashMap<>();


    /**
     * Only stores the Throwable; no controls exist until initComponents runs.
     */
    protected DefaultErrorPage (Throwable t) {
        this.t = t;
    }

    /**
     * Looks up the cached bundle for this locale, loading it for that locale on first use.
     */
    private static ResourceBundle getResource (Locale locale) {
        // The lock makes the get-then-put a single step, so concurrent first requests for a locale
        // load and store its bundle once instead of each loading it.
        synchronized (pool) {
            ResourceBundle res = pool.get (locale);
            if (res == null) {
                // getBundle throws MissingResourceException when no bundle of this base name can
                // be found, and that propagates out of the page load.
                res = ResourceBundle.getBundle ("org.telteria.jasmine2.engine.error", locale);
                pool.put (locale, res);
            }

            return res;
        }
    }

    @Override
    public void onPageLoadCompleted (Page page) throws EventException {
        // The client's preferred locale from the request chooses the bundle that supplies every
        // label below.
        HttpServletRequest request = context.getRequest ();
        Locale locale = request.getLocale ();
        ResourceBundle res = getResource (locale);

        // Each getString throws MissingResourceException for an absent key, so the bundle must
        // define every key read here exactly as spelled, including 'cuause.text' and
        // 'cuase.title'.
        String text = res.getString ("servlet.context.name");
        // For a context path of "/shop" the placeholder becomes "/shop"; for the root context it
        // becomes an empty string.
        text = text.replace ("${servlet-context}", request.getContextPath ());
        h1.addControl (new Literal (text));

        b1.addControl (new Literal (res.getString ("desc.title")));
        b1_text.setText (res.getString ("desc.text"));

        b2.addControl (new Literal (res.getString ("desc.detail")));
        message.addControl (new Literal (res.getString ("cuause.text")));
        track.setText (res.getString ("stack.title"));
        b3.addControl (new Literal (res.getString ("cuase.title")));

        b4.addControl (new Literal (res.getString ("version")));
        // Fills the Label that follows the ': Jasmine ' literal, so the footer reads the bundle's
        // version label, then ': Jasmine 2.0'.
        version.setText ("2.0");

        // Without a Throwable the title, h2, b2_text and stack_detail controls stay empty.
        if (t != null) {
            // getMessage may return null; escapeHtml then passes null on to the Literal.
            String message = t.getMessage ();
            Literal c_message = new Literal (escapeHtml (message));
            title.addControl (c_message);
            h2.addControl (c_message);
            // For example an IllegalStateException with message "bad" gives
            // "java.lang.IllegalStateException:bad".
            b2_text.setText (escapeHtml (t.getClass ().getName () + ":" + message));
            // The trace is printed into an in-memory writer to get it as one string; escaping
            // matters because frames contain text such as '<init>', which becomes '&lt;init&gt;'.
            StringWriter sw = new StringWriter ();
            PrintWriter pw = new PrintWriter (sw, true);
            t.printStackTrace (pw);
            sw.flush ();
            // This goes into the pre block inside the div that starts hidden, so the trace only
            // shows after the user clicks the toggle link.
            stack_detail.addControl (new Literal (escapeHtml (sw.toString ())));
        }
    }

    /**
     * Escapes the five HTML-significant characters so exception text cannot add markup to the
     * page. For example "a<b" becomes "a&lt;b". Null comes back as null.
     */
    private static String escapeHtml (String text) {
        if (text == null) {
            return null;
        }
        // Sized to the input; entities make the output longer, and the builder grows as needed.
        StringBuilder sb = new StringBuilder (text.length ());
        for (int i = 0; i < text.length (); i++) {
            char c = text.charAt (i);
            switch (c) {
                case '&': sb.append ("&amp;"); break;
                case '<': sb.append ("&lt;"); break;
                case '>': sb.append ("&gt;"); break;
                case '"': sb.append ("&quot;"); break;
                case '\'': sb.append ("&#39;"); break;
                default: sb.append (c);
            }
        }
        return sb.toString ();
    }

    @Override
    protected void initComponents () {
        // The order of addControl calls below sets render order: html holds head (meta, title,
        // style, script) and body (headings, labelled paragraphs, message panel, toggle link,
        // hidden stack block, footer).
        this.addControl (new Literal ("\r\n"));
        GenericHtmlControl _auto_genericHtmlControl0 = new GenericHtmlControl ("html");
        _auto_genericHtmlControl0.setId ("_auto_genericHtmlControl0");
        this.addControl (_auto_genericHtmlControl0);
        // Points the inherited html reference at the root element; head and body are set the same
        // way further down.
        this.html = _auto_genericHtmlControl0;
        GenericHtmlControl _auto_genericHtmlControl1 = new GenericHtmlControl ("head");
        _auto_genericHtmlControl1.setId ("_auto_genericHtmlControl1");
        _auto_genericHtmlControl0.addControl (_auto_genericHtmlControl1);
        this.head = _auto_genericHtmlControl1;
        GenericHtmlControl _auto_genericHtmlControl2 = new GenericHtmlControl ("META");
        _auto_genericHtmlControl2.setId ("_auto_genericHtmlControl2");
        _auto_genericHtmlControl1.addControl (_auto_genericHtmlControl2);
        _auto_genericHtmlControl2.setAttribute ("CONTENT", "text/html; charset=UTF-8");
        _auto_genericHtmlControl2.setAttribute ("HTTP-EQUIV", "Content-Type");
        this.title = new GenericHtmlControl ("title");
        this.title.setId ("title");
        _auto_genericHtmlControl1.addControl (this.title);
        // Each named control is also registered in directControls under its id.
        this.directControls.add ("title", this.title);
        this.title.setRunAtServer (true);
        this.title.setAttribute ("id", "title");
        GenericHtmlControl _auto_genericHtmlControl3 = new GenericHtmlControl ("style");
        _auto_genericHtmlControl3.setId ("_auto_genericHtmlControl3");
        _auto_genericHtmlControl1.addControl (_auto_genericHtmlControl3);
        // The '#message' rule targets the Panel whose id attribute is set to 'message' further
        // down.
        _auto_genericHtmlControl3.addControl (new Literal ("* {font-family: \"Verdana\";font-size: 12px;}\r\n        /*p, b {margin-top: -5px}*/\r\n        H1 {font-size: 18px;color: red}\r\n        H2 {font-size: 14px;color: maroon}\r\n        div {background-color:#ffc;border: 1px dashed maroon;margin:5px 0;padding:5px;}\r\n        pre {font-family: \"Courier New\";font-size: 12px;}\r\n        a.handler {text-decoration: none;font-family: \"Courier New\";color: navy;}\r\n        #message {margin-left:10px;}\r\n    "));
        ClientScriptControl _auto_clientScriptControl0 = new ClientScriptControl ();
        // The script finds the elements with ids 'handler' and 'stack_info', switches the block
        // between display none and block, and switches the link text between '[+]' and '[-]';
        // renaming either id breaks the toggle.
        _auto_clientScriptControl0.setInnerText ("function ShowOrCloseStack () {\r\n            var Handler = document.getElementById (\"handler\");\r\n            var Stack = document.getElementById (\"stack_info\");\r\n            if (Stack.style.display == 'none') {\r\n                Stack.style.display = 'block';\r\n                Handler.innerHTML = \"[-]\";\r\n            }\r\n            else {\r\n                Stack.style.display = 'none';\r\n                Handler.innerHTML = '[+]';\r\n            }\r\n        }\r\n    ");
        _auto_clientScriptControl0.setId ("_auto_clientScriptControl0");
        _auto_genericHtmlControl1.addControl (_auto_clientScriptControl0);
        this.directControls.add ("_auto_clientScriptControl0", _auto_clientScriptControl0);
        _auto_clientScriptControl0.setAttribute ("language", "javascript");
        _auto_clientScriptControl0.addControl (new Literal ("function ShowOrCloseStack () {\r\n            var Handler = document.getElementById (\"handler\");\r\n            var Stack = document.getElementById (\"stack_info\");\r\n            if (Stack.style.display == 'none') {\r\n                Stack.style.display = 'block';\r\n                Handler.innerHTML = \"[-]\";\r\n            }\r\n            else {\r\n                Stack.style.display = 'none';\r\n                Handler.innerHTML = '[+]';\r\n            }\r\n        }\r\n    "));
        GenericHtmlControl _auto_genericHtmlControl4 = new GenericHtmlControl ("body");
        _auto_genericHtmlControl4.setId ("_auto_genericHtmlControl4");
        _auto_genericHtmlControl0.addControl (_auto_genericHtmlControl4);
        _auto_genericHtmlControl4.setAttribute ("bgcolor", "white");
        this.body = _auto_genericHtmlControl4;
        this.h1 = new GenericHtmlControl ("H1");
        this.h1.setId ("h1");
        _auto_genericHtmlControl4.addControl (this.h1);
        this.directControls.add ("h1", this.h1);
        this.h1.setRunAtServer (true);
        this.h1.setAttribute ("id", "h1");
        GenericHtmlControl _auto_genericHtmlControl5 = new GenericHtmlControl ("hr");
        _auto_genericHtmlControl5.setId ("_auto_genericHtmlControl5");
        _auto_genericHtmlControl4.addControl (_auto_genericHtmlControl5);
        _auto_genericHtmlControl5.setAttribute ("color", "silver");
        _auto_genericHtmlControl5.setAttribute ("width", "100%");
        _auto_genericHtmlControl5.setAttribute ("size", "1");
        this.h2 = new GenericHtmlControl ("h2");
        this.h2.setId ("h2");
        _auto_genericHtmlControl4.addControl (this.h2);
        this.directControls.add ("h2", this.h2);
        this.h2.setRunAtServer (true);
        this.h2.setAttribute ("id", "h2");
        GenericHtmlControl _auto_genericHtmlControl6 = new GenericHtmlControl ("p");
        _auto_genericHtmlControl6.setId ("_auto_genericHtmlControl6");
        _auto_genericHtmlControl4.addControl (_auto_genericHtmlControl6);
        this.b1 = new GenericHtmlControl ("b");
        this.b1.setId ("b1");
        _auto_genericHtmlControl6.addControl (this.b1);
        this.directControls.add ("b1", this.b1);
        this.b1.setRunAtServer (true);
        this.b1.setAttribute ("id", "b1");
        // b1_text receives the 'desc.text' label, and the bold b1 beside it receives 'desc.title'.
        this.b1_text = new Label ();
        this.b1_text.setId ("b1_text");
        _auto_genericHtmlControl6.addControl (this.b1_text);
        this.directControls.add ("b1_text", this.b1_text);
        this.b1_text.setAttribute ("id", "b1_text");
        GenericHtmlControl _auto_genericHtmlControl7 = new GenericHtmlControl ("p");
        _auto_genericHtmlControl7.setId ("_auto_genericHtmlControl7");
        _auto_genericHtmlControl4.addControl (_auto_genericHtmlControl7);
        this.b2 = new GenericHtmlControl ("b");
        this.b2.setId ("b2");
        _auto_genericHtmlControl7.addControl (this.b2);
        this.directControls.add ("b2", this.b2);
        this.b2.setRunAtServer (true);
        this.b2.setAttribute ("id", "b2");
        // b2_text receives the escaped 'class:message' line when a Throwable is present and
        // otherwise stays empty.
        this.b2_text = new Label ();
        this.b2_text.setId ("b2_text");
        _auto_genericHtmlControl7.addControl (this.b2_text);
        this.directControls.add ("b2_text", this.b2_text);
        this.b2_text.setAttribute ("id", "b2_text");
        this.b3 = new GenericHtmlControl ("b");
        this.b3.setId ("b3");
        _auto_genericHtmlControl4.addControl (this.b3);
        this.directControls.add ("b3", this.b3);
        this.b3.setRunAtServer (true);
        this.b3.setAttribute ("id", "b3");
        // Panel that receives the 'cuause.text' label; its id is also the target of the '#message'
        // style rule.
        this.message = new Panel ();
        this.message.setId ("message");
        _auto_genericHtmlControl4.addControl (this.message);
        this.directControls.add ("message", this.message);
        this.message.setAttribute ("id", "message");
        GenericHtmlControl _auto_genericHtmlControl8 = new GenericHtmlControl ("p");
        _auto_genericHtmlControl8.setId ("_auto_genericHtmlControl8");
        _auto_genericHtmlControl4.addControl (_auto_genericHtmlControl8);
        GenericHtmlControl _auto_genericHtmlControl9 = new GenericHtmlControl ("b");
        _auto_genericHtmlControl9.setId ("_auto_genericHtmlControl9");
        _auto_genericHtmlControl8.addControl (_auto_genericHtmlControl9);
        // Toggle link whose onclick calls the script in the head; its initial text '[+]' matches
        // the hidden starting state of stack_info.
        GenericHtmlControl handler = new GenericHtmlControl ("a");
        handler.setId ("handler");
        _auto_genericHtmlControl9.addControl (handler);
        this.directControls.add ("handler", handler);
        handler.setAttribute ("href", "#");
        handler.setAttribute ("class", "handler");
        handler.setAttribute ("onclick", "ShowOrCloseStack ()");
        handler.setAttribute ("id", "handler");
        handler.addControl (new Literal ("[+]"));
        // track receives the 'stack.title' label shown next to the toggle link.
        this.track = new Label ();
        this.track.setId ("track");
        _auto_genericHtmlControl9.addControl (this.track);
        this.directControls.add ("track", this.track);
        this.track.setAttribute ("id", "track");
        GenericHtmlControl stack_info = new GenericHtmlControl ("div");
        stack_info.setId ("stack_info");
        _auto_genericHtmlControl4.addControl (stack_info);
        this.directControls.add ("stack_info", stack_info);
        // Starts hidden, matching the '[+]' link text; the script checks for exactly 'none' to
        // decide which way to switch.
        stack_info.setAttribute ("style", "display:none");
        stack_info.setAttribute ("id", "stack_info");
        // A pre block keeps the stack trace's line breaks and indentation when rendered.
        this.stack_detail = new GenericHtmlControl ("pre");
        this.stack_detail.setId ("stack_detail");
        stack_info.addControl (this.stack_detail);
        this.directControls.add ("stack_detail", this.stack_detail);
        this.stack_detail.setRunAtServer (true);
        this.stack_detail.setAttribute ("id", "stack_detail");
        GenericHtmlControl _auto_genericHtmlControl10 = new GenericHtmlControl ("hr");
        _auto_genericHtmlControl10.setId ("_auto_genericHtmlControl10");
        _auto_genericHtmlControl4.addControl (_auto_genericHtmlControl10);
        _auto_genericHtmlControl10.setAttribute ("color", "silver");
        _auto_genericHtmlControl10.setAttribute ("width", "100%");
        _auto_genericHtmlControl10.setAttribute ("size", "1");
        this.b4 = new GenericHtmlControl ("b");
        this.b4.setId ("b4");
        _auto_genericHtmlControl4.addControl (this.b4);
        this.directControls.add ("b4", this.b4);
        this.b4.setRunAtServer (true);
        this.b4.setAttribute ("id", "b4");
        // Fixed text between the b4 label and the version Label.
        _auto_genericHtmlControl4.addControl (new Literal (": Jasmine "));
        this.version = new Label ();
        this.version.setId ("version");
        _auto_genericHtmlControl4.addControl (this.version);
        this.directControls.add ("version", this.version);
        this.version.setAttribute ("id", "version");
    }

    @Override
    public String getUniqueId () {
        // A fixed id, so every DefaultErrorPage reports the same value whatever Throwable it
        // shows.
        return "jasmine.autogen.error_jasmine";
    }
}
