package org.telteria.jasmine2.events;

import org.telteria.jasmine2.web.controls.Page;

/**
 * <p/>
 * Description: The load listener merely gets notified by {@link Page page} event when page starts to load
 * its {@link Page#buildControls(HttpContext) controls}, {@link Page#initControls(HttpContext) init} its
 * controls and {@link Page#loadControls(HttpContext) load} itseft cascadingly. Anyway, control's method
 * <i>didOnLoad</i> will still be called even if no listener is added.
 *
 * This listener never gets called due to POST back and has nothing to do with the request method given by
 * user interaction. The page just uses it to notify the listener when page's control hierarchy is ready and
 * these controls have got loaded. So users can gather the control loading event by this listener.
 * </p>
 */
public interface ILoadListener {

    /**
     * <p/>
     * Description: Gets called when the {@link Page page} event
     * {@link Page#processComboResource(HttpContext)} is finished.
     * </p>
     *
     * @param sender the page which fires the load event.
     * @throws EventException in case something goes wrong.
     */
    public void onPagePreload (Page sender) throws EventException;

    /**
     * <p>
     * Description: Gets called when the {@link Page page} event <i>didOnLoad(HttpContext)</i> is finished.
     * </p>
     *
     * @param sender the page which fires the load event.
     * @throws EventException in case something goes wrong.
     */
    public void onPageLoad (Page sender) throws EventException;

    /**
     * <p>
     * Description: Gets called when the whole page event nessted in the end of {@link Page page} event
     * <i>didOnPageLoadCompleted(HttpContext)</i> is about to finish.
     * </p>
     *
     * @param sender the page which fires the load event.
     * @throws EventException in case something goes wrong.
     */
    public void onPageLoadCompleted (Page sender) throws EventException;
}
