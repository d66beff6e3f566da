package org.telteria.jasmine2.ajax;

/**
 * An ajax service or method that can't be used.
 */
public class AjaxException extends RuntimeException {
    /**
     * Unchecked, so it passes through callers without being declared.
     */
    public AjaxException (String message) {
        super (message);
    }
}
