/*
 * Keeps a control's click listeners and, when fireControlClicked runs, calls onClick on each in
 * the order it was added. Firing iterates over an array copy from getClickListeners, so a handler
 * that adds or removes listeners changes only later fires.
 */
package org.telteria.jasmine2.events;

import java.util.Vector;

import org.telteria.jasmine2.engine.IClickable;
import org.telteria.jasmine2.web.IWebControl;

/**
 * <p>
 * Description: Binds the following implements for {@link org.telteria.jasmine2.engine.IClickable}:
 * - {@link org.telteria.jasmine2.engine.IClickable#addClickListener(IClickListener)}
 * - {@link org.telteria.jasmine2.engine.IClickable#removeClickListener(IClickListener)}
 * - {@link org.telteria.jasmine2.engine.IClickable#fireControlClicked(IWebControl)}
 * - {@link org.telteria.jasmine2.engine.IClickable#getClickListeners()}
 * </p>
 *
 * @see org.telteria.jasmine2.engine.IClickable
 * @see org.telteria.jasmine2.engine.IPageHandler
 * @see org.telteria.jasmine2.engine.IPrerenderHandler
 * @see org.telteria.jasmine2.engine.IPostbackHandler
 */
public class ClickableDelegate implements IClickable {

    public ClickableDelegate () {}

    /**
     * Duplicates are kept, so a listener added twice is called twice per click.
     */
    public synchronized void addClickListener (IClickListener listener) {
        clickListeners.addElement (listener);
    }

    /**
     * Only the first equal entry is removed; removing an absent listener has no effect.
     */
    public synchronized void removeClickListener (IClickListener listener) {
        clickListeners.removeElement (listener);
    }

    /**
     * An EventException from one listener stops the loop and propagates; listeners after it are
     * not called.
     */
    public void fireControlClicked (IWebControl sender) throws EventException {
        IClickListener[] listeners = getClickListeners ();

        for (IClickListener listener : listeners) {
            listener.onClick (sender);
        }
    }

    /**
     * The copy is made under the Vector's lock and then turned into an array of exactly its size,
     * which toArray fills and returns.
     */
    public IClickListener[] getClickListeners () {
        Vector<IClickListener> copy = new Vector<IClickListener> ();

        synchronized (clickListeners) {
            copy.addAll (clickListeners);
        }

        IClickListener[] ret = new IClickListener[copy.size ()];
        return copy.toArray (ret);
    }

    private final Vector<IClickListener> clickListeners = new Vector<IClickListener>();
}
