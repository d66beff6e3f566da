/*
 * Creates a resource manager for a servlet context from a default locale and a resource name.
 */
package org.telteria.jasmine2.i18n;

import java.util.Locale;

import javax.servlet.ServletContext;

import org.telteria.i18n.IResourceManager;

public interface IWebResourceManagerFactory {
    public IResourceManager getResourceManager (ServletContext context, Locale defaultLocale, String resourceName);
}
