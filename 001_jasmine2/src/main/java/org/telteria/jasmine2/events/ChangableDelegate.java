/*
 * Keeps a control's change listeners and, when fireChange is called, notifies each in the order it
 * was added. Listeners are held in a Vector. fireChange works on an array snapshot from
 * getChangeListeners, so listeners added or removed during a fire take effect only on the next
 * one.
 */
package org.telteria.jasmine2.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.telteria.jasmine2.engine.IChangable;
import org.telteria.jasmine2.web.IWebControl;

/**
 * <p>
 * Description: Binds the following implements for {@link org.telteria.jasmine2.engine.IChangable}:
 * - {@link org.telteria.jasmine2.engine.IChangable#addChangeListener(IChangeListener)}
 * - {@link org.telteria.jasmine2.engine.IChangable#fireChange(IWebControl,String,Object,Object)}
 * - {@link org.telteria.jasmine2.engine.IChangable#getChangeListeners()}
 * - {@link org.telteria.jasmine2.engine.IChangable#removeChangeListener(IChangeListener)}
 * </p>
 *
 * @see org.telteria.jasmine2.engine.IChangable
 * @see org.telteria.jasmine2.engine.IPageHandler
 * @see org.telteria.jasmine2.engine.IPrerenderHandler
 * @see org.telteria.jasmine2.engine.IPostbackHandler
 */
public class ChangableDelegate implements IChangable {

    public ChangableDelegate () {}

    /**
     * Vector keeps duplicates, so registering the same listener twice makes it notified twice per
     * fire.
     */
    public synchronized void addChangeListener (IChangeListener listener) {
        changeListeners.add (listener);
    }

    /**
     * Removes only the first entry equal to the listener; a listener that was never added is
     * ignored.
     */
    public synchronized void removeChangeListener (IChangeListener listener) {
        changeListeners.removeElement (listener);
    }

    /**
     * The first listener that throws EventException ends the loop and the exception propagates, so
     * later listeners are not called.
     */
    public void fireChange (IWebControl sender, String attrName, Object oldValue, Object newValue) throws EventException {
        IChangeListener[] listeners = getChangeListeners ();

        for (IChangeListener listener : listeners) {
            listener.onChange (sender, attrName, oldValue, newValue);
        }
    }

    /**
     * The copy is taken while holding the Vector's own lock, then written into an array of exactly
     * its size, which toArray fills and returns.
     */
    public IChangeListener[] getChangeListeners () {
        List<IChangeListener> list = new ArrayList<IChangeListener> ();

        synchronized (changeListeners) {
            list.addAll (changeListeners);
        }

        IChangeListener[] array = new IChangeListener[list.size ()];
        return list.toArray (array);
    }

    private final Vector<IChangeListener> changeListeners = new Vector<IChangeListener> ();
}
