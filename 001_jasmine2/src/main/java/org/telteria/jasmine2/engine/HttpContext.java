package org.telteria.jasmine2.engine;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.telteria.jasmine2.web.controls.Page;

/**
 * this class represent page execute context
 * <p>usage:</p>
 * <pre>
 * public void foo () {
 *     HttpContext context = HttpContext.current ();
 *     HttpServletRequest request = context.getRequest ();
 *     HttpServletResponse response = context.getResponse ();
 *     String agent = request.getHeader ("user-agent");
 *
 * }
 * </pre>
 */
public class HttpContext {
    private Page page;
    private ServletContext application;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession session;
    private Browser browser;
    private Map <String, Object> attrs = new HashMap<String, Object> ();

    private static final String BROWSER_SESSION_KEY =
            "org.telteria.jasmine2.engine.HttpContext.browser";

    public static final int SCOPE_PAGE          = 0;
    public static final int SCOPE_REQUEST       = 1;
    public static final int SCOPE_SESSION       = 2;
    public static final int SCOPE_APPLICATION   = 3;

    /**
     * Each request thread holds its own context; construction binds the new instance to the
     * current thread.
     */
    static ThreadLocal<HttpContext> threadLocal = new ThreadLocal<> ();

    /**
     * Returns null on a thread where no context has been constructed.
     */
    public static HttpContext current () {
        return threadLocal.get ();
    }

    /* package */ HttpContext () {
        threadLocal.set (this);
    }

    public Page getPage () {
        return this.page;
    }

    public void setPage (Page page) {
        this.page = page;
    }

    public ServletContext getApplication () {
        return this.application;
    }

    /* package */ void setApplication (ServletContext application) {
        this.application = application;
    }

    public HttpServletRequest getRequest () {
        return this.request;
    }

    /* package */ void setRequest (HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse () {
        return this.response;
    }

    /* package */ void setResponse (HttpServletResponse response) {
        this.response = response;
    }

    public HttpSession getSession () {
        return this.session;
    }

    /* package */ void setSession (HttpSession session) {
        this.session = session;
    }

    /**
     * set an attribute to page scope
     * @param key an attribute key
     * @param value an attribute value
     */
    public void setAttribute (String key, Object value) {
        this.attrs.put (key, value);
    }

    /**
     * get an attribute from page scope
     * @param key an attribute key
     * @return an attribute with key or <code>null</code> if not found
     */
    public Object getAttribute (String key) {
        return this.attrs.get (key);
    }

    /**
     * remove an attribute from page scope
     * @param key an attribute key
     */
    public void removeAttribute (String key) {
        this.attrs.remove (key);
    }

    /**
     * clear all the attributes from page scope
     */
    public void clearAttributes () {
        this.attrs.clear ();
    }

    /**
     * The session scope needs setSession to have been called first; a null session makes this
     * lookup throw.
     */
    public Object getAttribute (String key, int scope) {
        switch (scope) {
            case SCOPE_PAGE:
                return this.getAttribute (key);
            case SCOPE_REQUEST:
                return this.request.getAttribute (key);
            case SCOPE_SESSION:
                return this.session.getAttribute (key);
            case SCOPE_APPLICATION:
                return this.application.getAttribute (key);
            default:
                throw new IllegalArgumentException ("Invalid argument scope !");
        }
    }

    /**
     * Searches page, request, session, then application scope and returns the first non-null
     * value.
     */
    public Object findAttribute (String key) {
        for (int i = SCOPE_PAGE; i <= SCOPE_APPLICATION; i++) {
            try {
                Object obj = this.getAttribute (key, i);
                if (obj == null) continue;
                return obj;
            } catch (IllegalArgumentException ignore) {}
        }
        return null;
    }

    /**
     * The parsed Browser is cached in the HTTP session, so the user-agent is parsed once per
     * session. This call creates a session if none exists.
     */
    public Browser getBrowser () {
        if (this.browser == null) {
            HttpSession session = request.getSession ();
            this.browser = (Browser) session.getAttribute (BROWSER_SESSION_KEY);
            if (this.browser == null) {
                this.browser = new Browser (request.getHeader ("user-agent"));
                session.setAttribute (BROWSER_SESSION_KEY, this.browser);
            }
        }
        return this.browser;
    }
}
