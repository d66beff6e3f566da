package org.telteria.jasmine2.events;

/**
 * Thrown when a page or control event fails; it wraps the cause.
 */
public class EventException extends Exception {
    /**
     * Checked, so callers of an event must handle or declare it.
     */
    public EventException (Throwable cause) {
        super (cause);
    }
}
