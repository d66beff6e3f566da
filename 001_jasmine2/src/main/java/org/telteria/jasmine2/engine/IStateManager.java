/*
 * Declares view-state tracking that can be started and stopped, with load and save hooks and
 * map-style get, put and remove by key.
 */
package org.telteria.jasmine2.engine;

import java.io.IOException;

public interface IStateManager {
    boolean isTrackingViewState ();
    void    loadViewState       (Object                               state) throws IOException;
    Object  saveViewState       ()                                          throws IOException;
    void    trackViewState      ();
    void    stopTrackViewState  ();

    Object  get (Object key);
    Object  put (Object key, Object element);
    Object  remove (Object key);
}
