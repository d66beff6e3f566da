/*
 * Keeps a control's validate listeners and runs them as a chain whose result is false as soon as
 * one listener rejects the sender.
 */
package org.telteria.jasmine2.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.telteria.jasmine2.engine.IValidatable;
import org.telteria.jasmine2.web.IWebControl;

public class ValidatableDelegate implements IValidatable {

    public ValidatableDelegate () {}

    /**
     * Duplicates are kept, so a listener added twice also runs twice.
     */
    public synchronized void addValidateListener (IValidateListener listener) {
        validateListeners.add (listener);
    }

    public synchronized void removeValidateListener (IValidateListener listener) {
        validateListeners.removeElement (listener);
    }

    public IValidateListener[] getValidateListners () {
        List<IValidateListener> list = new ArrayList<IValidateListener> ();

        synchronized (validateListeners) {
            list.addAll (validateListeners);
        }

        IValidateListener[] array = new IValidateListener[list.size ()];
        return list.toArray (array);
    }

    /**
     * Runs the listeners in the order added, on a snapshot array. The first false return stops the
     * loop, so later listeners are skipped. With no listeners the result is true.
     */
    public boolean fireValidateListeners (IWebControl sender) {
        IValidateListener[] array = getValidateListners ();

        for (IValidateListener anArray : array)
            if (!anArray.onValidate (sender))
                return false;

        return true;
    }

    private final Vector<IValidateListener> validateListeners = new Vector<IValidateListener> ();

}
