/*
 * Makes sure a page and the user controls it declares are compiled to current classes, then loads
 * the page class. loadPage scans the page source for taglib directives and resolves each
 * directive's URI against the page's folder. It compiles any user control whose class file is
 * missing or older than its source, and maps each tag name to its class name. The page is then
 * compiled with that map if it is stale, and loaded through a JasmineClassLoader over its class
 * directory. Sources are read from the real path when the application has one, and otherwise as a
 * classpath resource.
 */
package org.telteria.jasmine2.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.javac.JasmineClassLoader;
import org.telteria.jasmine2.javac.JasmineCreator2;
import org.telteria.jasmine2.javac.JasmineFileInfo;
import org.telteria.jasmine2.parser.CharsetDetector;
import org.telteria.jasmine2.parser.ParseException;
import org.telteria.jasmine2.parser.TaglibDirective;
import org.telteria.jasmine2.web.controls.Page;

public class PagePreparer {
    private File srcdir;
    private File outdir;
    private String pageFileName;

    private static final Logger logger = Logger.getLogger (PagePreparer.class);

    /**
     * Servlet-context attribute names under which Tomcat and WebSphere publish the application's
     * classpath; getClassPath joins them with the system classpath.
     */
    public static final String TOMCAT_CONTEXT_CLASSPATH = "org.apache.catalina.jsp_classpath";
    public static final String SYSTEM_CLASSPATH = "java.class.path";
    public static final String WEBSPHERE_CONTEXT_CLASSPATH = "com.ibm.websphere.servlet.application.classpath";
    public static final String J2EE_TEMP_DIR = "javax.servlet.context.tempdir";

    /**
     * The three values are passed unchanged to JasmineFileInfo, which derives the source, class
     * and package names from them.
     */
    public PagePreparer (String pageFileName, File srcdir, File outdir) {
        this.pageFileName = pageFileName;
        this.srcdir = srcdir;
        this.outdir = outdir;
    }

    /**
     * Returns null when the page source cannot be found. Otherwise returns an instance loaded from
     * the compiled class.
     */
    public Page loadPage () throws FileNotFoundException, Exception {
        JasmineFileInfo info = new JasmineFileInfo (pageFileName, srcdir, outdir);
        if (logger.isDebugEnabled ()) {
            logger.debug ("info.getClassName () = " + info.getClassName ());
            logger.debug ("info.getFileName () = " + info.getFileName ());
            logger.debug ("info.getOrignalPath () = " + info.getOrignalPath ());
            logger.debug ("info.getPackageName () = " + info.getPackageName ());
            logger.debug ("info.getPackagePath () = " + info.getPackagePath ());
            logger.debug ("info.getSrcFile () = " + info.getSrcFile ());
            logger.debug ("info.getClassFile () = " + info.getClassFile ());
        }

        HttpContext context = HttpContext.current ();
        HttpServletRequest request = context.getRequest ();
        // The scan reads the file named by the request's servlet path, not by pageFileName.
        PageScaner scaner = new PageScaner (request.getServletPath ());
        Page page = null;
        List<TaglibDirective> list;
        try {
            list = scaner.scan ();
        } catch (FileNotFoundException ex) {
            return null;
        }

        String currentPath = request.getServletPath ();
        // Keeps the folder part of the servlet path: /shop/list.jxd gives /shop, so a taglib URI
        // of cart.jxd names /shop/cart.jxd. A path without a slash is kept whole.
        int pos = currentPath.lastIndexOf ("/");
        if (pos != -1) {
            currentPath = currentPath.substring (0, pos);
        }

        Map<String, String> map = new HashMap<String, String> ();

        if (list != null) {
            for (TaglibDirective taglib : list) {
                String userControlFile = currentPath + '/' + taglib.getURI ();
                logger.debug ("find user control: " + userControlFile);
                JasmineFileInfo fileInfo = new JasmineFileInfo (userControlFile, srcdir, outdir);
                // after done this, the user control must be compiled.
                if (needCreatePage (fileInfo)) {
                    logger.debug ("preparing to create user control " + userControlFile);
                    createPage (fileInfo, null);
                    logger.debug (userControlFile + " created as " + fileInfo.getClassFile ());
                }

                // If two directives share a name, the later one's class wins.
                map.put (taglib.getName (), fileInfo.getClassName ());
            }
        }

        if (needCreatePage (info)) {
            // An empty map is passed as null, so the creator skips user-control setup.
            createPage (info, map.size () == 0 ? null : map);
        }

        JasmineClassLoader loader = new JasmineClassLoader (info.getClassDir ());
        page = loader.load (info.getClassName ());

        return page;
    }

    /**
     * A missing class file always forces compilation. The source timestamp is compared only when
     * the application has a real path, so without one an existing class file is always reused.
     */
    private boolean needCreatePage (JasmineFileInfo info) {
        ServletContext context = HttpContext.current ().getApplication ();
        String root = context.getRealPath ("/");
        if (!info.getClassFile ().exists ()) {
            return true;
        }

        if (root != null) {
            File jsp = new File (context.getRealPath (info.getOrignalPath ()));
            if (jsp.lastModified () > info.getClassFile ().lastModified ()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detects the source's charset before reading it. When user controls are given, the tag map
     * and the page's class directory are handed to the creator along with the compile classpath.
     */
    private void createPage (JasmineFileInfo info, Map<String, String> userControls)
                      throws IOException, ParseException {
        ServletContext context = HttpContext.current ().getApplication ();
        Reader in;
        String root = context.getRealPath ("/");
        if (root == null) {
            URL url = getClass ().getResource (info.getOrignalPath ());
            URLConnection conn = url.openConnection ();

            String charset = new CharsetDetector (url).getCharset ();
            in = new InputStreamReader (conn.getInputStream (), charset);
        } else {
            File jsp = new File (context.getRealPath (info.getOrignalPath ()));

            String charset = new CharsetDetector (jsp.toURI ().toURL ()).getCharset ();
            in = new InputStreamReader (new FileInputStream (jsp), charset);
        }

        JasmineCreator2 creator = new JasmineCreator2 ();
        creator.setCompileClassPath (getClassPath ());
        if (userControls != null) {
            creator.setUserControl (userControls);
            creator.setUserControlClassPath (info.getClassDir ());
        }
        creator.setReader (in);
        creator.create (info);
    }

    /**
     * Joins Tomcat's, WebSphere's and the system classpath with the platform separator. A missing
     * container attribute leaves an empty entry; on Unix with neither set, the result is "::"
     * followed by the system classpath.
     */
    private String getClassPath () {
        ServletContext context = HttpContext.current ().getApplication ();
        String tomcat_cp = (String) context.getAttribute (TOMCAT_CONTEXT_CLASSPATH);
        String webshere_cp = (String) context.getAttribute (WEBSPHERE_CONTEXT_CLASSPATH);
        String separtator = File.pathSeparator;
        StringBuffer classPath = new StringBuffer ().
            append (tomcat_cp == null ? "" : tomcat_cp).append (separtator).
            append (webshere_cp == null ? "" : webshere_cp).append (separtator).
            append (System.getProperty (SYSTEM_CLASSPATH));
        return classPath.toString ();
    }
}
