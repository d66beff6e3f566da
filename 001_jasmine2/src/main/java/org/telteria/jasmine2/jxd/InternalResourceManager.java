/*
 * Turns a class plus a resource name into an encoded query string that InternalResourceServlet can
 * decode again. getPhysicalFile finds the jar or class file the class was loaded from. getResource
 * reduces that to the jar or classpath root, joins it to the resource name with '|', encodes the
 * result through BASE64Zipper's DES method, and appends the file's modification time as t.
 */
package org.telteria.jasmine2.jxd;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

import org.telteria.misc.BASE64Zipper;

public class InternalResourceManager {
    public static final String ENCODING = "utf-8";
    public InternalResourceManager () {}

    public static String getResource (Class clazz, String resource) throws Exception {
        File file = getPhysicalFile (clazz);
        if (file == null) return null;

        String d;
        // For a directory classpath the file is the .class file itself, so the class's relative
        // path is cut off to leave the root, e.g. /app/classes/org/x/A.class minus org/x/A.class
        // gives /app/classes/.
        if (!file.getAbsolutePath ().endsWith (".jar")) {
            String path = file.getAbsolutePath ().replace ('\\', '/');
            String cls = clazz.getName ().replace ('.', '/') + ".class";
            d = path.substring (0, path.lastIndexOf (cls));
        } else {
            d = file.getAbsolutePath ();
        }

        d += "|" + resource;

        BASE64Zipper zipper = new BASE64Zipper ();
        zipper.setEncoding (ENCODING);
        d = zipper.DESEncodeString (d);
        // The ampersand is written as &amp; because the string is placed inside an HTML attribute.
        return "d=" + d + "&amp;t=" + file.lastModified ();
    }

    public static File getPhysicalFile (Class clazz) throws IOException, URISyntaxException {
        ClassLoader loader = clazz.getClassLoader ();
        String classFileName = clazz.getName ().replace ('.', '/') + ".class";
        URL url = loader.getResource (classFileName);
        if (url != null) {
            String path = url.getPath ();
            // A jar entry's path looks like file:/lib/x.jar!/org/x/A.class, so the scheme prefix
            // is removed first.
            if (path.startsWith ("file:")) {
                path = path.substring ("file:".length ());
            }

            int pos = path.indexOf (".jar!");
            if (pos > 0) {
                // pos + 4 keeps the ".jar" suffix, so /lib/x.jar!/org/x/A.class becomes
                // /lib/x.jar.
                path = path.substring (0, pos + 4);
                // The URL path is percent-encoded, so it is decoded (for example %20 to a space)
                // before being used as a file name.
                path = URLDecoder.decode (path, System.getProperty ("file.encoding", ENCODING));
                File file = new File (path);
                return file.exists () ? file : null;
            } else {
                // In the directory case the File is returned without checking that it exists.
                return new File (URLDecoder.decode (path, System.getProperty ("file.encoding", ENCODING)));
            }
        }
        return null;
    }
}
