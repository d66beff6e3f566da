/*
 * Reads the Jasmine configuration when the web application starts. The location comes from the
 * context init parameter jasmine.config.file and is tried first as a context resource, then as a
 * file on disk. When the parsed configuration has an i18n section, it builds a resource manager
 * through the configured factory class. It then stores the manager, its supported locales and the
 * default locale as context attributes, which JasmineEngine.init reads later.
 */
package org.telteria.jasmine2.engine;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.telteria.i18n.IResourceManager;
import org.telteria.jasmine2.configure.JasmineConfig;
import org.telteria.jasmine2.i18n.IWebResourceManagerFactory;
import org.telteria.util.StringUtil;

public class JasmineContextListener implements ServletContextListener {
    public void contextInitialized (ServletContextEvent event) {
        ServletContext context = event.getServletContext ();
        String configFile = context.getInitParameter ("jasmine.config.file");
        if (StringUtil.isEmpty (configFile)) {
            throw new RuntimeException ("Can't find jasmine config");
        }

        try {
            // getResource resolves the path against the web application root and returns null when
            // no such resource exists, which sends control to the plain file lookup.
            URL url = context.getResource (configFile);
            if (url != null) {
                JasmineConfig.parse (url);
            } else {
                File file = new File (configFile);
                if (file.exists () && file.canRead ()) {
                    JasmineConfig.parse (file.toURI ().toURL ());
                } else {
                    throw new RuntimeException ("Jasmine config file " + configFile + " can't open");
                }
            }

            // JasmineConfig.i18n is only filled by parse, so this check has to come after it.
            if (JasmineConfig.i18n != null) {
                initI18n (context);
            }
        } catch (Exception ex) {
            // Every failure, including the RuntimeExceptions thrown above, is wrapped again in a
            // RuntimeException, so context initialization fails with it.
            throw new RuntimeException (ex);
        }
    }


    public void contextDestroyed (ServletContextEvent servletContextEvent) {
    }

    @SuppressWarnings ("unchecked")
    private void initI18n (ServletContext context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        String resourceBase = JasmineConfig.i18n.resource;
        HttpContext hc = new HttpContext ();
        hc.setApplication (context);

        // The class named in the config must have an accessible no-argument constructor and
        // implement IWebResourceManagerFactory; otherwise newInstance throws or the assignment
        // fails with a ClassCastException.
        Class<IWebResourceManagerFactory> factoryClass = (Class<IWebResourceManagerFactory>) Class.forName (JasmineConfig.i18n.resourceManager);
        IWebResourceManagerFactory factory = factoryClass.newInstance ();
        IResourceManager manager = factory.getResourceManager (context, JasmineConfig.i18n.defaultLocale, resourceBase);
        // These three attribute names are the ones JasmineEngine reads back in init and service.
        context.setAttribute ("jasmine.i18n.resource.manager", manager);
        context.setAttribute ("jasmine.i18n.supported.locales", manager.getSupportedLocales ());
        context.setAttribute ("jasmine.i18n.default.locale", JasmineConfig.i18n.defaultLocale);
    }
}
