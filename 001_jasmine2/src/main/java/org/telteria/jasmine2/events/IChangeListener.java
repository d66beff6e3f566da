package org.telteria.jasmine2.events;

import org.telteria.jasmine2.web.IWebControl;

/**
 * <p>
 * Description: The change listener merely gets notified if the <code>value</code> attribute of the sender
 * control has changed by POST back in server side. If users change the <code>value</code> attribute in
 * client side, this listener is not triggered.
 *
 * When this listener is triggered, two changing values for the <code>value</code> attribute have been given
 * out. One is the value before the POST back, this value comes from the <code>lastState</code> of each
 * control; the other is the POSTed value in each control. Normally the POSTed value has been already set to
 * the control's <code>value</code> attribute at the time the listeners are fired off.
 * </p>
 *
 * @see IValueChangeListener
 */
public interface IChangeListener {
    /**
     * <p>
     * Description: Gets called when the <code>value</code> attribute of the control has changed by user
     * interaction in client side and a POST back has happened after user interaction.
     * </p>
     * @param sender the control which fires the event.
     * @param attrName the name of the changed attribute.
     * @param oldValue the previous value of the attribute.
     * @param newValue the new <code>value</code> of the control.
     * @throws EventException in case something goes wrong.
     */
    public void onChange (IWebControl sender,String attrName, Object oldValue, Object newValue) throws EventException;
}
