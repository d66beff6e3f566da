/*
 * Stand-in for the maker's util library, written from this project's callers: the posted values
 * by name (IPostbackHandler.postbackData).
 */
package org.telteria.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class NameValueCollection {
    private final Map<String, String> values = new LinkedHashMap<String, String> ();

    /**
     * A name added again keeps all its values, joined with commas.
     */
    public void add (String name, String value) {
        String old = values.get (name);
        values.put (name, old == null ? value : old + ',' + value);
    }

    /**
     * Returns null when the name is absent.
     */
    public String getValue (String name) {
        return values.get (name);
    }
}
