/*
 * Reads an application configuration file through ApplicationConfigParser and publishes its
 * settings as public static fields for the rest of the program to read. parse runs the parser and
 * then fills debug, io, i18n and editor in that order. Each section method except the debug one
 * returns early when its section key is absent, which leaves that field as it was before the call.
 * A present section that lacks a required key raises IllegalArgumentException, and the sections
 * after it are then not read. The settings are held in small holder classes with final fields.
 */
package org.telteria.jasmine2.configure;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.telteria.config.ApplicationConfigParser;
import org.telteria.i18n.LocaleUtil;

public class JasmineConfig {
    public static final String KEY_DEBUG                            = "debug";
    public static final String KEY_IO_BASE_DIR                      = "io.basedir";
    public static final String KEY_I18N_RESOURCE                    = "i18n.resource";
    public static final String KEY_I18N_DEFAULT_LOCALE              = "i18n.default-locale";
    public static final String KEY_I18N_RESOURCE_MANAGER            = "i18n.resource-manager-factory";
    public static final String KEY_I18N_LOAD_ON_STARTUP             = "i18n.load-on-startup";
    public static final String KEY_EDITOR_PRIVATE_FOLDER_FETCHER    = "editor.private-folder-fetcher";
    public static final String KEY_EDITOR_PRIVATE_FOLDER_SUPPORTED  = "editor.private-folder-supported";

    public static final String JASMINE_CONFIG_FILE                  = "jasmine.config.file";
    public static final String JASMINE_I18N_HOLDER                  = "jasmine.i18n.resource.manager";
    public static final String SUPPORTED_LOCALES                    = "jasmine.i18n.supported.locales";
    public static final String DEFAULT_LOCALE                       = "jasmine.i18n.default.locale";

    /**
     * Reset on every parse. It is false unless the config holds the "debug" key with the text
     * "true".
     */
    public static boolean debug;
    public static IO io;
    public static I18n i18n;
    public static Editor editor;

    /**
     * The parser must parse before any contains or getValue call. Because the fields are static,
     * parsing a second file replaces only the sections that file contains; debug is the one field
     * always reassigned.
     */
    public static void parse (URL configFile) throws Exception {
        ApplicationConfigParser parser = new ApplicationConfigParser (configFile);
        parser.parse ();

        parseDebugMode (parser);
        parseIo (parser);
        parseI18n (parser);
        parseEditor (parser);
    }

    private static void parseDebugMode (ApplicationConfigParser parser) {
        if (parser.contains (KEY_DEBUG)) {
            // Boolean.valueOf is true only for "true" in any letter case, so values such as "yes"
            // or "1" give false.
            debug = Boolean.valueOf (parser.getValue (KEY_DEBUG).toString ());
        } else {
            debug = false;
        }
    }

    private static void parseIo (ApplicationConfigParser parser) {
        // The "io" section is optional, but once it is present its basedir key is required.
        if (!parser.contains ("io")) return;
        if (!parser.contains (KEY_IO_BASE_DIR)) throw new IllegalArgumentException ("io.basedir is need");

        // The value is cast to String, so a non-string value fails here with ClassCastException.
        io = new IO ((String) parser.getValue (KEY_IO_BASE_DIR));
    }

    /**
     * Resource and default locale are required once the "i18n" section exists. The manager
     * factory defaults to WebXmlResourceManagerFactory and load-on-startup defaults to false.
     */
    private static void parseI18n (ApplicationConfigParser parser) {
        if (!parser.contains ("i18n")) return;
        // The exception message is only the missing key name.
        if (!parser.contains (KEY_I18N_RESOURCE)) throw new IllegalArgumentException (KEY_I18N_RESOURCE);
        String resource = (String) parser.getValue (KEY_I18N_RESOURCE);
        if (!parser.contains (KEY_I18N_DEFAULT_LOCALE)) throw new IllegalArgumentException ("i18n.default-locale is need");
        Locale locale = LocaleUtil.parseLocale ((String) parser.getValue (KEY_I18N_DEFAULT_LOCALE));
        // Only the class name is stored here; nothing in this class loads or checks it.
        String manager = "org.telteria.jasmine2.i18n.WebXmlResourceManagerFactory";
        if (parser.contains (KEY_I18N_RESOURCE_MANAGER)) {
            manager = (String) parser.getValue (KEY_I18N_RESOURCE_MANAGER);
        }
        boolean load = false;
        if (parser.contains (KEY_I18N_LOAD_ON_STARTUP)) {
            String expression = (String) parser.getValue (KEY_I18N_LOAD_ON_STARTUP);
            // Only "true" in any letter case enables loading at startup.
            load = Boolean.valueOf (expression);
        }

        i18n = new I18n (resource, locale, manager, load);
    }

    /**
     * A present "editor" section must name a fetcher; the supported flag is optional and defaults
     * to false.
     */
    private static void parseEditor (ApplicationConfigParser parser) {
        if (!parser.contains ("editor")) return;
        boolean support = false;
        if (parser.contains (KEY_EDITOR_PRIVATE_FOLDER_SUPPORTED)) {
            String value = (String) parser.getValue (KEY_EDITOR_PRIVATE_FOLDER_SUPPORTED);
            support = Boolean.valueOf (value);
        }
        if (!parser.contains (KEY_EDITOR_PRIVATE_FOLDER_FETCHER)) {
            throw new IllegalArgumentException ("private-folder-fetcher is need");
        }
        String value = (String) parser.getValue (KEY_EDITOR_PRIVATE_FOLDER_FETCHER);

        editor = new Editor (support, value);
    }

    private static class IO {
        public final String baseDir;

        private IO (String baseDir) {
            this.baseDir = baseDir;
        }
    }

    public static class I18n {
        public final String resource, resourceManager;
        public final Locale defaultLocale;
        public final boolean loadOnStartup;

        private I18n (String resource, Locale defaultLocale, String resourceManager, boolean loadOnStartup) {
            this.resource           = resource;
            this.defaultLocale      = defaultLocale;
            this.loadOnStartup      = loadOnStartup;
            this.resourceManager    = resourceManager;
        }
    }

    private static class Editor {
        /**
         * Starts empty; the public mutators of ReadonlyMap throw, so entries can only come through
         * its private add.
         */
        public final ReadonlyMap<String, String> mappings;
        public final boolean privateFolderSupported;
        public final String privateFolderFetcher;

        private Editor (boolean privateFolderSupported, String privateFolderFetcher) {
            this.mappings               = new ReadonlyMap<String, String> ();
            this.privateFolderSupported = privateFolderSupported;
            this.privateFolderFetcher   = privateFolderFetcher;
        }
    }

    /**
     * Blocks put, putAll and remove with UnsupportedOperationException; reads behave as in
     * HashMap.
     */
    private static class ReadonlyMap<K, V> extends HashMap<K, V> {
        @Override
        public V put (K key, V value) {
            throw new UnsupportedOperationException ("ReadonlyMap.put");
        }

        @Override
        public void putAll (Map<? extends K, ? extends V> m) {
            throw new UnsupportedOperationException ("ReadonlyMap.putAll");
        }

        @Override
        public V remove (Object key) {
            throw new UnsupportedOperationException ("ReadonlyMap.remove");
        }

        private void add (K key, V value) {
            // Calls super.put directly because this class's own put always throws.
            super.put (key, value);
        }
    }
}
