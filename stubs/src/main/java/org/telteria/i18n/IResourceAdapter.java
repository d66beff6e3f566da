/*
 * Stand-in for the maker's i18n library, written from this project's callers (I18nUtil): the
 * texts of one resource in all its locales.
 */
package org.telteria.i18n;

import java.util.Collection;
import java.util.Locale;

public interface IResourceAdapter {
    /**
     * A locale without the key falls back to its language, then to the default locale; a key
     * found nowhere throws MissingResourceException.
     */
    String getString (Locale locale, String key);

    /**
     * The text formatted with MessageFormat.
     */
    String getString (Locale locale, String key, Object... args);

    Collection<LocaleWarp> getSupportedLocales ();
}
