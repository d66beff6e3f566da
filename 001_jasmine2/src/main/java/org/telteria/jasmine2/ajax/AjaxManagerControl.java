/*
 * Registers the callable method names of a named server class with the page before rendering, and
 * writes no markup itself. In onPrerender, an explicit methodList is used as given. An empty
 * methodList or "*" instead gathers each public method marked AjaxMethod on the class AjaxManager
 * holds for the control's name. Registration then goes through AjaxManager.registerAjaxService at
 * most once per name in the same HttpContext.
 */
package org.telteria.jasmine2.ajax;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import org.telteria.jasmine2.annotation.AjaxMethod;
import org.telteria.jasmine2.engine.AjaxManager;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.WebControl;
import org.telteria.util.StringUtil;

public class AjaxManagerControl extends WebControl {
    private String methodList;

    public AjaxManagerControl () {
        viewStateEnabled = false;
        autoPostback = false;
    }

    public String getMethodList () {
        return methodList;
    }

    public void setMethodList (String methodList) {
        this.methodList = methodList;
    }

    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        if (StringUtil.isEmpty (name))
            throw new IllegalStateException ("ajax name must set!");

        // The context attribute keyed by name marks the service as registered, so a later control
        // with the same name in that context does nothing.
        if (context.getAttribute (name) != null) return;

        StringBuilder builder = new StringBuilder ();

        if (StringUtil.isEmpty (methodList) || "*".equals (methodList.trim ())) {
            Class c = AjaxManager.get (name);
            // An unknown name returns before the attribute is set, so a later control with that
            // name tries again.
            if (c == null) return;

            Method[] ms = c.getMethods ();
            // getMethods includes inherited public methods in no set order, so a list such as
            // "load,save" may come out in either order.
            for (Method m : ms) {
                if (m.isAnnotationPresent (AjaxMethod.class)) {
                    if (builder.length () > 0) builder.append (',');
                    builder.append (m.getName ());
                }
            }
        } else builder.append (methodList);
        AjaxManager.registerAjaxService (page, name, builder.toString ());
        context.setAttribute (name, true);
    }

    @Override
    public void render (PrintWriter writer) throws IOException, EventException {
    }
}
