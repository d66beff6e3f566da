/*
 * Stand-in for the maker's i18n library, written from this project's callers
 * (WebResourceManager, XMLResourceManager): adapters are cached by base name.
 */
package org.telteria.i18n;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractResourceManager implements IResourceManager {
    protected Map<String, IResourceAdapter> softCache = new ConcurrentHashMap<String, IResourceAdapter> ();
    protected Set<LocaleWarp> locales = new TreeSet<LocaleWarp> ();

    protected abstract IResourceAdapter createResourceAdapter (String baseName);

    public IResourceAdapter getResourceAdapter (String baseName) {
        IResourceAdapter adapter = softCache.get (baseName);
        return adapter != null ? adapter : createResourceAdapter (baseName, null);
    }

    public IResourceAdapter createResourceAdapter (String baseName, Locale locale) {
        IResourceAdapter adapter = createResourceAdapter (baseName);
        softCache.put (baseName, adapter);
        locales.addAll (adapter.getSupportedLocales ());
        return adapter;
    }

    public Collection<LocaleWarp> getSupportedLocales () {
        return locales;
    }
}
