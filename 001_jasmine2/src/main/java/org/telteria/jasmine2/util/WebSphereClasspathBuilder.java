/*
 * Builds a compiler classpath from the application classpath string that the container stores as a
 * servlet context attribute, plus the archive holding java.lang.Object. getClasspath fills the URL
 * set as a side effect, and getClasspathUrls calls it only when that set is still null. Entries
 * that do not exist on disk are dropped.
 */
package org.telteria.jasmine2.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

import org.telteria.jasmine2.javac.IClasspathBuilder;

public class WebSphereClasspathBuilder implements IClasspathBuilder {
    public static final String APPLICATION_CLASSPATH_KEY = "com.ibm.websphere.servlet.application.classpath";

    private ServletContext application;
    private Set<URL> urls;

    public WebSphereClasspathBuilder (ServletContext context) {
        application = context;
    }

    public String getClasspath () throws IOException {
        String classpath = (String) application.getAttribute (APPLICATION_CLASSPATH_KEY);
        // A missing attribute makes this throw NullPointerException. Entries are split on either
        // ';' or ':'.
        String[] a = classpath.split ("[;:]");
        // The URL set is replaced on each call and rebuilt from scratch.
        urls = new HashSet<URL> (a.length);

        // Canonical paths remove duplicates. HashSet order makes the joined output order
        // unspecified.
        Set<String> set = new HashSet<String> ();
        File rt = findJDK ();
        if (rt != null) {
            System.out.println ("find jdk: " + rt);
            urls.add (rt.toURI ().toURL ());
            set.add (rt.getCanonicalPath ());
        }

        boolean isWindows =  System.getProperty ("os.name").toLowerCase().contains ("windows");

        for (String path : a) {
            // On Windows "/x/lib" becomes "x/lib"; an empty entry, as from "a;;b", throws on
            // charAt(0).
            if (isWindows && path.charAt (0) == '/')
                path = path.substring (1);
            // Only %20 is decoded; other percent escapes stay as written.
            path = path.replace ("%20", " ");
            File file = new File (path);
            if (file.exists ()) {
                urls.add (file.toURI ().toURL ());
                set.add (file.getCanonicalPath ());
            }
        }

        StringBuilder builder = new StringBuilder ();
        for (String path : set) {
            if (builder.length () > 0)
                builder.append (File.pathSeparatorChar);
            builder.append (path);
        }

        return builder.toString ();
    }

    public Set<URL> getClasspathUrls () throws IOException {
        if (urls == null)
            getClasspath ();
        return urls;
    }

    // locates the archive that contains java.lang.Object
    private File findJDK () {
        String className = "java/lang/Object.class";
        URL url = getClass ().getClassLoader ().getResource (className);
        // For a jar URL this is "file:/jdk/lib/rt.jar!/java/lang/Object.class"; stripping "file:"
        // and cutting at '!' leaves "/jdk/lib/rt.jar".
        String path = url.getFile ();
        if (path.startsWith ("file:")) {
            path = path.substring (5);
        }
        int pos = path.indexOf ('!');
        // no archive, as with the run-time image of a modular JDK
        if (pos == -1) return null;
        path = path.substring (0, pos);

        File file = new File (path);
        return file.exists () ? file : null;
    }
}
