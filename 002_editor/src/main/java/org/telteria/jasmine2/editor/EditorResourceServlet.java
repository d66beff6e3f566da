/*
 * Serves editor resources by mapping the request's servlet path to a location prefix and streaming
 * back the resource found under that prefix. The bundled EditorMapping.xml is loaded first. The
 * files listed in the mapping init parameter are loaded after it, so their keys override the
 * defaults. The finished table is published in the servlet context, where UploadServlet reads its
 * user-upload entry. Init also creates the optional private folder fetcher and publishes it for
 * UploadServlet.
 */
package org.telteria.jasmine2.editor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telteria.config.ApplicationConfigParser;
import org.telteria.misc.MimeType;
import org.telteria.util.FileInfo;
import org.telteria.util.StringUtil;
import org.xml.sax.SAXException;

@SuppressWarnings ("unused")
public class EditorResourceServlet extends HttpServlet {
    // Splits the mapping init parameter on whitespace, commas or pipes; runs of separators leave
    // empty items, which loadMappings skips.
    private static final Pattern separator = Pattern.compile ("[\\s,|]");
    // Key-to-prefix table shared by every instance in this class loader; each load merges into it
    // with putAll, so a name loaded later replaces an earlier one.
    private static final Map<String, String> mappings = new HashMap<String, String> ();
    private static final int BUFF_SIZE = 1024 * 5;

    public static final String MAPPING_CONTEXT_KEY   = "jasmine.html.editor.mapping";
    // Context attribute holding the IPrivateFolderFetcher; it is set only when private folders are
    // enabled and the fetcher class loads.
    public static final String PRIVATE_SESSION_KEY   = "jasmine.html.editor.private-folder";

    public EditorResourceServlet () {
    }

    @Override
    public void init () throws ServletException {
        super.init ();

        // Any failure reading the bundled mappings is wrapped in a ServletException, so
        // initialisation fails.
        URL url = getClass ().getResource ("EditorMapping.xml");
        try {
            loadMappings (url);
        } catch (Exception ex) {
            throw new ServletException (ex);
        }

        // Runs after the bundled mappings are in, because it also publishes the finished table to
        // the servlet context.
        loadMappings ();

        loadPrivateFolderConfig ();
    }

    @Override
    protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The key is the servlet path without its leading slash, e.g. '/editor' gives 'editor'.
        String key = request.getServletPath ();
        if (key.charAt (0) == '/') key = key.substring (1);

        String pathInfo = request.getPathInfo ();
        // Without path info from the container, the rest of the URI after the servlet path is
        // used, e.g. URI '/ctx/editor/js/a.js' with servlet path '/editor' gives '/js/a.js'.
        if (pathInfo == null || pathInfo.trim ().length () == 0) {
            String uri = request.getRequestURI ();
            String path = request.getServletPath ();
            int pos = uri.indexOf (path);
            pathInfo = uri.substring (pos + path.length ());
        }

        if (pathInfo == null || pathInfo.trim ().length () == 0) {
            response.sendError (404);
        } else {
            MimeType type = FileInfo.getMimeType (pathInfo);
            // The content type follows the path's extension, falling back to UTF-8 plain text when
            // FileInfo knows no MIME type.
            String contentType = type == null ? "text/plain;charset=utf-8" : type.getName ();
            // Null when the key has no mapping or no lookup finds the resource; both end as 404.
            URL url = getResource (key, pathInfo);
            if (url != null) {
                response.setContentType (contentType);
                InputStream in = url.openStream ();
                OutputStream out = response.getOutputStream ();
                // Copies in 5 KB chunks until read returns -1; only the input stream is closed
                // here.
                try {
                    byte[] buff = new byte[BUFF_SIZE];
                    int size;
                    while ((size = in.read (buff)) != -1) {
                        out.write (buff, 0, size);
                    }

                    out.flush ();
                } finally {
                    in.close ();
                }
            } else {
                response.sendError (404);
            }

            response.flushBuffer ();
        }
    }

    // Tries, in turn, a 'classpath:' name through the class loader, a 'file:' URL on disk, a
    // '/WEB-INF/' name through the servlet context only, and otherwise the class path, then the
    // context root, then a plain file path. The first hit wins, and file hits must exist inside
    // the prefix's folder.
    private URL getResource (String key, String pathInfo) throws IOException {
        String prefix = mappings.get (key);
        if (StringUtil.isEmpty (prefix)) {
            return null;
        }

        ServletContext application = getServletContext ();
        String resourceName;
        // E.g. prefix 'classpath:org/telteria/editor' and path info '/js/a.js' give class path
        // name 'org/telteria/editor/js/a.js'.
        resourceName = prefix + pathInfo;
        if (resourceName.startsWith ("classpath:")) {
            resourceName = resourceName.substring ("classpath:".length ());
            return getClassPathResource (resourceName);
        }

        // a file is served only from inside the mapped folder
        if (resourceName.startsWith ("file:")) {
            URL url = new URL (resourceName);
            File file = new File (url.getFile ());
            // Canonical paths are compared, so a path info such as '/../x' that leaves the prefix
            // folder yields null.
            return file.exists () && UploadServlet.isInside (new File (new URL (prefix).getFile ()), file) ? file.toURL () : null;
        } else {
            if (resourceName.startsWith ("/WEB-INF/")) {
                // find resource from /WEB-INF
                return application.getResource (resourceName);
            }

            // find from classpath;
            URL url = getClassPathResource (resourceName);
            if (url != null) return url;

            // find from context-root
            url = application.getResource (resourceName);
            if (url != null) return url;

            // Last resort: the combined name as a file system path, accepted only when it exists
            // within the folder named by the prefix.
            File file = new File (resourceName);
            if (file.exists () && UploadServlet.isInside (new File (prefix), file)) {
                return file.toURL ();
            } else {
                return null;
            }
        }
    }

    private URL getClassPathResource (String resourceName) {
        ClassLoader loader = getClass ().getClassLoader ();
        return loader.getResource (resourceName);
    }

    // Parses one mapping XML, handing its 'mappings' section to MappingConfigParser, and merges
    // the resulting map into the shared table.
    private void loadMappings (URL url) throws IOException, SAXException {
        ApplicationConfigParser parser = new ApplicationConfigParser (url);
        parser.addParserClass ("mappings", MappingConfigParser.class);
        parser.parse ();
        @SuppressWarnings ("unchecked")
        Map<String, String> urls = (Map<String, String>) parser.getValue ("mappings");
        mappings.putAll (urls);
    }

    // Loads each file listed in the 'mapping' init parameter in order, then publishes the table
    // even when the parameter is absent.
    private void loadMappings () throws ServletException {
        ServletConfig config = getServletConfig ();
        ServletContext application = getServletContext ();
        ClassLoader loader = getClass ().getClassLoader ();

        String value = config.getInitParameter ("mapping");
        if (value != null) {
            String[] items = separator.split (value);
            try {
                for (String s : items) {
                    if (s == null || s.trim ().length () <= 0) continue;
                    s = s.trim ();
                    // 'classpath:' items lose one leading slash for the class loader, items
                    // starting with '/' are context-root resources, 'file:' items are URLs, and
                    // any other item is ignored.
                    if (s.startsWith ("classpath:")) {
                        s = s.substring ("classpath:".length ());
                        if (s.charAt (0) == '/') s = s.substring (1);
                        loadMappings (loader.getResource (s));
                    } else if (s.charAt (0) == '/') {
                        // from context root
                        loadMappings (application.getResource (s));
                    } else if (s.startsWith ("file:")) {
                        loadMappings (new URL (s));
                    }
                }
            } catch (Exception ex) {
                // One unreadable file fails initialisation; files before it are already merged.
                throw new ServletException (ex);
            }
        }

        application.setAttribute (MAPPING_CONTEXT_KEY, mappings);
    }

    private void loadPrivateFolderConfig () {
        ServletConfig config = getServletConfig ();
        ServletContext application = getServletContext ();
        ClassLoader loader = getClass ().getClassLoader ();

        // Boolean.valueOf accepts 'true' in any case and treats a missing parameter as false,
        // leaving the feature off.
        String supported = config.getInitParameter ("private-folder-supported");
        if (Boolean.valueOf (supported)) {
            // enable private folder fetcher
            String className = config.getInitParameter ("private-folder-fetcher");
            if (!StringUtil.isEmpty (className)) {
                className = className.trim ();
                try {
                    @SuppressWarnings ("unchecked")
                    Class<IPrivateFolderFetcher> clazz = (Class<IPrivateFolderFetcher>) loader.loadClass (className);
                    // The class needs a public no-argument constructor; one instance is shared by
                    // all requests through the servlet context.
                    IPrivateFolderFetcher fetcher = clazz.newInstance ();
                    application.setAttribute (PRIVATE_SESSION_KEY, fetcher);
                } catch (Exception ex) {
                    // A failure is only printed and the attribute stays unset, so UploadServlet
                    // answers 403 for non-public folders.
                    ex.printStackTrace ();
                }
            }
        }
    }
}
