/*
 * Copies every parameter of a servlet request into a NameValueCollection, adding one entry per
 * value, so a name sent several times appears several times in it.
 */
package org.telteria.jasmine2.engine;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.telteria.util.NameValueCollection;

/**
 * Hands the request's parameters to the controls as a NameValueCollection.
 */
public class HttpRequestAdapter {
    private final HttpServletRequest request;

    public HttpRequestAdapter (HttpServletRequest request) {
        this.request = request;
    }

    public NameValueCollection fill () {
        NameValueCollection values = new NameValueCollection ();
        for (Enumeration<String> e = request.getParameterNames (); e.hasMoreElements ();) {
            String name = e.nextElement ();
            // For a query of a=1&a=2 this makes two add calls, "a" with "1" and then "a" with "2",
            // in the order the request returns them.
            for (String value : request.getParameterValues (name))
                values.add (name, value);
        }
        return values;
    }
}
