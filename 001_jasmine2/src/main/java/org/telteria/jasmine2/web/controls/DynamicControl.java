package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.util.StringUtil;

/**
 * Subclasses implement <code>buildContent</code>. If it returns <code>null</code>, nothing is
 * rendered; otherwise the content is printed as is. A <code>CharSequence</code> result is run
 * through i18n evaluation and escaping before rendering.
 */
public abstract class DynamicControl extends WebControl {
    private Object content;

    private static final Logger logger = Logger.getLogger (DynamicControl.class);

    /**
     * Builds the content to render. Called from <code>onDataBind</code>.
     *
     * @return the content, or <code>null</code> to render nothing
     * @throws Throwable if the content cannot be built
     */
    protected abstract Object buildContent () throws Throwable;

    protected DynamicControl () {
        // A generated unique id, so every instance gets a distinct key even when no id is set.
        id = "DynamicControl_" + StringConverter.generateUUID ();
    }

    public void onDataBind (Object sender) throws EventException {
        try {
            content = buildContent ();
        } catch (Throwable t) {
            logger.fatal (t.getMessage (), t);
            throw new EventException (t);
        }
    }

    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        // Content that is not a CharSequence skips i18n processing and is printed through its
        // toString.
        if ( !(content instanceof CharSequence) )
            return;
        String result = content.toString ();

        if (!StringUtil.isEmpty (result)) {
            ServletContext application = context.getApplication ();
            // i18n evaluation runs only when a resource manager is registered; escaping runs in
            // either case.
            if (application.getAttribute ("jasmine.i18n.resource.manager") != null)
                result = I18nUtil.eval (result, this);
            content = I18nUtil.escapeI18n (result);
        }
    }

    public void render (PrintWriter writer) throws IOException, EventException {
        // Null from buildContent means nothing is written at all.
        if (content == null) return;

        writer.print (content);
    }
}
