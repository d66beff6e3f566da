/*
 * Walks a container's child controls depth-first, passing the posted values to every child that
 * handles postback and recursing into nested containers. After its children are done, each
 * container is marked as postbacked, so a later call for the same container does nothing.
 */
package org.telteria.jasmine2.events;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.util.WebControlCollection;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.util.NameValueCollection;

public class PostbackDelegate implements IPostbackHandler {

    public PostbackDelegate (IWebContainer container) {
        this.container = container;
    }

    /**
     * The flag makes this run once per container; a nested container already marked is skipped
     * together with its whole subtree.
     */
    private void postbackData (IWebContainer container, NameValueCollection props) {
        if (container.isDataPostbacked ()) return;

        WebControlCollection coll = (WebControlCollection) container.getChildControls ();

        for (int i = 0; i < coll.count (); i++){
            IWebControl control = coll.getControl (i);

            // A control that is both a handler and a container receives the values before its own
            // children do.
            if (control instanceof IPostbackHandler) {
                logger.debug ("postback data for control: " + control.getId () + "::" + control.getClass ().getName ());
                ((IPostbackHandler)control).postbackData (props);
            }

            if (control instanceof IWebContainer)
                postbackData ((IWebContainer) control, props);
        }

        container.setDataPostbacked (true);
    }

    public void postbackData (NameValueCollection props) {
        postbackData (container, props);
    }

    private IWebContainer         container;
    private static final Logger logger = Logger.getLogger (PostbackDelegate.class);
}
