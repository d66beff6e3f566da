package org.telteria.jasmine2.engine;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IDisposeListener;
import org.telteria.jasmine2.events.IPrerenderListener;

/**
 * this interface represent that the control has no visual effect. The servlet
 * container has dealt it special! for example:
 * <ul>
 *     <li>a database access controller</li>
 *     <li>a filesystem access controller</li>
 *     <li>all the hidden controller(eg: ClientScript)</li>
 * </ul>
 *
 * since this controls has no visual effect, so the <code>Page</code> will not
 * render it to the client.
 */
public interface IServerSideControl {
    /**
     * Hooks for controls that are never rendered: listeners run before rendering and again when
     * the control is disposed.
     */
    void addPreRenderEvent (IPrerenderListener    listener);
    void removePreRenderEvent (IPrerenderListener listener);
    void firePreRenderEvents ()                           throws EventException;
    IPrerenderListener[] getPreRenderEvents ();

    void addDisposeEvent    (IDisposeListener     event);
    void removeDisposeEvent (IDisposeListener     event);
    void fireDisposeEvents  ()                           throws EventException;
    IDisposeListener[] getDisposeEvents ();
}
