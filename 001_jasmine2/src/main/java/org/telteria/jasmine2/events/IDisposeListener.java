package org.telteria.jasmine2.events;

import org.telteria.jasmine2.web.IWebControl;

/**
 * <p/>
 * Description: The dispose listener merely gets notified before the sender is disposed, as soon as this
 * <code>IWebControl</code> object is still alive to hold states and attributes and methods.
 *
 * After this listener is triggered, the sender control will enter the oblivion and any attempt to revive it
 * resut in following exceptions:
 * <ul>
 * <li>For page: {@link org.telteria.jasmine2.engine.DisposedPageException}</li>
 * <li>Other controls: {@link IllegalStateException}</li>
 * </ul>
 * </p>
 * <pre>
 *       * - All controls are disposed immediately right after IPostbackHandler.postbackData(props).
 *      * - Page is disposed after IWebContainer.callOnDispose(context) while processing IWebContainer.callRender(context),
 *      *   specifically in HttpContext.end().
 * </pre>
 */
public interface IDisposeListener {
    /**
     * <p>
     * Description: Gets called when the control is just about to be dispoed.
     * </p>
     *
     * @param sender the control which fires the dispose event.
     * @throws org.telteria.jasmine2.events.EventException
     *          in case something goes wrong.
     */
    public void onDispose (IWebControl sender) throws EventException;
}
