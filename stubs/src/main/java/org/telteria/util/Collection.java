/*
 * Stand-in for the maker's util library, written from this project's callers (WebControlCollection,
 * ClientScriptManager): items kept in the order they were added, each under a key.
 */
package org.telteria.util;

import java.util.ArrayList;
import java.util.List;

public class Collection<T> implements ICollection<T> {
    private final List<String> keys = new ArrayList<String> ();
    private final List<T> items = new ArrayList<T> ();

    public void add (String key, T item) {
        keys.add (key);
        items.add (item);
    }

    public void insert (int index, String key, T item) {
        keys.add (index, key);
        items.add (index, item);
    }

    public T get (int index) {
        return items.get (index);
    }

    public T get (String key) {
        int index = keys.indexOf (key);
        return index < 0 ? null : items.get (index);
    }

    public boolean containsKey (String key) {
        return keys.contains (key);
    }

    public T remove (String key) {
        int index = keys.indexOf (key);
        if (index < 0) return null;
        keys.remove (index);
        return items.remove (index);
    }

    public List<T> values () {
        return new ArrayList<T> (items);
    }

    public int count () {
        return items.size ();
    }

    public int size () {
        return items.size ();
    }

    public boolean isEmpty () {
        return items.isEmpty ();
    }

    public void clear () {
        keys.clear ();
        items.clear ();
    }
}
