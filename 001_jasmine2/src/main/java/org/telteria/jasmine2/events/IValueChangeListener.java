package org.telteria.jasmine2.events;

import org.telteria.jasmine2.web.IWebControl;

/**
 * <p>
 * @deprecated Use {@link IChangeListener} instead.
 * </p>
 *
 * @see IChangeListener
 */
public interface IValueChangeListener {
    /**
     * <p>
     * @deprecated
     * see {@link IChangeListener#onChange(IWebControl, String, Object, Object)}.
     * </p>
     */
    public void onChange (IWebControl sender) throws EventException;
}
