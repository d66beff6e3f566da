/*
 * Chooses a classpath builder by asking ServerDetector whether the server is WebSphere. Each kind
 * of builder is created lazily and then shared by all callers through a static field.
 */
package org.telteria.jasmine2.util;

import javax.servlet.ServletContext;

import org.telteria.jasmine2.javac.IClasspathBuilder;

public class ClasspathBuilderFactory {
    private static DefaultClasspathBuilder      dcb     = null;
    private static WebSphereClasspathBuilder    wscb    = null;

    public static IClasspathBuilder newClasspathBuilder (ServletContext application) {
        if (ServerDetector.isWebSphere ()) {
            return getWebSphereClasspathBuilder (application);
        } else {
            return getDefaultClasspathBuilder ();
        }
    }

    private static DefaultClasspathBuilder getDefaultClasspathBuilder () {
        if (dcb == null)
            dcb = new DefaultClasspathBuilder ();
        return dcb;
    }

    private static WebSphereClasspathBuilder getWebSphereClasspathBuilder (ServletContext application) {
        // The context from the first call is kept; later calls with a different ServletContext get
        // the builder bound to that first one.
        if (wscb == null)
            wscb = new WebSphereClasspathBuilder (application);
        return wscb;
    }
}
