/*
 * Builds XML-backed resource adapters from files inside a web application. resourceBase is split
 * into folder paths, and loadResources scans each one, grouping .xml files by base name and
 * entering subfolders whose last segment is a valid locale. initResources builds and caches an
 * adapter for every base name and records their supported locales. createResourceAdapter builds
 * one adapter for a single base name.
 */
package org.telteria.jasmine2.i18n;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.telteria.i18n.AbstractResourceManager;
import org.telteria.i18n.IResourceAdapter;
import org.telteria.i18n.LocaleUtil;
import org.telteria.i18n.MissingResourceException;
import org.telteria.i18n.adapters.XMLResourceAdapter;
import org.telteria.util.FileInfo;
import org.telteria.util.StringUtil;

public class WebResourceManager extends AbstractResourceManager {
    public WebResourceManager (ServletContext context, Locale defaultLocale, String resourceBase) {
        this.context = context;
        this.defaultLocale = defaultLocale;
        this.resourceBase = resourceBase;
    }

    /**
     * Empty entries from adjacent separators are skipped. A bad URL for one path is logged, and
     * the remaining paths are still scanned. Any failure while building adapters ends the loop and
     * is rethrown as MissingResourceException.
     */
    public void initResources () {
        String[] array = SPLITER.split (resourceBase);

        Map<String, Set<URL>> map = new HashMap<String, Set<URL>> ();

        for (String path : array) {
            if (!StringUtil.isEmpty (path)) {
                path = path.trim ();
                try {
                    loadResources (map, path, null);
                } catch (MalformedURLException ex) {
                    logger.warn (ex.getMessage (), ex);
                }
            }
        }

        try {
            for (String baseName : map.keySet ()) {
                Set<URL> set = map.get (baseName);
                URL[] resources = new URL[set.size ()];
                // All files that share a base name, from every folder and locale subfolder, feed a
                // single adapter.
                XMLResourceAdapter adapter = new XMLResourceAdapter (this, defaultLocale, set.toArray (resources));
                adapter.loadResurces (baseName, defaultLocale);
                softCache.put (baseName, adapter);
                locales.addAll (adapter.getSupportedLocales ());
            }
        } catch (Exception ex) {
            throw new MissingResourceException (ex);
        }
    }

    /**
     * Scans the same folders but keeps only files named baseName.xml. MissingResourceException is
     * thrown only when no folder produced an entry for baseName.
     */
    protected IResourceAdapter createResourceAdapter (String baseName) {
        String[] array = SPLITER.split (resourceBase);

        Map<String, Set<URL>> map = new HashMap<String, Set<URL>> ();

        for (String path : array) {
            if (!StringUtil.isEmpty (path)) {
                path = path.trim ();
                try {
                    loadResources (map, path, baseName);
                } catch (MalformedURLException ex) {
                    logger.warn (ex.getMessage (), ex);
                }
            }
        }

        Set<URL> set = map.get (baseName);
        if (set == null) throw new MissingResourceException ("No resource named " + baseName);
        URL[] resources = new URL[set.size ()];

        IResourceAdapter adapter;
        try {
            adapter = new XMLResourceAdapter (this, defaultLocale, set.toArray (resources));
        } catch (Exception ex) {
            throw new MissingResourceException (ex);
        }

        return adapter;
    }

    /**
     * The set is created even when resource is null, which getResource returns for a missing file,
     * so a base name can map to an empty set. Each URL is kept once.
     */
    private void addResource (Map<String, Set<URL>> map, String baseName, URL resource) {
        Set<URL> set = map.get (baseName);
        if (set == null) {
            set = new HashSet<URL> ();
            map.put (baseName, set);
        }

        if (resource != null && !set.contains (resource))
            set.add (resource);
    }

    /**
     * Plain subfolders are not entered; only subfolders named by a valid locale are. With baseName
     * null, every .xml file is grouped under its name without extension and locale folders are
     * scanned recursively. With baseName set, only matching files count, and in a locale folder
     * baseName.xml is requested directly without listing the folder.
     */
    private void loadResources (Map<String, Set<URL>> map,
                                String               parentPath,
                                String               baseName) throws MalformedURLException {

        Set set = context.getResourcePaths (parentPath);
        if (set != null) {
            for (Object item : set) {
                String path = item.toString ();

                if (path.endsWith (".xml")) {
                    String name = FileInfo.getFileNameWithoutExtension (path);
                    if (baseName != null) {
                        String resourceName = FileInfo.getFileNameWithoutExtension (path);
                        if (resourceName.equals (baseName))
                            addResource (map, baseName, context.getResource (path));
                    } else
                        addResource (map, name, context.getResource (path));
                } else
                if (path.endsWith ("/")) {
                    // the last path segment names a locale folder
                    char[] buff = path.toCharArray ();
                    // i starts on the trailing slash and is decremented before each read, while j
                    // counts the characters passed. For /res/fr/, the loop stops at index 4 with j
                    // = 2, which yields fr.
                    int i = buff.length - 1, j = 0;

                    while ((i--) >= 0)
                        if (buff[i] == '/') {
                            String name = new String (buff, i + 1, j);

                            if (LocaleUtil.isValidLocale (name)) {
                                if (baseName != null)
                                    addResource (map, baseName, context.getResource (path + baseName + ".xml"));
                                else
                                    loadResources (map, path, null);
                            }

                            break;
                        } else
                            j++;
                }
            }
        }
    }

    private static final Logger  logger    = Logger.getLogger (WebResourceManager.class);
    /**
     * Separates base folders on any whitespace character, comma, semicolon or pipe.
     */
    private static final Pattern SPLITER   = Pattern.compile ("[\\s,;|]");

    private ServletContext       context;
    private String               resourceBase;
    private Locale               defaultLocale;
}
