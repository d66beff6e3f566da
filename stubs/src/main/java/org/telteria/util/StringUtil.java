/*
 * Stand-in for the maker's util library, written from this project's callers.
 */
package org.telteria.util;

public class StringUtil {
    /**
     * True for null and for a string of white space only.
     */
    public static boolean isEmpty (String s) {
        return s == null || s.trim ().length () == 0;
    }

    public static boolean inArray (String[] array, String s) {
        if (array == null) return false;
        for (String item : array)
            if (item == null ? s == null : item.equals (s))
                return true;
        return false;
    }
}
