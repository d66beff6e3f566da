/*
 * Stand-in for the maker's i18n library, written from this project's callers (JavaCodeParser):
 * XML resources read from a folder of the file system, as name.xml and locale/name.xml.
 */
package org.telteria.i18n.manager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.telteria.i18n.AbstractResourceManager;
import org.telteria.i18n.IResourceAdapter;
import org.telteria.i18n.LocaleUtil;
import org.telteria.i18n.MissingResourceException;
import org.telteria.i18n.adapters.XMLResourceAdapter;

public class XMLResourceManager extends AbstractResourceManager {
    private final File dir;
    private final Locale defaultLocale;

    public XMLResourceManager (String dir, Locale defaultLocale) {
        this.dir = new File (dir);
        this.defaultLocale = defaultLocale;
    }

    protected IResourceAdapter createResourceAdapter (String baseName) {
        List<URL> urls = new ArrayList<URL> ();
        try {
            File file = new File (dir, baseName + ".xml");
            if (file.isFile ()) urls.add (file.toURI ().toURL ());
            File[] folders = dir.listFiles ();
            if (folders != null) {
                for (File folder : folders) {
                    file = new File (folder, baseName + ".xml");
                    if (LocaleUtil.isValidLocale (folder.getName ()) && file.isFile ())
                        urls.add (file.toURI ().toURL ());
                }
            }
        } catch (MalformedURLException ex) {
            throw new MissingResourceException (ex);
        }
        if (urls.isEmpty ())
            throw new MissingResourceException ("Can't find resource " + baseName + " in " + dir);
        return new XMLResourceAdapter (this, defaultLocale, urls.toArray (new URL [urls.size ()]));
    }
}
