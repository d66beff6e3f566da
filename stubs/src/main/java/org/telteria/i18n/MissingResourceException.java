/*
 * Stand-in for the maker's i18n library, written from this project's callers.
 */
package org.telteria.i18n;

public class MissingResourceException extends RuntimeException {
    public MissingResourceException (String message) {
        super (message);
    }

    public MissingResourceException (Throwable cause) {
        super (cause);
    }
}
