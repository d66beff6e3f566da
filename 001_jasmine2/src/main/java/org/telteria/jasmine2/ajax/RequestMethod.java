/*
 * Lists seven HTTP request methods; parse matches names case-insensitively, so "post" gives POST,
 * and null or unknown text throws IllegalArgumentException.
 */
package org.telteria.jasmine2.ajax;

public enum RequestMethod {
    GET,
    HEAD,
    POST,
    PUT,
    DELETE,
    TRACE,
    CONNECT;

    public static RequestMethod parse (String text) {
        for (RequestMethod m : values ()) {
            if (m.toString ().equalsIgnoreCase (text)) return m;
        }
        
        throw new IllegalArgumentException ("Can't cast " + text + " to RequestMethod");
    }
}
