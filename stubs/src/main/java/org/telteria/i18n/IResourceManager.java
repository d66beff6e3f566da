/*
 * Stand-in for the maker's i18n library, written from this project's callers: the resources of
 * an application by base name.
 */
package org.telteria.i18n;

import java.util.Collection;
import java.util.Locale;

public interface IResourceManager {
    IResourceAdapter getResourceAdapter (String baseName);

    IResourceAdapter createResourceAdapter (String baseName, Locale locale);

    Collection<LocaleWarp> getSupportedLocales ();
}
