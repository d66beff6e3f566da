/*
 * Serves Jasmine pages. For each request it maps the servlet path to a generated page class and
 * compiles that class from the page source into the container's temp directory when the class file
 * is missing or older than the source. It does the same first for every user control the page
 * names in its taglib directives, then loads the page through a JasmineClassLoader and drives its
 * lifecycle. init settles debug mode, the src and classes directories and locale support, taken
 * either from servlet init parameters or from the attributes JasmineContextListener stored.
 * service then runs the page stages, handles forwards, redirects and PDF output, and in debug mode
 * renders a DefaultErrorPage for a failure.
 */
package org.telteria.jasmine2.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.telteria.i18n.IResourceManager;
import org.telteria.i18n.LocaleUtil;
import org.telteria.jasmine2.configure.JasmineConfig;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.i18n.WebResourceManager;
import org.telteria.jasmine2.javac.IClasspathBuilder;
import org.telteria.jasmine2.javac.JasmineClassLoader;
import org.telteria.jasmine2.javac.JasmineCreator2;
import org.telteria.jasmine2.javac.JasmineFileInfo;
import org.telteria.jasmine2.javac.configuration.ConfigurationParser;
import org.telteria.jasmine2.parser.CharsetDetector;
import org.telteria.jasmine2.parser.ParseException;
import org.telteria.jasmine2.parser.TaglibDirective;
import org.telteria.jasmine2.util.ClasspathBuilderFactory;
import org.telteria.jasmine2.web.controls.Page;
import org.telteria.util.StringUtil;

public class JasmineEngine extends HttpServlet {
    private static final Logger logger = Logger.getLogger ( JasmineEngine.class );

    /**
     * Guards directory creation and the lazy creation of the shared class loader in prepareDirs,
     * since service can run on several threads at once.
     */
    private static final Object locker = new Object ();
    public static final String J2EE_TEMP_DIR = "javax.servlet.context.tempdir";
    public static final String I18N_SUPPORTED = "i18n.supported";

    /**
     * Static, so one value is shared by every instance of this servlet; each init call overwrites
     * it.
     */
    public static boolean debugMode = true;

    private File srcdir, outdir, basedir;
    private JasmineClassLoader loader;
    /**
     * Maps a user control's class name to the class names of the pages that include it; filled in
     * getPage and read when the control is rebuilt so those pages' loaders can be dropped.
     */
    private final Map<String, Set<String>> cache = new ConcurrentHashMap<String, Set<String>> ();
    /**
     * Compile classpath, built by the first getClassPath call and returned unchanged afterwards.
     */
    private String cp;
    private boolean i18nSupported = false;
    private Locale defaultLocale;

    /**
     * Classpath URLs set by getClassPath, with the classes directory added; static so getClassURLs
     * can read them without an instance.
     */
    private static Set<URL> urls = new HashSet<URL> ();
    private static URL[] urlArray;

    /**
     * Builds the array once on the first call from the non-null, non-empty entries of urls and
     * returns that same array on later calls.
     */
    public static URL[] getClassURLs () {
        if (urlArray == null) {
            List<URL> list = new ArrayList<URL> ();
            for (URL url : urls) {
                if (url != null && !StringUtil.isEmpty (url.toString ())) {
                    list.add (url);
                }
            }

            // Sized to the list, so toArray fills and returns this array itself.
            URL[] a = new URL[list.size ()];
            if (logger.isDebugEnabled ()) {
                logger.debug (String.format ("a = %s", Arrays.toString (a)));
            }

            urlArray = list.toArray (a);
            if (logger.isDebugEnabled ())
                logger.debug (String.format ("urlArray = %s", Arrays.toString (urlArray)));
        }

        return urlArray;
    }

    @Override public void init () throws ServletException {
        super.init();
        ServletConfig config = getServletConfig();
        // A non-empty debug init parameter wins over JasmineConfig.debug: the trimmed value is
        // compared with "true" ignoring case, so "TRUE " gives true and "yes" gives false.
        String modeParam = config.getInitParameter("debug");
        if (!StringUtil.isEmpty (modeParam)) {
            debugMode = "true".equalsIgnoreCase (modeParam.trim ());
        } else {
            debugMode = JasmineConfig.debug;
        }
        try {
            ServletContext context = getServletContext();
            // The container supplies a private temp directory under this attribute; generated
            // sources go to src and compiled classes to classes beneath it.
            basedir = (File) context.getAttribute(J2EE_TEMP_DIR);
            srcdir = new File(basedir, "src");
            outdir = new File(basedir, "classes");

            /*
             * parse compile config file
             */
            ConfigurationParser.parse();

            // Servlet init parameters take priority: when i18n.supported is set, the manager is
            // built here under the attribute names the listener uses, and any value other than
            // "true" (ignoring case) leaves locale support off even if JasmineConfig has an i18n
            // section.
            String param = config.getInitParameter(I18N_SUPPORTED);
            if (!StringUtil.isEmpty(param)) {
                i18nSupported = Boolean.valueOf(param);
                if (i18nSupported) {
                    String resourceBase = config.getInitParameter("i18n.resource");
                    param = config.getInitParameter("i18n.default.locale");
                    defaultLocale = LocaleUtil.parseLocale(param);
                    WebResourceManager manager = new WebResourceManager(context, defaultLocale, resourceBase);
                    manager.initResources();
                    context.setAttribute("jasmine.i18n.resource.manager", manager);
                    context.setAttribute("jasmine.i18n.supported.locales", manager.getSupportedLocales());
                    context.setAttribute("jasmine.i18n.default.locale", defaultLocale);
                }
            } else if (JasmineConfig.i18n != null) {
                i18nSupported = true;
                defaultLocale = (Locale)context.getAttribute("jasmine.i18n.default.locale");
            }
        } catch (Exception ex) {
            // Any setup failure is logged and rethrown as ServletException, so the servlet is not
            // put into service.
            logger.fatal (ex.getMessage (), ex);
            throw new ServletException (ex);
        }
    }

    /**
     * Multipart form posts are wrapped in JasmineRequest, other requests pass through as they are.
     * A session is always created because the locale handling in service stores its choice there.
     */
    private HttpContext buildHttpContext (HttpServletRequest req, HttpServletResponse response) throws IOException {
        HttpServletRequest request;
        if (isMultipartContent (req)) {
            request = new JasmineRequest (req);
        } else {
            request = req;
        }

        HttpContext context = new HttpContext ();
        context.setApplication (getServletContext ());
        context.setRequest (request);
        context.setResponse (response);
        context.setSession (request.getSession (true));
        return context;
    }

    @Override protected void service (HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
        // Built before the page so debugPageInfo can log the class name and the source and class
        // paths derived from the servlet path.
        JasmineFileInfo info = new JasmineFileInfo (req.getServletPath (), srcdir, outdir);
        debugPageInfo (info);

        Page page = null;
        HttpContext context = buildHttpContext (req, response);
        try {
            HttpServletRequest request = context.getRequest ();
            page = getPage (info, request);
            // getPage returns null when PageScaner cannot find the page source
            // (FileNotFoundException), which becomes a 404.
            if (page == null) {
                response.sendError (HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            context.setPage (page);

            // 强制设置HTML表单提交的编码设置
            request.setCharacterEncoding (page.getPageCharset ());

            if (i18nSupported) {
                // 处理国际化支持
                HttpSession session = context.getSession ();
                // Locale choice: a non-empty __lang parameter wins and is stored in the session
                // when it differs from the stored one; otherwise the session locale is used;
                // otherwise the default, which is then stored. A request with __lang changes the
                // session, and the next request without it reuses that value.
                Locale current = (Locale) session.getAttribute ("telteria.jasmine2.locale");
                String language = request.getParameter ("__lang");
                Locale locale;
                if (!StringUtil.isEmpty (language)) {
                    locale = LocaleUtil.parseLocale (language);
                    if (!locale.equals (current)) {
                        session.setAttribute ("telteria.jasmine2.locale", locale);
                    }
                } else if (current != null) {
                    locale = current;
                } else {
                    locale = defaultLocale;
                    session.setAttribute ("telteria.jasmine2.locale", locale);
                }

                // Read from the context attribute set either in init or by JasmineContextListener.
                IResourceManager manager = (IResourceManager) getServletContext ().getAttribute ("jasmine.i18n.resource.manager");
                page.setLocale (locale);
                page.setDefaultLocale (defaultLocale);
                page.setSupportedLocales (manager.getSupportedLocales ());
            }

            // The page must get its context before init, and the stages run in this order: init,
            // preload, load, then event dispatch.
            page.setHttpContext (context);
            page.init ();
            page.preload ();
            page.load ();

            // Events are dispatched only when validControls accepts the page's controls.
            if (page.validControls(page)) {
                page.dispatchEvent();
            }

            // 处理forward以及sendRedirect (1 = forward)
            String url = page.getTarget();
            // A target set during load or event handling ends the request here without rendering.
            // A forward passes the unwrapped original request when it was wrapped as
            // JasmineRequest; any other goto type redirects.
            if (url != null) {
                int type = page.getGotoType();
                if (type == 1) {
                    RequestDispatcher dispatcher = request.getRequestDispatcher(url);
                    ServletRequest forwardRequest;
                    if (request instanceof JasmineRequest) {
                        forwardRequest = ((JasmineRequest)request).getOrigRequest();
                    } else {
                        forwardRequest = request;
                    }
                    dispatcher.forward(forwardRequest, response);
                } else {
                    response.sendRedirect(url);
                }
                return;
            }

            page.loadComplete();
            // Child controls are created here only when no earlier stage has created them.
            if (!page.isChildControlsCreated()) {
                page.createChildControls();
            }

            String contentType = page.getContentType();
            PrintWriter writer = null;
            StringWriter sw = null;
            // Output choice: no content type gives text/plain in UTF-8; text/html sets the page
            // charset on the request again; application/pdf renders into a StringWriter instead of
            // the response so PDFProcessor can convert the markup; any other type is written
            // straight to the response.
            if (StringUtil.isEmpty(contentType)) {
                contentType = "text/plain;charset=utf-8";
                response.setContentType(contentType);
                writer = response.getWriter();
            } else if (contentType.startsWith("text/html")) {
                request.setCharacterEncoding (page.getPageCharset());
                response.setContentType(contentType);
                writer = response.getWriter();
            } else if (contentType.startsWith("application/pdf")) {
                sw = new StringWriter();
                writer = new PrintWriter(sw, true);
            } else {
                response.setContentType(contentType);
                writer = response.getWriter();
            }

            page.render(writer);

            // 转化pdf
            if (contentType.startsWith("application/pdf")) {
                // Both writers are flushed so all rendered text is in the buffer before it is
                // read.
                writer.flush();
                sw.flush();
                new PDFProcessor(basedir).processPDF(page, sw.getBuffer().toString());
            }

            response.flushBuffer();
        } catch (Throwable t) {
            t.printStackTrace();
            // In debug mode the failure is logged and shown through DefaultErrorPage, which goes
            // through the same stages via lifeCircle before rendering; otherwise it is rethrown
            // for the container. An EventException from the error page itself is only printed.
            if (debugMode) {
                response.setContentType("text/html;charset=utf-8");
                logger.error(t.getMessage(), t);
                page = new DefaultErrorPage(t);
                try {
                    lifeCircle(page, context);
                    page.render(response.getWriter());
                    response.flushBuffer();
                } catch (EventException e) {
                    e.printStackTrace();
                }
            } else {
                throw new ServletException(t);
            }
        } finally {
            // Runs on every path, including the early 404 and redirect returns: disposes the page
            // and removes this thread's HttpContext entry so a reused container thread does not
            // keep it. Errors here are only logged.
            try {
                if (page != null) {
                    page.dispose();
                }
                HttpContext.threadLocal.remove();
            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }
        }
    }

    /**
     * Runs a page through the same stages as service, including forward or redirect, but sets no
     * content type and does not render; used for the error page. Unlike service, loadComplete runs
     * before the target check.
     */
    private void lifeCircle(Page page, HttpContext context) throws EventException, IOException, ServletException {
        page.setHttpContext(context);
        page.init();
        page.preload();
        page.load();
        if (page.validControls(page)) {
            page.dispatchEvent();
        }

        page.loadComplete();
        String url = page.getTarget();
        HttpServletRequest request = context.getRequest();
        HttpServletResponse response = context.getResponse();
        if (url != null) {
            int type = page.getGotoType();
            if (type == 1) {
                RequestDispatcher dispatcher = request.getRequestDispatcher(url);
                ServletRequest forwardRequest;
                if (request instanceof JasmineRequest) {
                    forwardRequest = ((JasmineRequest)request).getOrigRequest();
                } else {
                    forwardRequest = request;
                }
                dispatcher.forward(forwardRequest, response);
            } else {
                response.sendRedirect(url);
            }
            return;
        }

        if (!page.isChildControlsCreated()) {
            page.createChildControls();
        }
    }

    /**
     * Resolves "." and ".." with a stack, dropping a ".." that would climb above the top.
     * "pages/sub/../ctl/./a" gives "pages/ctl/a"; "/x/../y" splits into "", x, .., y and gives
     * "y", because the empty leading segment adds nothing and so no separator is written before y.
     */
    private String getAbsolutePath (String relative) {
        // 如果是Windows的路径，首先把所有的"\"，替换成"/"
        if (relative.indexOf ('\\') != -1) {
            relative = relative.replace ('\\', '/');
        }

        String[] a = relative.split ("/");
        Stack<String> stack = new Stack<String> ();
        for (String part : a) {
            if ("..".equals (part)) {
                // 如果要求的路径超出了目录本身，则忽略
                if (!stack.isEmpty ()) {
                    stack.pop ();
                }
            } else if (".".equals (part)) {
                // 如果是当前目录，则忽略
            } else {
                stack.push (part);
            }
        }

        StringBuilder builder = new StringBuilder ();
        for (String part : stack) {
            if (builder.length () > 0) {
                builder.append ('/');
            }

            if (!StringUtil.isEmpty (part)) {
                builder.append (part);
            }
        }

        return builder.toString ();
    }

    /**
     * Builds the page's user controls if needed, then the page itself, and loads the page class.
     * Each taglib URI resolves as "~x" to "x", "/x" as it is, or otherwise relative to the page's
     * directory: page "/admin/list" with URI "../c/ctl" gives "/admin/../c/ctl" and then "c/ctl".
     */
    private Page getPage (JasmineFileInfo info, HttpServletRequest request) throws IOException,
                                                                                   ParseException,
                                                                                   ClassNotFoundException,
                                                                                   InstantiationException,
                                                                                   IllegalAccessException {
        // Must run first, because it also creates the class loader used below.
        prepareDirs ();

        PageScaner scaner = new PageScaner (request.getServletPath ());
        List<TaglibDirective> list;
        try {
            list = scaner.scan ();
        } catch (FileNotFoundException ex) {
            return null;
        }

        String currentPath = request.getServletPath ();
        // Keeps only the directory part: "/admin/list" becomes "/admin"; a path without "/" is
        // kept whole.
        int pos = currentPath.lastIndexOf ("/");
        if (pos != -1) {
            currentPath = currentPath.substring (0, pos);
        }

        Map<String, String> map = new HashMap<String, String> ();
        if (list != null) {
            for (TaglibDirective taglib : list) {
                String uri = taglib.getURI ();
                String userControlFile;
                if (uri.charAt (0) == '~') {
                    userControlFile = uri.substring (1);
                } else if (uri.charAt (0) == '/') {
                    userControlFile = uri;
                } else {
                    userControlFile = getAbsolutePath (currentPath + '/' + taglib.getURI ());
                }
                logger.debug ("find user control: " + userControlFile);

                JasmineFileInfo fileInfo = new JasmineFileInfo (userControlFile, srcdir, outdir);
                // The page is recorded as a dependent before the staleness check, so a rebuild of
                // the control below also drops this page's loader.
                synchronized (cache) {
                    Set<String> set = cache.get (fileInfo.getClassName ());
                    if (set == null) {
                        set = new HashSet<String> ();
                        cache.put (fileInfo.getClassName (), set);
                    }

                    set.add (info.getClassName ());
                }

                fileInfo.createPackageDir ();
                // When a control is rebuilt, the loaders of every page recorded as using it are
                // removed so those pages load again against the new control class.
                if (needCreatePage (fileInfo)) {
                    synchronized (cache) {
                        // 移除依赖关系
                        Set<String> set = cache.get (fileInfo.getClassName ());
                        if (set != null) {
                            for (String name : set) {
                                loader.removeLoader (name);
                            }
                        }
                    }

                    logger.debug ("preparing to create user control " + userControlFile);
                    createPage (fileInfo, null);
                    logger.debug (userControlFile + " created as " + fileInfo.getClassFile ());
                }

                // Maps the tag name to the control's class name; the map is passed to the page
                // compiler.
                map.put (taglib.getName (), fileInfo.getClassName ());
            }
        }

        // Removing the old loader before compiling makes load below pick up the new class; a page
        // without controls passes null instead of an empty map.
        if (needCreatePage (info)) {
            loader.removeLoader (info.getClassName ());
            createPage (info, map.size () == 0 ? null : map);
        }
        return loader.load (info.getClassName ());
    }

    /**
     * Stale when the class file is missing or, with an unpacked web application (getRealPath
     * non-null), when the source is newer than the class file. With no real path an existing class
     * file is always kept.
     */
    private boolean needCreatePage (JasmineFileInfo info) {
        ServletContext context = getServletContext ();
        String root = context.getRealPath ("/");
        // 类编译目标文件不存在，必须生成
        if (!info.getClassFile ().exists ()) {
            return true;
        }

        if (root != null) {
            // 我判断的条件是：jsp文件比class文件新
            File jsp = new File (context.getRealPath (info.getOrignalPath ()));
            if (jsp.lastModified () > info.getClassFile ().lastModified ()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the page source in the charset CharsetDetector reports, from the classpath when the
     * web application has no real path, otherwise from disk, and hands it to JasmineCreator2 to
     * generate and compile into the locations in info.
     */
    private void createPage (JasmineFileInfo info, Map<String, String> userControls) throws IOException, ParseException {
        Reader in;
        ServletContext context = getServletContext ();
        String root = context.getRealPath ("/");
        if (root == null) {
            // 页面文件在一个jar包内，这就需要通过getResource的方式获取文件内容
            URL url = getClass ().getResource (info.getOrignalPath ());
            URLConnection conn = url.openConnection ();
            String charset = new CharsetDetector (url).getCharset ();
            in = new InputStreamReader (conn.getInputStream (), charset);
        } else {
            // 在不打包的环境中，直接从文件中取
            File jsp = new File (context.getRealPath (info.getOrignalPath ()));
            String charset = new CharsetDetector (jsp.toURI ().toURL ()).getCharset ();
            in = new InputStreamReader (new FileInputStream (jsp), charset);
        }

        JasmineCreator2 creator = new JasmineCreator2 ();
        // getClassPath runs before create, which also registers the compile URLs with
        // JasmineCreator2 on the first call.
        creator.setCompileClassPath (getClassPath ());

        // User control classes and their class path (info's class directory) are set only when the
        // page uses at least one control.
        if (userControls != null) {
            creator.setUserControl (userControls);
            creator.setUserControlClassPath (info.getClassDir ());
        }
        creator.setReader (in);
        creator.create (info);
        in.close ();
    }

    /**
     * Creates the src and classes directories and the shared class loader only when they are
     * missing, so repeated calls do nothing more; a failed mkdirs becomes an IOException naming
     * the directory.
     */
    private void prepareDirs () throws IOException {
        synchronized (locker) {
            if (!srcdir.exists ()) {
                if (!srcdir.mkdirs ()) {
                    throw new IOException ("Can't create folder: " + srcdir.getCanonicalPath ());
                }
            }

            if (!outdir.exists ()) {
                if (!outdir.mkdirs ()) {
                    throw new IOException ("Can't create folder: " + outdir.getCanonicalPath ());
                }
            }

            if (loader == null) {
                loader = new JasmineClassLoader (outdir);
            }
        }
    }

    /**
     * Built once: the builder's classpath followed by the classes directory, joined by the
     * platform path separator, for example "lib.jar:/tmp/classes" on Unix. As a side effect it
     * replaces the static urls set, adds the classes directory and passes the set to
     * JasmineCreator2.
     */
    private String getClassPath () throws IOException {
        if (cp != null) return cp;

        IClasspathBuilder builder = ClasspathBuilderFactory.newClasspathBuilder (getServletContext ());
        urls = builder.getClasspathUrls();
        urls.add (outdir.toURI ().toURL ());
        JasmineCreator2.setCompileUrls (urls);

        StringBuilder sb = new StringBuilder (builder.getClasspath ());
        sb.append (File.pathSeparatorChar).append (outdir.getCanonicalPath ());
        return cp = sb.toString ();
    }

    private boolean isMultipartContent (HttpServletRequest request) {
        String contentType = request.getHeader ("content-type");
        // A substring match, so a header such as "multipart/form-data; boundary=xyz" also counts.
        return contentType != null && contentType.contains ("multipart/form-data");
    }

    private void debugPageInfo (JasmineFileInfo info) {
        // Logs nothing, and builds none of the strings, unless debug logging is on.
        if (logger.isDebugEnabled ()) {
            logger.debug ("================= Jasmine Page Info ====================");
            logger.debug ("* class name  : " + info.getClassName ());
            logger.debug ("* file name   : " + info.getFileName ());
            logger.debug ("* orignal path: " + info.getOrignalPath ());
            logger.debug ("* package name: " + info.getPackageName ());
            logger.debug ("* package path: " + info.getPackagePath ());
            logger.debug ("* src file    : " + info.getSrcFile ().getAbsolutePath ());
            logger.debug ("* class file  : " + info.getClassFile ());
            logger.debug ("* class dir   : " + info.getClassDir ());
            logger.debug ("=========================================================");
        }
    }
}
