package org.telteria.jasmine2.events;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.web.IWebControl;

/**
 * <p>
 * Description: The prerender listener merely gets notified by {@link org.telteria.jasmine2.web.IWebControl#onPrerender()}
 * if the control ever enters the method {@link org.telteria.jasmine2.web.IWebControl#onPrerender()}.
 *
 * Once listeners are triggered, the following methods yield some difference:
 * - {@link org.telteria.jasmine2.web.IWebControl#getRuntimeId()} returns either normal id, or prefix + id;
 * - All style related attributes will be rendered into &lt;style&gt; blocks for client side;
 *
 * Once listeners are kept and applied, the whole page has been ceased and not initiated and accessible to
 * other controls, but data still exists. Reloading the same page again results in these events can not be
 * delivered.
 * </p>
 *
 * @see org.telteria.jasmine2.engine.IRenderHandler
 * @see org.telteria.jasmine2.engine.IHtmlRenderHandler
 */
public interface IPrerenderListener {
    /**
     * <p>
     * Description: Gets called when the <i>onPrerender()</i> of the control is called.
     * </p>
     *
     * @param sender  the control which fires the prerender event.
     * @param context The current HttpContext
     * @throws EventException in case something goes wrong.
     */
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException;
}
