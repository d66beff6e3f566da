/*
 * Stand-in for the maker's config library, written from this project's callers.
 */
package org.telteria.config;

public class ConfigParseException extends RuntimeException {
    public ConfigParseException (String message) {
        super (message);
    }
}
