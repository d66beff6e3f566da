/*
 * Stand-in for the maker's peony library, written from this project's callers (generated pages
 * and controls); it sits in this module because it hands on to
 * org.telteria.jasmine2.util.DataBinder.
 */
package org.telteria.peony;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataBinder {
    /**
     * The value at the dotted path in obj.
     */
    public static Object eval (Object obj, String path) {
        // Delegates to the jasmine2 DataBinder, so its handling of null objects and missing paths
        // applies here unchanged.
        return org.telteria.jasmine2.util.DataBinder.getValue (obj, path);
    }

    /**
     * The rows of a data source as a list, or null for a source that can't be iterated.
     */
    public static List parseDataSource (Object dataSource) {
        return toList (org.telteria.jasmine2.util.DataBinder.parseDataSource (dataSource));
    }

    public static List parseDataSource (Object dataSource, String dataMember) {
        return toList (org.telteria.jasmine2.util.DataBinder.parseDataSource (dataSource, dataMember));
    }

    /**
     * Drains the iterator into a new list in iteration order. A null iterator gives null; an empty
     * one gives an empty list.
     */
    private static List toList (Iterator it) {
        if (it == null) return null;
        List<Object> list = new ArrayList<Object> ();
        while (it.hasNext ())
            list.add (it.next ());
        return list;
    }
}
