/*
 * Fetches another URL's content over HTTP at render time and writes it into the page. render calls
 * connect, which resolves url against the current request, stores the result back into url, and
 * sends the encoded parameters in the query for GET or in the body for POST. A non-200 response
 * renders an error panel; otherwise flushContent streams the body. With translate on, the body is
 * parsed into a tag tree and replaceURL rewrites relative links against the fetched url.
 */
package org.telteria.jasmine2.web.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.parser.DocumentReader;
import org.telteria.jasmine2.parser.ParseException;
import org.telteria.jasmine2.parser.Tag;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.Literal;
import org.telteria.jasmine2.web.controls.Panel;
import org.telteria.jasmine2.web.controls.WebContainer;

/**
 * <p>include 元素是一个比较特殊的元素，它仅仅只是把一个网址的内容在页面上进行输出。
 * 如果 include 元素的 translate 属性被设置为 true，那么其内容中的 a、link、script、img
 * 四种标签的路径，将会自动替换为 absolute 的路径进行输出。</p>
 *
 * <p>translate 属性被设置为 false 时，不对输出内容进行处理，直接输出。</p>
 */
public class IncludeControl extends WebContainer {
    /**
     * Request parameters. Keys are sent as given, and values are URL-encoded as UTF-8 by
     * parseParameters, so each value must be non-null for URLEncoder.encode.
     */
    protected   Map<String, String> parameters = new HashMap<String, String> ();
    private     boolean translate = false, attachUserAgent = false;
    /**
     * encoding is the charset used to decode the fetched response in flushContent; parameters are
     * always encoded as UTF-8.
     */
    private     String url, method = "GET", encoding = "UTF-8";

    public IncludeControl () {
        super ();
        htmlTagName = "";
    }

    /**
     * @return boolean
     */
    public boolean isTranslate () {
        return translate;
    }

    /**
     * @param translate boolean
     */
    public void setTranslate (boolean translate) {
        this.translate = translate;
    }

    /**
     * @return String
     */
    public String getUrl () {
        return url;
    }

    /**
     * @param url String
     */
    public void setUrl (String url) {
        this.url = url;
    }

    /**
     * @return String
     */
    public String getMethod () {
        return method;
    }

    /**
     * @param method String
     */
    public void setMethod (String method) {
        this.method = method;
    }

    /**
     * @return String
     */
    public String getEncoding () {
        return encoding;
    }

    /**
     * @param encoding String
     */
    public void setEncoding (String encoding) {
        this.encoding = encoding;
    }

    /**
     * @return boolean
     */
    public boolean isAttachUserAgent () {
        return attachUserAgent;
    }

    /**
     * @param attachUserAgent boolean
     */
    public void setAttachUserAgent (boolean attachUserAgent) {
        this.attachUserAgent = attachUserAgent;
    }

    /**
     * @param writer {@link PrintWriter} 输出对象。
     *
     * @see   WebContainer#render(PrintWriter)
     */
    @Override
    public void render (PrintWriter writer) throws IOException, EventException {
        // No tag of its own and no child control is written; the output is only what connect
        // fetches, or its error panel.
        connect (writer);
    }

    private String getRealUrl () throws IOException {
        String text = url.toLowerCase ();

        String remoteAddress;

        if (text.startsWith ("http://") || text.startsWith ("https://")) {
            remoteAddress = url;    // this is an absolute path
        } else {
            // this is an relative path, convert it to absolute

            HttpServletRequest request = context.getRequest ();
            String requestURL = request.getRequestURL ().toString ();
            if (text.charAt (0) == '/') {
                // 此路径是相对于服务器域名的绝对路径
                URL u = new URL (requestURL);
                remoteAddress = u.getProtocol () + "://" + u.getHost ();
                if (u.getPort () != u.getDefaultPort () && u.getPort () != -1) {
                    remoteAddress += ":" + u.getPort ();
                }
                remoteAddress += url;       // 源url中包含相对于本站的绝对路径
            } else {
                // 此路径是相对于源url的路径
                int pos = requestURL.lastIndexOf ('/');
                remoteAddress = requestURL.substring (0, pos + 1) + url;
            }
        }

        return remoteAddress;
    }
    
    /**
     * Joins the parameters as key=value pairs with '&' in HashMap order, so a = "x y" gives
     * "a=x+y". An empty map gives an empty string, which adds nothing to the URL.
     */
    private String parseParameters () throws IOException {
        StringBuilder builder = new StringBuilder ();
        for (String key : parameters.keySet ()) {
            if (builder.length () > 0) {
                builder.append ('&');
            }
            
            String value = parameters.get (key);
            value = URLEncoder.encode (value, "UTF-8");
            builder.append (key).append ('=').append (value);
        }
        
        return builder.toString ();
    }

    private void connect (PrintWriter writer) throws IOException {
        // The resolved address replaces url, and replaceURL later reads this field to rewrite
        // links against the fetched page.
        url = getRealUrl ();
        String parameters = parseParameters ();
        if ("GET".equalsIgnoreCase (method) && parameters.length () > 0) {
            url = url + '?' + parameters;
        }

        URL u = new URL (url);
        HttpURLConnection conn = (HttpURLConnection)u.openConnection ();
        try {
            conn.setDoOutput (true);

            if (attachUserAgent) {
                conn.setRequestProperty ("User-Agent", context.getBrowser ().userAgent);
            } else {
                // Without attachUserAgent, the User-Agent header is sent as an empty string
                // instead of the visitor's browser string.
                conn.setRequestProperty ("User-Agent", "");
            }

            if ("POST".equalsIgnoreCase (method)) {
                conn.setDoInput (true);
                OutputStream out = conn.getOutputStream ();
                PrintWriter pw = new PrintWriter (out, true);
                // For POST, the parameters form the request body, followed by the line separator
                // that println adds.
                pw.println (parameters);
                pw.flush ();
                out.flush ();
            }

            int responseCode = conn.getResponseCode ();
            // Any status other than 200 renders the error panel in place of the content. An
            // EventException from rendering the panel is only printed.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                IWebControl control = getErrorMessage (responseCode, conn.getResponseMessage ());
                try {
                    control.render (writer);
                } catch (EventException ex) {
                    ex.printStackTrace ();
                } finally {
                    conn.disconnect ();
                }
                return;
            }

            InputStream in = conn.getInputStream ();
            flushContent (in, writer);
        } catch (ParseException ex) {
            // Parse failures from translate mode are rethrown as IOException, carrying only the
            // message.
            throw new IOException (ex.getMessage ());
        } finally {
            conn.disconnect ();
        }
    }

    /**
     * With translate on, the whole response is parsed into one tag tree before anything is
     * written. Otherwise it is copied in 1024-character chunks, and the writer is flushed after
     * each chunk.
     */
    private void flushContent (InputStream in, Writer writer) throws IOException, ParseException {
        Reader reader = new InputStreamReader (in, encoding);
        if (translate) {
            DocumentReader dr = new DocumentReader (reader);
            Tag root = dr.parse ();
            translateTag (root);
            writer.write (root.toString ());
            writer.flush ();
        } else {
            char[] buff = new char [1024];
            int length;

            while ((length = reader.read (buff)) != -1) {
                writer.write (buff, 0, length);
                writer.flush ();
            }
        }   // end if
    }

    /**
     * Walks the tag tree depth-first, rewriting href on a and link tags and src on script and img
     * tags, with names matched ignoring case. Missing or blank values are left alone.
     */
    private void translateTag (Tag tag) throws MalformedURLException {
        String name = tag.getName ();

        if ("A".equalsIgnoreCase (name) || "LINK".equalsIgnoreCase (name)) {
            // 处理超链接
            String href = tag.getAttribute ("href");
            if (href != null && href.trim ().length () != 0) {
                tag.setAttribute ("href", replaceURL (href));
            }
        } else if ("script".equalsIgnoreCase (name) || "IMG".equalsIgnoreCase (name)) {
            // 处理 script 与 img 的 src 属性
            String src = tag.getAttribute ("src");
            if (src != null && src.trim ().length () != 0) {
                tag.setAttribute ("src", replaceURL (src));
            }
        }

        // 处理当前节点的子节点
        Tag[] children = tag.getChildren ();
        if (children != null && children.length > 0) {
            for (Tag child : children) {
                translateTag (child);
            }
        }
    }

    private String replaceURL (String address) throws MalformedURLException {
        String text = address.toLowerCase ();
        // an absolute link, or one relative to the protocol, which the page's own protocol resolves
        if (text.startsWith ("http://") || text.startsWith ("https://") || text.startsWith ("//")) {
            return address;         // 此链接为绝对路径，无需额外处理。
        }
        if (text.startsWith ("javascript:")) {
            return address;
        }

        URL u = new URL (url);
        String replaced = u.getProtocol () + "://" + u.getHost ();
        // A URL without an explicit port adds no port suffix.
        if (u.getPort () != u.getDefaultPort () && u.getPort () != -1) {
            replaced += ":" + u.getPort ();
        }

        if (text.charAt (0) == '/') {
            // 此路径是相对于服务器域名的绝对路径
            return replaced + address;       // 源url中包含相对于本站的绝对路径
        } else {
            // 此路径是相对于源url的路径
            int pos = url.lastIndexOf ('/');
            return url.substring (0, pos + 1) + address;
        }
    }
    
    /**
     * Builds a red, 12px, scrolling panel that shows the status message and code, then the message
     * again. init is called on the panel before it is returned for rendering.
     */
    private IWebControl getErrorMessage (int code, String message) {
        Panel panel = new Panel ();
        panel.setStyle ("color", "#f00");
        panel.setStyle ("font-size", "12px");
        panel.setStyle ("overflow", "auto");
        
        panel.addControl (new Literal (String.format ("%s response %d<br />", message, code)));
        panel.addControl (new Literal ("Error message: " + message));
        panel.init ();
        return panel;
    }
}
