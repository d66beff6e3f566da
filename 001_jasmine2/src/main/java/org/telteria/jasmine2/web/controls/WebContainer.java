/*
 * Holds child controls in an ordered collection keyed by id and drives each lifecycle step over
 * them. Init, pre-render, data binding, rendering and disposal walk the children in index order,
 * and render places their output between this control's own opening and closing output. Children
 * added after init are initialized at once, so late additions do not miss that step. User controls
 * are treated apart: they keep their own page and are skipped during data binding.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.ServletContext;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IBindable;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IDataBindListener;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.util.WebControlCollection;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.util.ICollection;
import org.telteria.util.StringUtil;

public class WebContainer extends WebControl implements IWebContainer {
    protected WebControlCollection childControls = new WebControlCollection ();
    protected boolean childControlCreated = false;

    @Override
    public void init () {
        // Takes the HTTP context and page from the current request when they were not set, so the
        // page can be given to children before they are initialized.
        if (context == null) context = HttpContext.current ();
        if (page == null) page = context.getPage ();
        for (int i = 0; i < childControls.count (); i ++) {
            IWebControl control = childControls.getControl (i);
            // User controls keep their own page; every other child is attached to this container's
            // page before its init.
            if (!(control instanceof UserControl)) {
                control.setPage (page);
            }
            control.init ();
            // The context is handed to the child only after its init has run.
            if (control instanceof WebControl) {
                ((WebControl) control).setHttpContext (context);
            }
        }
        // The container's own init runs only after all children are initialized.
        super.init ();
    }

    @Override
    public void firePreRenderEvents () throws EventException {
        // The container fires its own pre-render events before those of its children.
        super.firePreRenderEvents ();
        for (int i = 0; i < childControls.count (); i ++) {
            IWebControl c = childControls.getControl (i);
            if (c instanceof WebControl) {
                ((WebControl) c).firePreRenderEvents ();
            }
        }
    }

    @Override
    public void fireDataBindEvents () throws EventException {
        // The container's own data-bind listeners run first, outside the try block, so their
        // exceptions are not wrapped; any failure while binding children is wrapped in an
        // EventException.
        IDataBindListener ssl[] = getDataBindEvents ();
        for (IDataBindListener l : ssl) {
            l.onDataBind (this);
        }

        try {
            for (int i = 0; i < childControls.count (); i ++) {
                IWebControl c = childControls.getControl (i);
                if (c instanceof UserControl) continue;

                if (c instanceof WebControl) {
                    ((WebControl) c).dataBind ();
                } else if (c instanceof IBindable) {
                    ((IBindable) c).dataBind ();
                }
            }
        } catch (Throwable t) {
            throw new EventException (t);
        }
    }

    @Override
    public void render (PrintWriter writer) throws IOException, EventException {
        // An invisible container writes neither its tags nor any child.
        if (!visible) return;

        // Children are written between the output of the inherited render and the end tag.
        super.render (writer);

        for (int i = 0; i < childControls.count (); i ++) {
            IWebControl control = childControls.getControl (i);
            control.render (writer);
        }

        endTag (writer);
    }

    @Override
    public void dispose () throws Throwable {
        for (int i = 0; i < childControls.count (); i ++) {
            IWebControl control = childControls.getControl (i);
            control.dispose ();
        }
        // Clearing happens only after every child has been disposed; an exception from a child
        // stops the loop before this line.
        childControls.clear ();
    }

    /**
     * Walks up the parent chain and throws if the control being added is one of this container's
     * ancestors, for example adding a container's own parent to it; each ancestor above the direct
     * parent is cast to WebContainer.
     */
    protected void checkControl (IWebControl control) {
        if (parent != null) {
            if (parent == control) {
                throw new IllegalStateException ("Can't add control cxxxxxxx");
            }
            if (parent.getParent () != null) ((WebContainer) parent).checkControl (control);
        }
    }

    public void addControl (IWebControl control) {
        checkControl (control);
        String id = control.getId ();
        // A control without an id gets a generated "_auto_control_" id, which later makes beginTag
        // omit the id attribute and UserControl use an empty prefix.
        if (id == null) {
            id = "_auto_control_" + StringConverter.generateUUID ();
            control.setId (id);
        }

        childControls.add (id, control);

        if (!(control instanceof UserControl) && control.getPage () != page) {
            control.setPage (page);
        }
        control.setParent (this);
        if (isInited ()) {
            control.init ();
        }
    }

    public IWebControl getControl (String name) {
        return childControls.getControl (name);
    }

    public IWebControl getControl (int index) {
        return childControls.getControl (index);
    }

    public ICollection getChildControls () {
        return childControls;
    }

    public boolean isChildControlsCreated () {
        return childControlCreated;
    }

    /**
     * Asks each nested container that has not yet created its children to do so, then marks this
     * container done; it adds no controls itself.
     */
    public void createChildControls () {
        for (int i = 0; i < childControls.count (); i ++) {
            IWebControl c = childControls.getControl (i);
            if (c instanceof IWebContainer) {
                IWebContainer wc = (IWebContainer) c;
                if (!wc.isChildControlsCreated ()) {
                    ((IWebContainer) c).createChildControls ();
                }
            }
        }
        childControlCreated = true;
    }

    @Override
    @SuppressWarnings ("unchecked")
    protected void beginTag (PrintWriter writer) throws IOException {
        // Nothing is written when the tag name is null or blank; endTag checks the same condition,
        // so the tags stay balanced.
        if (htmlTagName != null && htmlTagName.trim ().length () != 0) {
            writer.print ("<" + htmlTagName);
            String id;
            // A stored "id" attribute is dropped in favour of the client id; if that is empty or
            // generated, the "clientid" attribute is used instead, and no id is written when both
            // fail.
            if (attrs.containsKey ("id"))
                attrs.remove ("id");
            id = getClientId ();
            if (StringConverter.isEmpty (id) || id.startsWith ("_auto_")) {
                id = getAttribute ("clientid");
            }
            // Removing clientid keeps it from being written again as an ordinary attribute.
            attrs.remove ("clientid");
            if (!StringConverter.isEmpty (id) && !id.startsWith ("_auto_"))
                writer.printf (" id=\"%s\"", id);
            String value;
            // Falls back to the current request's context and page when rendering happens before
            // init set them.
            if (context == null) {
                context = HttpContext.current ();
                page = context.getPage ();
            }

            ServletContext application = context.getApplication ();
            // Non-empty attribute values go through I18nUtil.eval only when an i18n resource
            // manager is registered in the servlet context; escapeI18n is applied to them either
            // way.
            boolean i18n = application.getAttribute ("jasmine.i18n.resource.manager") != null;

            for (Iterator iter = attrs.keySet ().iterator (); iter.hasNext ();) {
                String attrName = (String) iter.next ();
                if (isIgnoredAttribute (attrName)) continue;
                value = attrs.getProperty (attrName);
                if (!StringUtil.isEmpty (value)) {
                    if (i18n) {
                        value = I18nUtil.eval (value, this);
                    }
                    value = I18nUtil.escapeI18n (value);
                }
                writer.printf (" %s=\"%s\"", attrName, value);
            }

            StringBuffer buffer = new StringBuffer ();
            // Styles are joined into one style attribute; for example, color red and width 10px
            // give style="color:red;width:10px".
            for (Iterator iter = getStyleNames (); iter.hasNext ();) {
                String name = (String) iter.next ();
                value = getStyle (name);
                if (buffer.length () > 0) {
                    buffer.append (';');
                }
                buffer.append (name).append (':').append (value);
            }
            if (buffer.length () > 0) {
                writer.printf (" style=\"%s\"", buffer);
            }
            writer.print (">");
        }
    }

    protected void endTag (PrintWriter writer) {
        if (htmlTagName != null && htmlTagName.trim ().length () != 0)
            writer.printf ("</%s>%n", htmlTagName);
    }
}
