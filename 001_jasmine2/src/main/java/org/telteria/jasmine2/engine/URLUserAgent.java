/*
 * Resolution hook for the PDF renderer that rewrites image and stylesheet URIs so they load from
 * the web application. The caller sets base and context before rendering. processURI maps each
 * image and stylesheet URI, while the other overridden methods pass straight through to
 * ITextUserAgent.
 */
package org.telteria.jasmine2.engine;

import java.awt.Image;
import java.io.File;

import org.apache.log4j.Logger;
import org.telteria.util.StringUtil;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.pdf.ITextOutputDevice;
import org.xhtmlrenderer.pdf.ITextUserAgent;
import org.xhtmlrenderer.resource.CSSResource;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.resource.XMLResource;

public class URLUserAgent extends ITextUserAgent {
    private String base, context;
    private SharedContext sharedContext;
    /**
     * Working directory, which the constructor rewrites into a file:/ URL ending in a slash.
     */
    private String home = System.getProperty ("user.dir");

    private static final Logger logger = Logger.getLogger (URLUserAgent.class);

    public URLUserAgent (ITextOutputDevice outputDevice) {
        super (outputDevice);
        // Normalizes home: C:\work\app becomes file:/C:/work/app/, and /opt/app becomes
        // file:/opt/app/.
        if (home.indexOf ('\\') != -1)
            home = home.replace ('\\', '/');
        if (home.charAt (0) == '/')
            home = home.substring (1);
        if (home.charAt (home.length () - 1) != '/')
            home += '/';
        home = "file:/" + home;
        logger.debug ("home = " + home);
    }

    /**
     * Returns null for an empty URI. A URI under home has home replaced by base. One starting with
     * a slash gets the context path in front, so /img/a.png under context /app becomes
     * /app/img/a.png. http, https and ftp URIs are kept as they are.
     */
    private String processURI (String uri) {
        logger.debug ("processing uri: " + uri);
        if (StringUtil.isEmpty (uri)) return null;

        String ret, lower = uri.toLowerCase ();

        if (uri.startsWith (home)) {
            ret = base + uri.substring (home.length ());
        } else if (lower.startsWith ("/")) {
            ret = context + uri;
        } else if (lower.startsWith ("http://") || lower.startsWith ("https://") || lower.startsWith ("ftp://")) {
            ret = uri;
        } else if (lower.startsWith ("file:/")) {
            // A readable file: URI is kept. An unreadable one naming InternalResource.jxd loses
            // everything up to the context path and the character after it, and then gets base in
            // front. Any other file: URI gets base in front unchanged.
            File file = new File (uri.substring ("file:".length ()));
            if (file.canRead ()) {
                ret = uri;
            } else if (uri.contains ("InternalResource.jxd")) {
                int pos = uri.indexOf (context);
                ret = base + uri.substring (pos + context.length () + 1);
            } else {
                ret = base + uri;
            }
        } else {
            ret = base + uri;
        }
        logger.debug ("returnning uri: " + ret);
        return ret;
    }

    public String getBase () {
        return base;
    }

    public void setBase (String base) {
        this.base = base;
    }

    public String getContext () {
        return context;
    }

    public void setContext (String context) {
        this.context = context;
    }

    @Override
    public void setSharedContext (SharedContext sharedContext) {
        this.sharedContext = sharedContext;
        super.setSharedContext (sharedContext);
    }

    public SharedContext getSharedContext () {
        return sharedContext;
    }

    @Override
    public ImageResource getImageResource (String uri) {
        uri = processURI (uri);
        return super.getImageResource (uri);
    }

    @Override
    public CSSResource getCSSResource (String uri) {
        uri = processURI (uri);
        return super.getCSSResource (uri);
    }

    /**
     * XML and binary resources are fetched without rewriting.
     */
    @Override
    public XMLResource getXMLResource (String uri) {
        return super.getXMLResource (uri);
    }

    @Override
    public byte[] getBinaryResource (String uri) {
        return super.getBinaryResource (uri);
    }

    @Override
    public void shrinkImageCache () {
        super.shrinkImageCache ();
    }

    @Override
    public void clearImageCache () {
        super.clearImageCache ();
    }

    @Override
    protected ImageResource createImageResource (String uri, Image img) {
        return super.createImageResource (uri, img);
    }
}
