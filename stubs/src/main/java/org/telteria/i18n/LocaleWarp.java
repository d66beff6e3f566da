/*
 * Stand-in for the maker's i18n library, written from this project's callers (Page, the
 * resource managers): a Locale that can be sorted and kept in view state.
 */
package org.telteria.i18n;

import java.io.Serializable;
import java.util.Locale;

public class LocaleWarp implements Serializable, Comparable<LocaleWarp> {
    private final Locale locale;

    public LocaleWarp (Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale () {
        return locale;
    }

    public int compareTo (LocaleWarp o) {
        return toString ().compareTo (o.toString ());
    }

    public boolean equals (Object o) {
        return o instanceof LocaleWarp && locale.equals (((LocaleWarp) o).locale);
    }

    public int hashCode () {
        return locale.hashCode ();
    }

    public String toString () {
        return locale.toString ();
    }
}
