/*
 * Creates a WebResourceManager for the given context, default locale and folder list, and calls
 * initResources so that every adapter is built and cached before the manager is returned.
 */
package org.telteria.jasmine2.i18n;

import java.util.Locale;

import javax.servlet.ServletContext;

import org.telteria.i18n.IResourceManager;

public class WebXmlResourceManagerFactory implements IWebResourceManagerFactory {
    public IResourceManager getResourceManager (ServletContext context, Locale defaultLocale, String resourceName) {
        WebResourceManager manager = new WebResourceManager (context, defaultLocale, resourceName);
        manager.initResources ();

        return manager;
    }
}
