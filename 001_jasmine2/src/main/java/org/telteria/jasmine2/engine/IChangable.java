/*
 * Declares a change-event source: listeners are added, removed and listed, and fireChange reports
 * a named property of a control with its old and new values.
 */
package org.telteria.jasmine2.engine;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IChangeListener;
import org.telteria.jasmine2.web.IWebControl;

public interface IChangable {
    void addChangeListener (IChangeListener    listener);
    void removeChangeListener (IChangeListener listener);

    void fireChange (IWebControl                  source,
                     String                        pname,
                     Object                         old,
                     Object                         now) throws EventException;

    IChangeListener[] getChangeListeners ();
}
