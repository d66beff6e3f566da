/*
 * Stand-in for the maker's util library, written from this project's callers (Pagging,
 * Pagging2): the texts of a properties bundle in one locale.
 */
package org.telteria.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceManager {
    private final ResourceBundle bundle;
    private final Locale locale;

    private ResourceManager (ResourceBundle bundle, Locale locale) {
        this.bundle = bundle;
        this.locale = locale;
    }

    public static ResourceManager instance (String baseName, Locale locale) {
        return new ResourceManager (ResourceBundle.getBundle (baseName, locale), locale);
    }

    public String getString (String key) {
        return bundle.getString (key);
    }

    /**
     * The text formatted with MessageFormat.
     */
    public String getStringPattern (String key, Object[] args) {
        return new MessageFormat (getString (key), locale).format (args);
    }
}
