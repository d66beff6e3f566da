/*
 * Gathers file URLs from the class loader chain and from the JVM class path into one ordered set,
 * which is computed once and cached. It then joins the file part of each URL with the platform
 * path separator to form a compile classpath string.
 */
package org.telteria.jasmine2.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.Set;

import org.telteria.jasmine2.javac.IClasspathBuilder;

/**
 * Builds the compile classpath from the URLs of the web application's class loaders and the
 * JVM's own class path.
 */
public class DefaultClasspathBuilder implements IClasspathBuilder {
    /**
     * Null until the first getClasspathUrls call fills it; every later call returns this same set.
     */
    private Set<URL> urls;

    public String getClasspath () throws IOException {
        StringBuilder builder = new StringBuilder ();
        for (URL url : getClasspathUrls ()) {
            if (builder.length () > 0)
                builder.append (File.pathSeparatorChar);
            builder.append (url.getFile ());
        }
        return builder.toString ();
    }

    public Set<URL> getClasspathUrls () throws IOException {
        if (urls == null) {
            urls = new LinkedHashSet<URL> ();
            // Walks from this class's loader through each parent until null. Only URLClassLoaders
            // expose URLs, and only their file: URLs are kept; they go in before the
            // java.class.path entries, and the LinkedHashSet drops duplicates while keeping
            // first-seen order.
            for (ClassLoader loader = DefaultClasspathBuilder.class.getClassLoader (); loader != null; loader = loader.getParent ()) {
                if (loader instanceof URLClassLoader) {
                    for (URL url : ((URLClassLoader) loader).getURLs ())
                        if ("file".equals (url.getProtocol ()))
                            urls.add (url);
                }
            }
            // Empty segments, such as the one left by a trailing separator, are skipped.
            for (String path : System.getProperty ("java.class.path").split (File.pathSeparator))
                if (path.length () > 0)
                    urls.add (new File (path).toURI ().toURL ());
        }
        return urls;
    }
}
