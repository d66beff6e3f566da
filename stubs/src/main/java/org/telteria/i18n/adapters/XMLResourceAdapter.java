/*
 * Stand-in for the maker's i18n library, written from this project's callers
 * (WebResourceManager, XMLResourceManager). A resource is one XML file per locale:
 *
 *   <resources>
 *       <string key="title">Hello {0}</string>
 *   </resources>
 *
 * A file in a folder named like a locale (zh_CN/messages.xml) holds that locale's texts; any other
 * file holds the default locale's.
 */
package org.telteria.i18n.adapters;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.telteria.i18n.IResourceAdapter;
import org.telteria.i18n.IResourceManager;
import org.telteria.i18n.LocaleUtil;
import org.telteria.i18n.LocaleWarp;
import org.telteria.i18n.MissingResourceException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLResourceAdapter implements IResourceAdapter {
    private final Locale defaultLocale;
    private final URL[] resources;
    private Map<Locale, Map<String, String>> texts;

    public XMLResourceAdapter (IResourceManager manager, Locale defaultLocale, URL[] resources) {
        this.defaultLocale = defaultLocale;
        this.resources = resources;
    }

    /**
     * Reads every file of the resource.
     */
    public synchronized void loadResurces (String baseName, Locale locale) throws Exception {
        Map<Locale, Map<String, String>> map = new HashMap<Locale, Map<String, String>> ();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
        factory.setFeature ("http://apache.org/xml/features/disallow-doctype-decl", true);
        for (URL url : resources) {
            String folder = new File (url.getPath ()).getParentFile ().getName ();
            Locale fileLocale = LocaleUtil.isValidLocale (folder) ? LocaleUtil.parseLocale (folder) : defaultLocale;
            Map<String, String> values = map.get (fileLocale);
            if (values == null) {
                values = new HashMap<String, String> ();
                map.put (fileLocale, values);
            }
            try (InputStream in = url.openStream ()) {
                NodeList list = factory.newDocumentBuilder ().parse (in).getElementsByTagName ("string");
                for (int i = 0; i < list.getLength (); i ++) {
                    Element e = (Element) list.item (i);
                    values.put (e.getAttribute ("key"), e.getTextContent ());
                }
            }
        }
        texts = map;
    }

    private synchronized Map<Locale, Map<String, String>> getTexts () {
        if (texts == null) {
            try {
                loadResurces (null, defaultLocale);
            } catch (Exception ex) {
                throw new MissingResourceException (ex);
            }
        }
        return texts;
    }

    public String getString (Locale locale, String key) {
        Map<Locale, Map<String, String>> all = getTexts ();
        Locale[] chain = {locale, locale == null ? null : new Locale (locale.getLanguage ()), defaultLocale};
        for (Locale l : chain) {
            Map<String, String> values = l == null ? null : all.get (l);
            if (values != null && values.containsKey (key))
                return values.get (key);
        }
        throw new MissingResourceException ("Can't find resource for key " + key + " in locale " + locale);
    }

    public String getString (Locale locale, String key, Object... args) {
        return new MessageFormat (getString (locale, key), locale == null ? defaultLocale : locale).format (args);
    }

    public Collection<LocaleWarp> getSupportedLocales () {
        Collection<LocaleWarp> locales = new TreeSet<LocaleWarp> ();
        for (Locale locale : getTexts ().keySet ())
            if (locale != null)
                locales.add (new LocaleWarp (locale));
        return locales;
    }
}
