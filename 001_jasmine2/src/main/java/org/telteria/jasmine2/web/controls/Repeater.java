/*
 * Repeats its own child controls once per item of a bound data source. onDataBind turns dataSource
 * into a list and installs a fresh DataContainer as page.container, saving any outer one on
 * page.stack. createChildControls then treats the original children as a template and replaces
 * them with per-item copies. Each item's index and object are stored on the container so page.eval
 * sees the current row, and every copy's dynamic attributes are evaluated into plain attributes. A
 * nested Repeater is copied, bound, and its generated children are spliced into the parent. The
 * repeater writes no tags of its own.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.engine.IBindable;
import org.telteria.jasmine2.engine.IDataContainer;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.util.DataContainer;
import org.telteria.jasmine2.util.WebControlCollection;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.peony.DataBinder;

public class Repeater extends WebContainer implements IDataContainer {
    /**
     * The items being repeated. When viewStateEnabled is true it is saved in state and restored by
     * loadViewState.
     */
    private List data;
    private static final Logger logger = Logger.getLogger (Repeater.class);

    public Repeater () {
        viewStateEnabled = false;
    }
    
    @Override
    public void onDataBind (Object sender) throws EventException {
        // Without a dataSource, data keeps whatever it already held, for example a list restored
        // from view state.
        if (dataSource != null) {
            data = DataBinder.parseDataSource (dataSource, dataMember);
        }

        // create a new data container, it'll mask up the outside data container.
        DataContainer container = new DataContainer ();
        // The outer container is linked as parent and pushed on page.stack, so nested repeaters
        // can reach it and it can be put back afterwards.
        if (page.container != null) {
            // tie them together
            container.parent = page.container;
            page.stack.push (page.container);
        }

        // Must be set before createChildControls, because bindControl reads page.container for the
        // item index and evaluation.
        page.container = container;
        createChildControls ();
        if (viewStateEnabled) {
            stateManager.put ("data",   data);
        }

        // restore the outer data container
        if (!page.stack.isEmpty ()) {
            page.container = page.stack.pop ();
        } else {
            page.container = null;
        }
    }

    @Override
    public void createChildControls () {
        // The children as they stand are kept as the template, keyed by id, and the live list is
        // cleared to receive the copies.
        WebControlCollection backup = new WebControlCollection ();
        for (int i = 0; i < childControls.size (); i ++) {
            IWebControl control = childControls.getControl (i);
            backup.add (control.getId (), control);
        }

        childControls.clear ();

        if (data != null) {
            for (int k = 0; k < data.size (); k ++) {
                // The item and its index are published before each template pass, so every
                // expression sees the row being repeated.
                page.container.dataItem = data.get (k);
                page.container.dataIndex = k;

                for (int i = 0; i < backup.count (); i ++) {
                    try {
                        bindControl (this, backup.getControl (i));
                    } catch (Throwable t) {
                        logger.warn (t.getMessage (), t);
                        // Any binding failure is logged and rethrown, which stops the whole
                        // repeat.
                        throw new RuntimeException (t);
                    }
                }
            }
        }

        childControlCreated = true;
    }

    @Override
    public IWebControl copy () {
        // The copy gets a fixed id and subscribes itself to its own data-bind and prerender
        // events. It receives this repeater's attributes and dynamic attributes, and the same
        // child control objects rather than clones.
        Repeater repeater = new Repeater ();
        repeater.setId ("__copied_repeater");
        repeater.addDataBindEvent (repeater);
        repeater.addPreRenderEvent (repeater);

        repeater.page = this.page;

        Iterator attrNames = getAttributeNames ();
        while (attrNames.hasNext ()) {
            String attrName = (String) attrNames.next ();
            String value = getAttribute (attrName);
            repeater.setAttribute (attrName, value);
        }

        Iterator dynamicAttrNames = getDynamicAttributeNames ();
        while (dynamicAttrNames.hasNext ()) {
            String attrName = (String) dynamicAttrNames.next ();
            String expression = getDynamicAttribute (attrName);
            repeater.setDynamicAttribute (attrName, expression);
        }

        WebControlCollection wcc = (WebControlCollection) getChildControls ();
        for (int i = 0; i < wcc.count (); i ++) {
            IWebControl iwc = wcc.getControl (i);
            iwc.setPage (page);
            repeater.addControl (iwc);
        }

        return repeater;
    }

    private void bindControl (IWebContainer parent, IWebControl control) throws Throwable {
        IWebControl copy = null;
        // A nested repeater is bound against the current item. Its generated children are moved
        // into the parent, and copy stays null, so no attribute evaluation happens here.
        if (control instanceof Repeater) {
            Repeater repeater = (Repeater) control.copy ();
            repeater.dataBind ();

            for (int w = 0; w < repeater.getChildControls ().count (); w ++) {
                IWebControl c = (IWebControl) repeater.getChildControls ().get (w);
                parent.addControl (c);
            }
        } else if (control instanceof IWebContainer) {
            IWebContainer container = (IWebContainer) control,
                          ret = (IWebContainer) container.copy ();
            WebControlCollection child = (WebControlCollection) container.getChildControls ();
            for (int i = 0; i < child.count (); i ++) {
                bindControl (ret, child.getControl (i));
            }
            copy = ret;
        } else if (control instanceof IBindable) {
            control = control.copy ();
            control.setClientId (control.getId() + "_" + page.container.dataIndex);
            ((IBindable)control).dataBind ();
            StringWriter sw = new StringWriter ();
            control.render (new PrintWriter (sw));
            copy = new Literal (sw.getBuffer ());
        } else {
            // Other controls are copied with an index-suffixed id, so repeated copies get distinct
            // ids.
            copy = control.copy ();
            copy.setId (control.getId() + "_" + page.container.dataIndex);
        }

        if (copy != null) {
            parent.addControl (copy);
            Iterator iter = copy.getDynamicAttributeNames ();
            while (iter.hasNext ()) {
                String attrName = (String) iter.next ();
                // The datasource attribute is skipped. Every other expression's result is stored
                // as text, and a null result becomes the string "null".
                if (attrName.equalsIgnoreCase ("datasource")) continue;
                String expression = copy.getDynamicAttribute (attrName);

                Object value = page.eval (expression);
                copy.setAttribute (attrName, String.valueOf (value));
            }
        }
    }

    @Override
    protected void loadViewState (Object savedState) throws IOException {
        stateManager.loadViewState (savedState);
        data   = (List) stateManager.get ("data");
    }

    @Override
    protected void beginTag (PrintWriter writer) throws IOException {
        // ignore this
    }

    @Override
    protected void endTag (PrintWriter writer) {
        // ignore this
    }
}
