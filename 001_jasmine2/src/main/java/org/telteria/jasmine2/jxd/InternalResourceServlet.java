/*
 * Serves classpath resources either from an encoded d parameter built by InternalResourceManager
 * or from a res parameter naming a field of InternalJS. Both paths produce an Info holding a URL
 * and a content type. service then streams the URL's bytes to the response, or sends 404 when
 * nothing resolved. Lookups go through a new URLClassLoader over the decoded jar or directory; its
 * parent is the system class loader, which is consulted first.
 */
package org.telteria.jasmine2.jxd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telteria.jasmine2.web.controls.InternalJS;
import org.telteria.misc.BASE64Zipper;
import org.telteria.misc.MimeTypeManager;

public class InternalResourceServlet extends HttpServlet {
    private String[] getResource (String d) throws Exception {
        // '+' is turned back into a space, undoing form-style query encoding before DES decoding.
        d = d.replace ('+', ' ');
        BASE64Zipper encoder = new BASE64Zipper ();
        encoder.setEncoding (InternalResourceManager.ENCODING);
        // The decoded text is "root|resource", and splitting on '|' gives the location at index 0
        // and the resource name at index 1.
        d = encoder.DESDEcode (d);
        return d.split ("\\|");
    }

    protected void service (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            Info info = null;
            // When both parameters are present, res is used and d is ignored.
            if (request.getParameter ("res") != null) {
                info = processTextUrl (request);
            } else if (request.getParameter ("d") != null) {
                info = processEncodedURL (request);
            }
            // Info is null when neither parameter is given or processTextUrl failed; url is null
            // when the loader has no such resource.
            if (info == null || info.url == null) {
                response.sendError (HttpServletResponse.SC_NOT_FOUND);
                response.flushBuffer ();
                return;
            }

            response.setContentType (info.contentType);
            InputStream in = info.url.openStream ();
            try {
                // Bytes are copied in 1 KB chunks until read returns -1.
                byte[] buff = new byte[1024];
                int length;
                while ((length = in.read (buff)) != -1) {
                    response.getOutputStream ().write (buff, 0, length);
                }
                response.getOutputStream ().flush ();
            } finally {
                if (in != null) {
                    in.close ();
                }
            }
        } catch (Exception e) {
            e.printStackTrace ();
            throw new ServletException (e);
        }
    }

    private Info processEncodedURL (HttpServletRequest request) throws Exception {
        String d = request.getParameter ("d");
        d = d.replace ('+', ' ');
        String[] resource = getResource (d);
        ClassLoader loader = getClassLoader (resource[0]);
        Info info = new Info ();
        // A decoded value with no '|' makes resource[1] throw, which service turns into a
        // ServletException.
        info.url = loader.getResource (resource[1]);
        info.contentType = getContentType (resource[1]);
        return info;
    }

    private Info processTextUrl (HttpServletRequest request) {
        String resource = request.getParameter ("res");
        Class cls = InternalJS.class;
        try {
            File phyFile = InternalResourceManager.getPhysicalFile (cls);
            ClassLoader loader = getClassLoader (phyFile);
            // The request names a field of InternalJS that is read statically; a missing,
            // non-static or non-String field ends in the catch and yields a 404.
            Field field = cls.getDeclaredField (resource);
            String path = (String) field.get (null);
            Info info = new Info ();
            info.url = loader.getResource (path);
            info.contentType = getContentType (path);

            return info;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The extension is the text after the last dot, so "js/a.b.js" gives "js"; with no dot, pos is
     * -1 and the whole path is used.
     */
    private String getContentType (String path) {
        int pos = path.lastIndexOf ('.');
        String extension = path.substring (pos + 1);
        return MimeTypeManager.getType (extension);
    }

    private ClassLoader getClassLoader (String phyPath) throws MalformedURLException {
        return new URLClassLoader (new URL[] {new File (phyPath).toURI ().toURL ()});
    }

    private ClassLoader getClassLoader (File phyPath) throws MalformedURLException {
        return new URLClassLoader (new URL[] {phyPath.toURI ().toURL ()});
    }

    private static class Info {
        URL url;
        String contentType;
    }
}
