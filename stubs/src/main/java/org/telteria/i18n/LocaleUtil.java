/*
 * Stand-in for the maker's i18n library, written from this project's callers: locales written as
 * language[_COUNTRY[_variant]], such as zh_CN.
 */
package org.telteria.i18n;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LocaleUtil {
    private static final Set<String> languages = new HashSet<String> (Arrays.asList (Locale.getISOLanguages ()));
    private static final Set<String> countries = new HashSet<String> (Arrays.asList (Locale.getISOCountries ()));

    /**
     * Returns null for an empty text.
     */
    public static Locale parseLocale (String text) {
        if (text == null || text.trim ().length () == 0) return null;
        String[] parts = text.trim ().split ("[_-]", 3);
        if (parts.length == 1) return new Locale (parts [0]);
        if (parts.length == 2) return new Locale (parts [0], parts [1]);
        return new Locale (parts [0], parts [1], parts [2]);
    }

    /**
     * True when the text names a known language, and a known country if it has one.
     */
    public static boolean isValidLocale (String text) {
        if (text == null) return false;
        String[] parts = text.split ("_");
        if (parts.length > 2 || !languages.contains (parts [0])) return false;
        return parts.length == 1 || countries.contains (parts [1]);
    }

    /**
     * The locale itself when it is among the candidates, else one of the same language (the bare
     * language first), else null.
     */
    public static Locale findClosetLocale (Set<Locale> candidates, Locale locale) {
        if (locale == null || candidates == null) return null;
        if (candidates.contains (locale)) return locale;
        Locale language = new Locale (locale.getLanguage ());
        if (candidates.contains (language)) return language;
        for (Locale candidate : candidates)
            if (candidate.getLanguage ().equals (locale.getLanguage ()))
                return candidate;
        return null;
    }
}
