package org.telteria.jasmine2.events;

import org.telteria.jasmine2.web.IWebControl;

/**
 * <p>
 * Description: The click listener merely gets notified if the click actions by user interaction are kept
 * and translated into POST back. So when this listener is triggered, the <code>checked==true</code> in the
 * sender control must be satisfied at least. On the other hand, if the click actions by user interaction can
 * not be kept by means of some reasons, it will not generate POST back, the firing of this event happens in
 * some little different manner.
 * </p>
 */
public interface IClickListener {
    /**
     * <p>
     * Description: Gets called when the control is clicked by user interaction and a POST back has
     * happened after user interaction.
     * </p>
     * @param sender the control which fires the event.
     * @throws EventException in case something goes wrong.
     */
    public void onClick (IWebControl sender) throws EventException;
}
