/*
 * Checked exception the parsers throw when markup or directive text is malformed.
 */
package org.telteria.jasmine2.parser;

public class ParseException extends Exception {
    public ParseException () {
        super ();
    }

    public ParseException (String reason) {
        super (reason);
    }

    public ParseException (Throwable reason) {
        super (reason);
    }
}
