/*
 * A text input control that renders as a single-line input or, when multiline, as a textarea whose
 * body holds the text. Its text is resolved lazily: first the field, then the "text" attribute,
 * then the value that loadViewState restored into oldAttributes. Postback data and data binding
 * both go through setText, which also records the text in view state when that is enabled. For
 * single-line boxes, onPrerender copies the text into the value attribute so the inherited tag
 * rendering emits it; multiline boxes write the escaped text between their own tags instead.
 * Change and validation listeners live in two delegates that this class only forwards to.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IChangable;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.engine.IValidatable;
import org.telteria.jasmine2.events.ChangableDelegate;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IChangeListener;
import org.telteria.jasmine2.events.IValidateListener;
import org.telteria.jasmine2.events.ValidatableDelegate;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.peony.DataBinder;
import org.telteria.util.NameValueCollection;

public class TextBox extends WebControl implements IPostbackHandler, IValidatable, IChangable {
    private String text;
    private boolean multiline = false;
    private ValidatableDelegate validateDelegate = new ValidatableDelegate ();
    private ChangableDelegate changeDelegate = new ChangableDelegate ();

    public TextBox () {
    }

    @Override
    public void setAttribute (String attrName, String attrValue) {
        // Both names set the text, so markup may use either; for example, value="abc" makes
        // getText return "abc" instead of storing a plain attribute.
        if ("value".equalsIgnoreCase (attrName) || "text".equalsIgnoreCase (attrName)) {
            setText (attrValue);
        } else {
            super.setAttribute (attrName, attrValue);
        }
    }

    @Override
    public void init () {
        super.init ();
        // The tag name is fixed here from the multiline flag, so setMultiline must be called
        // before init for the tag to follow it.
        if (multiline) {
            htmlTagName = "textarea";
        } else {
            htmlTagName = "input";
        }
        // With auto postback on a server-side box, the handler script is registered with the page
        // and onchange calls its client stub.
        if (runAtServer && autoPostback) {
            page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/EventHandlers.js");
            attrs.setProperty ("onchange", "__client_stub (this, 'change', 'text')");
        }
        // The form field is named after the control's id.
        attrs.setProperty ("name", id);
    }

    public String getText () {
        // The cached text wins; otherwise the "text" attribute is tried, then the view-state value
        // in oldAttributes, and whichever is found is cached, including null, which makes the next
        // call search again.
        if (text != null) {
            return text;
        }

        text = attrs.getProperty ("text");
        if (text != null) return text;
        return text = (String) oldAttributes.get ("text");
    }

    public void setText (String text) {
        this.text = text;
        // Storing the text in view state lets loadViewState bring it back on the next request.
        if (viewStateEnabled) stateManager.put ("text", text);
    }

    public boolean isMultiline () {
        return multiline;
    }

    public void setMultiline (boolean multiline) {
        this.multiline = multiline;
    }

    public void postbackData (NameValueCollection props) {
        // A field missing from the post leaves the text unchanged, but an empty submitted string
        // still replaces it.
        String value = props.getValue (getName ());
        if (value != null) {
            setText (value);
        }
    }

    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        // Only single-line inputs carry their text in the value attribute; render writes textarea
        // content as the tag body.
        if (!multiline) {
            String text = getText ();
            if (text != null) attrs.setProperty ("value", text);
        } // else ignore it
    }

    public void render (PrintWriter writer) throws IOException, EventException {
        if (!visible) return;
        super.render (writer);
        if (multiline) {
            // the text may have come back only in the view state
            writer.print (getText () == null ? "" : escapeHtml (getText ()));
            writer.println ("</" + htmlTagName + ">");
        }
    }

    @Override
    protected void beginTag (PrintWriter writer) throws IOException {
        if (!multiline) {
            super.beginTag (writer);
        } else {
            // The textarea's opening tag is written here so the text can follow it directly before
            // render closes it; ignored attributes are skipped and values are HTML-escaped.
            writer.print ("<" + htmlTagName + " id='" + getClientId () + "'");
            Iterator iter = attrs.keySet ().iterator ();
            while (iter.hasNext ()) {
                String attrName = (String) iter.next ();
                if (isIgnoredAttribute (attrName)) continue;
                String value = attrs.getProperty (attrName);
                writer.print (" " + attrName + "=\"" + escapeHtml (value) + "\"");
            }
            writer.print (">");
        }
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;; a null argument throws NullPointerException at s.length().
     */
    private static String escapeHtml (String s) {
        StringBuilder sb = new StringBuilder (s.length ());
        for (int i = 0; i < s.length (); i ++) {
            char c = s.charAt (i);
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

    @SuppressWarnings ("unchecked")
    public void onDataBind (Object sender) throws EventException {
        super.onDataBind (sender);
        // Binding runs when either a data source or a value field is set, and a non-null result
        // becomes the text through setText.
        if (dataSource != null || valueField != null) {
            Object value = DataBinder.eval (dataSource, valueField);
            if (value != null) setText (value.toString ());
        }
    }

    /**
     * Restored text goes into oldAttributes, not the text field, so getText falls back to it only
     * when there is neither a set text nor a "text" attribute.
     */
    protected void loadViewState (Object savedState) throws IOException {
        stateManager.loadViewState (savedState);
        String text = (String) stateManager.get ("text");
        if (text != null) {
            oldAttributes.put ("text", text);
        }
    }

    /**
     * These listener methods only forward to changeDelegate and validateDelegate, which hold the
     * registrations.
     */
    public void addChangeListener (IChangeListener listener) {
        changeDelegate.addChangeListener (listener);
    }

    public void removeChangeListener (IChangeListener listener) {
        changeDelegate.removeChangeListener (listener);
    }

    public void fireChange (IWebControl sender, String attrName, Object oldValue, Object newValue) throws EventException {
        changeDelegate.fireChange (sender, attrName, oldValue, newValue);
    }

    public IChangeListener[] getChangeListeners () {
        return changeDelegate.getChangeListeners ();
    }

    public void addValidateListener (IValidateListener listener) {
        validateDelegate.addValidateListener (listener);
    }

    public void removeValidateListener (IValidateListener listener) {
        validateDelegate.removeValidateListener (listener);
    }

    public IValidateListener[] getValidateListners () {
        return validateDelegate.getValidateListners ();
    }

    public boolean fireValidateListeners (IWebControl sender) {
        return validateDelegate.fireValidateListeners (sender);
    }
}
