/*
 * Renders a button as an input tag whose text is carried in its value attribute, and hands click
 * listeners to a ClickableDelegate. When runAtServer is set, init and onPrerender register the
 * EventHandlers.js client script block. onPrerender also rebuilds onclick so that the user's
 * handler runs first, the form's onsubmit acts as a condition, and the __client_stub call comes
 * last. Before rendering, the value is passed through I18nUtil.eval when the application has a
 * "jasmine.i18n.resource.manager" attribute, and is then always passed through escapeI18n.
 */
package org.telteria.jasmine2.web.controls;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IClickable;
import org.telteria.jasmine2.events.ClickableDelegate;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IClickListener;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.util.StringUtil;

public class Button extends WebControl implements IClickable {
    private String text;
    private ClickableDelegate delegate = new ClickableDelegate ();

    @Override
    public void init () {
        htmlTagName = "input";
        super.init ();

        // An explicit type such as submit or reset is kept; only a missing type falls back to
        // button.
        if (!isContainsAttribute ("type"))
            setAttribute ("type", "button");

        if (runAtServer) {
            page.registerClientScriptBlock (InternalJS.class,
                "org/telteria/jasmine2/resource/scripts/EventHandlers.js");
        }
    }

    public String getText () {
        return text;
    }

    public void setText (String text) {
        this.text = text;
        // Also written to the value attribute, which is what onPrerender localizes; getText keeps
        // returning the raw string.
        attrs.setProperty ("value", text);
    }

    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        if (runAtServer) {
            page.registerClientScriptBlock (InternalJS.class,
                    "org/telteria/jasmine2/resource/scripts/EventHandlers.js");
            String onclick = getAttribute ("onclick");
            if (onclick != null) {
                onclick = onclick.replaceAll ("\"", "\\\"").replaceAll ("'", "\\'");
            }

            String onsubmit = null;
            IWebContainer form = page.getForm ();
            if (form != null) {
                onsubmit = form.getAttribute ("onsubmit");
                if (onsubmit != null) {
                    onsubmit = onsubmit.replaceAll ("\"", "\\\"").replaceAll ("'", "\\'");
                }
            }

            // user onclick first, then the form's onsubmit as a guard, then the server stub
            StringBuilder expression = new StringBuilder ();
            // Skipping an onclick that already equals the stub keeps the stub from appearing twice
            // in the composed expression.
            if (onclick != null && !"__client_stub (this, 'click', null)".equals (onclick)) {
                expression.append (onclick);
            }

            // With onclick "check()" and onsubmit "validate()", the result is "check();if
            // (validate())__client_stub (this, 'click', null)"; with neither, it is just the stub.
            if (expression.length () > 0) expression.append (';');
            if (onsubmit != null) {
                expression.append ("if (").append (onsubmit).append (")");
            }
            expression.append ("__client_stub (this, 'click', null)");

            attrs.setProperty ("onclick", expression.toString ());
        }

        String text = getAttribute ("value");
        if (!StringUtil.isEmpty (text)) {
            if (context.getApplication ().getAttribute ("jasmine.i18n.resource.manager") != null) {
                text = I18nUtil.eval (text, this);
            }
            text = I18nUtil.escapeI18n (text);
        }
        // An empty value skips localization but is still written back; only a missing value leaves
        // the attribute untouched.
        if (text != null) {
            setAttribute ("value", text);
        }
    }

    /*---------------------------  delegate  --------------------------------*/
    public void addClickListener (IClickListener listener) {
        // All four listener methods forward to the single delegate created with the button.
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
    /*---------------------------  delegate  --------------------------------*/
}
