/*
 * Declares validation listeners that can be added, removed and listed; fireValidateListeners runs
 * them for a control and returns a boolean.
 */
package org.telteria.jasmine2.engine;

import org.telteria.jasmine2.events.IValidateListener;
import org.telteria.jasmine2.web.IWebControl;

public interface IValidatable {
    void addValidateListener (IValidateListener    listener);
    void removeValidateListener (IValidateListener listener);
    IValidateListener[] getValidateListners ();
    boolean fireValidateListeners (IWebControl     control);
}
