/*
 * Declares a click-event source whose listeners can be added, removed and listed, and which fires
 * a click for a given control.
 */
package org.telteria.jasmine2.engine;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IClickListener;
import org.telteria.jasmine2.web.IWebControl;

public interface IClickable {
    void addClickListener (IClickListener    listener);
    void removeClickListener (IClickListener listener);

    void fireControlClicked (IWebControl       control) throws EventException;

    IClickListener[] getClickListeners ();
}
