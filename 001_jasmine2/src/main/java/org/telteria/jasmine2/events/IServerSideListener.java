package org.telteria.jasmine2.events;

import java.util.EventListener;

/**
 * Extends EventListener only as a marker, so these listeners can be handled like standard event
 * listeners.
 */
public interface IServerSideListener extends EventListener {
    /**
     * <p>
     * Description: This method gets called when a registered server side event occurs.
     * </p>
     * @param event The triggered event object
     * @throws EventException in case something goes wrong.
     */
    void performed (ServerSideEvent event) throws EventException;
}
