/*
 * Renders one checkbox input, followed by a label when it has text, and tracks its checked flag,
 * value and text. postbackData sets checked by comparing the posted parameter with this box's
 * value. onDataBind checks the box against a data source field and saves the value and text to
 * view state, and loadViewState restores them. In onPrerender the text is localized and escaped.
 * render then writes the input tag by hand with its own type, name, id and disabled and checked
 * flags, followed by the remaining attributes.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IClickable;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.events.ClickableDelegate;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IClickListener;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.util.DataBinder;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.util.NameValueCollection;
import org.telteria.util.StringUtil;

public class CheckBox extends WebControl implements IPostbackHandler, IClickable {
    private String text;
    private String value;
    private String textField;
    private boolean checked = false;
    /**
     * Protected so a subclass can change the type that render writes.
     */
    protected String type = "checkbox";

    private ClickableDelegate delegate = new ClickableDelegate ();

    public CheckBox () {
    }

    @Override
    public void init () {
        super.init ();

        htmlTagName = "input";
        // The onchange stub is added only when both runAtServer and autoPostback are set.
        if (runAtServer && autoPostback) {
            page.registerClientScriptBlock (InternalJS.class,
                    "org/telteria/jasmine2/resource/scripts/EventHandlers.js");
            attrs.setProperty ("onchange", "__client_stub (this, 'click', null)");
        }

    }

    public String getText () {
        return text;
    }

    public void setText (String text) {
        this.text = text;
    }

    public String getValue () {
        return value;
    }

    public void setValue (String value) {
        this.value = value;
    }

    public boolean isChecked () {
        return checked;
    }

    public void setChecked (boolean checked) {
        this.checked = checked;
    }

    public String getTextField () {
        return textField;
    }

    public void setTextField (String textField) {
        this.textField = textField;
    }

    @Override
    public void setAttribute (String attrName, String attrValue) {
        // "text" and "value" go into fields and never reach attrs; render writes the value back
        // itself.
        if ("text".equalsIgnoreCase (attrName))
            text = attrValue;
        else if ("value".equalsIgnoreCase (attrName))
            value = attrValue;
        else super.setAttribute (attrName, attrValue);
    }

    /*--------------------------------- delegate ---------------------------------*/
    public void addClickListener (IClickListener listener) {
        delegate.addClickListener (listener);
    }

    public void removeClickListener (IClickListener listener) {
        delegate.removeClickListener (listener);
    }

    public void fireControlClicked (IWebControl sender) throws EventException {
        delegate.fireControlClicked (sender);
    }

    public IClickListener[] getClickListeners () {
        return delegate.getClickListeners ();
    }
    /*--------------------------------- delegate ---------------------------------*/

    public void postbackData (NameValueCollection props) {
        // Only on a postback: a posted "yes" with value "yes" checks the box, and a missing
        // parameter unchecks it.
        if (page.isPostback ()) {
            String value = props.getValue (getName ());
            checked = value != null && value.equals (this.value);
        }
    }

    @Override
    protected void loadViewState (Object savedState) throws IOException {
        super.loadViewState (savedState);
        Object value = stateManager.get ("value");
        if (value != null)
            this.value = value.toString ();

        Object text = stateManager.get ("text");
        if (text != null)
            this.text = text.toString ();
    }

    @Override
    public void onDataBind (Object sender) throws EventException {
        super.onDataBind (sender);

        // Both a data source and a value field are required; the text field is optional.
        if (dataSource == null || valueField == null) return;

        Object value = DataBinder.getValue (dataSource, valueField);
        // When StringConverter.equals finds the bound value equal to this value, the box is
        // checked; otherwise the bound value becomes the new value and any checked attribute is
        // removed.
        checked = StringConverter.equals (value, this.value);
        if (!checked) {
            this.value = StringConverter.contvertToString (value);
            if (attrs.containsKey ("checked")) {
                attrs.remove ("checked");
            }
        }
        if (textField != null) {
            value = DataBinder.getValue (dataSource, textField);
            if (value != null)
                setText (value.toString ());
        }

        // Saved whether or not view state is enabled, so loadViewState can restore them on the
        // next request.
        stateManager.put ("value", this.value);
        stateManager.put ("text", text);
    }

    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        super.onPrerender (sender, context);

        // Localization needs the "jasmine.i18n.resource.manager" application attribute; escapeI18n
        // is applied either way, and render still HTML-escapes the text afterwards.
        if (!StringUtil.isEmpty (text)) {
            if (context.getApplication ().getAttribute ("jasmine.i18n.resource.manager") != null) {
                text = I18nUtil.eval (text, this);
            }

            text = I18nUtil.escapeI18n (text);
        }
    }

    @Override
    public void render (PrintWriter writer) throws IOException, EventException {
        // render writes type from the field, so any type attribute is dropped to avoid writing it
        // twice.
        if (attrs.containsKey ("type")) {
            attrs.remove ("type");
        }

        // Only the exact string "false" (any case) is removed; other values stay and are rendered,
        // whatever the checked flag says.
        if (attrs.containsKey ("checked")) {
            String s = attrs.getProperty ("checked");
            if ("false".equalsIgnoreCase (s)) {
                attrs.remove ("checked");
            }
        }

        String clientId = getClientId ();
        // Without a name, the client id is used as the field name.
        String componentName = name == null ? clientId : name;

        if (!StringConverter.isEmpty (value)) {
            attrs.setProperty ("value", value);
        }
        writer.write ("<input type=\"" + type + "\" name=\"" + componentName + "\"");
        // The id is forced to the client id so the label's for attribute matches it.
        attrs.setProperty ("id", clientId);
        if (!editable)
            writer.write (" disabled");
        // disabled is written before the remaining attributes and checked after them.
        super.renderAttributes (writer);
        if (checked)
            writer.write (" checked");

        writer.write("/>");
        if (!StringConverter.isEmpty (text)) {
            writer.write (" <label for=\"" + clientId + "\">");
            writer.write (escapeHtml (text));
            writer.println ("</label>");
        }
    }

    private static String escapeHtml (String s) {
        // a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; a single quote becomes &#39;.
        StringBuilder sb = new StringBuilder (s.length ());
        for (int i = 0; i < s.length (); i ++) {
            char c = s.charAt (i);
            switch (c) {
                case '<': sb.append ("&lt;"); break;
                case '>': sb.append ("&gt;"); break;
                case '&': sb.append ("&amp;"); break;
                case '"': sb.append ("&quot;"); break;
                case '\'': sb.append ("&#39;"); break;
                default: sb.append (c);
            }
        }
        return sb.toString ();
    }

    /**
     * These package-private accessors return the live maps, so changes made by callers affect what
     * render writes.
     */
    Properties getAttributes () {
        return attrs;
    }

    Map <String,String> getStyles () {
        return style;
    }

    Map getOldAttributes () {
        return oldAttributes;
    }

    Map getDynamicAttributes () {
        return dynamicAttributes;
    }
}
