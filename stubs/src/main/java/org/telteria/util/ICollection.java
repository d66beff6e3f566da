/*
 * Stand-in for the maker's util library, written from this project's callers: a list whose items
 * may also be found by key.
 */
package org.telteria.util;

public interface ICollection<T> {
    int count ();

    T get (int index);

    T get (String key);

    boolean containsKey (String key);

    boolean isEmpty ();
}
