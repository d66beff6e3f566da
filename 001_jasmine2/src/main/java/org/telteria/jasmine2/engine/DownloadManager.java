/*
 * Stores downloadable files under one shared folder and serves them back. init picks the folder,
 * save writes files into it under encoded names, and service maps a request path back to one of
 * those files, checks it, and streams it as an attachment under its decoded name. encode and
 * decode turn a display name into a single URL-safe path segment and back, so names written by
 * save can be resolved by service.
 */
package org.telteria.jasmine2.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telteria.misc.Base64;
import org.telteria.misc.MimeType;
import org.telteria.util.FileInfo;
import org.telteria.util.StringUtil;
import org.telteria.util.VirtualFile;

public class DownloadManager extends HttpServlet {
    /**
     * Set by init and read by service and save, which therefore rely on init having run.
     */
    public static File downloadDir;
    private static final int MAX_LENGTH = 10240;

    @Override
    public void init () throws ServletException {
        ServletContext context = this.getServletContext ();
        ServletConfig config = this.getServletConfig ();
        String location = config.getInitParameter ("basedir");
        File basedir;
        // The 'basedir' init parameter takes precedence; otherwise the container's temporary
        // directory attribute is used.
        if (location != null) {
            basedir = new File (location);
        } else {
            basedir = (File) context.getAttribute ("javax.servlet.context.tempdir");
        }

        // If basedir is null, File treats the parent as absent and 'downloads' resolves relative
        // to the working directory.
        downloadDir = new File (basedir, "downloads");
        if (!downloadDir.exists () && !downloadDir.mkdirs ()) {
            throw new ServletException ("Can't create folder " + downloadDir);
        }
    }

    @Override
    protected void service (HttpServletRequest request, HttpServletResponse response) throws
            ServletException, IOException {
        // Constructing the context binds it to the current thread, and getBrowser below needs the
        // request set on it.
        HttpContext context = new HttpContext ();
        context.setApplication (this.getServletContext ());
        context.setRequest (request);
        context.setResponse (response);

        String path = request.getServletPath ();
        String contextPath = request.getContextPath ();
        String uri = URLDecoder.decode (request.getRequestURI (), "utf-8");
        // For context '/app' and servlet path '/downloads', the prefix '/app//downloads' collapses
        // to '/app/downloads'; a request URI '/app/downloads/docs/X' then leaves 'docs/X' once the
        // leading slash is removed.
        String prefix = contextPath + "/" + path;
        prefix = prefix.replace ("//", "/");
        String realFileName = uri.substring (prefix.length ());
        if (realFileName.charAt (0) == '/') {
            realFileName = realFileName.substring (1);
        }

        String readableFileName;
        int pos = realFileName.lastIndexOf ('/');
        if (pos != -1) {
            // Only the last segment is an encoded name; earlier segments are plain subfolders,
            // matching the path argument of save.
            readableFileName = decode (realFileName.substring (pos + 1));
        } else {
            readableFileName = decode (realFileName);
        }
        // The separator appended in the check below stops a sibling folder such as 'downloads2'
        // from passing the prefix test.
        File file = new File (downloadDir, realFileName);
        // refuse paths that resolve outside the download folder
        if (!file.getCanonicalPath ().startsWith (downloadDir.getCanonicalPath () + File.separator)) {
            response.sendError (HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        if (!file.exists ()) {
            response.sendError (HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        if (!file.canRead ()) {
            response.sendError (HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // From here realFileName is only the encoded last segment, which the non-IE header reuses.
        if (pos != -1) {
            realFileName = realFileName.substring (pos + 1);
        }

        String contentType = "application/octet-stream";
        MimeType type = FileInfo.getMimeType (readableFileName);
        // The lookup uses the decoded name; when it yields null, the generic octet-stream type is
        // sent.
        response.setContentType (type == null ? contentType : type.getName ());
        String fileName;
        Browser browser = context.getBrowser ();
        if (browser.isIE) {
            // URLEncoder writes spaces as '+', so 'my file.txt' becomes 'my+file.txt' and then
            // 'my%20file.txt'.
            fileName = URLEncoder.encode (readableFileName, "utf-8");
            fileName = fileName.replace ("+", "%20");
        } else {
            // Undoing encode's character swaps gives standard Base64 of the UTF-8 name, which is
            // wrapped as a MIME encoded word without decoding and re-encoding it.
            fileName = "=?UTF-8?B?" + realFileName.replace ('$', '/').replace ('-', '+') + "?=";
        }
        response.setHeader ("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        response.setHeader ("Content-Length", String.valueOf (file.length ()));
        response.setHeader ("Last-Modified", new Date (file.lastModified ()).toString ());
        response.setHeader ("X-Powered-By", "Jasmine2");

        // The file is streamed in chunks of 10240 bytes.
        int length;
        byte[] buff = new byte[MAX_LENGTH];
        FileInputStream fis = new FileInputStream (file);
        OutputStream os = response.getOutputStream ();
        try {
            while ((length = fis.read (buff)) != -1) {
                os.write (buff, 0, length);
            }
        } finally {
            // Closes the file even when writing fails, then pushes any buffered output to the
            // client.
            fis.close ();
            os.flush ();
            response.flushBuffer ();
        }
    }

    public static void save (VirtualFile vfile, String path) throws IOException {
        // Uses the VirtualFile's own name as the display name.
        save (vfile, path, vfile.getName ());
    }

    public static void save (VirtualFile vfile, String path, String name) throws IOException {
        // An empty path stores the file directly in downloadDir; otherwise the subfolder is
        // created on demand.
        File folder = StringUtil.isEmpty (path) ? downloadDir : new File (downloadDir, path);
        if (!folder.exists () && !folder.mkdirs ()) {
            throw new IOException ("Can't create folder " + folder.getCanonicalPath ());
        }

        // The stored name is encode(name), which is what service decodes from the last URL
        // segment.
        String fileName = folder.getCanonicalPath () + "/" + encode (name);
        vfile.saveAs (fileName);
    }

    /**
     * Base64 of the UTF-8 bytes with '+' swapped to '-' and '/' to '$', so the result contains no
     * '/' and stays one path segment; decode reverses both swaps before decoding.
     */
    public static String encode (String name) throws UnsupportedEncodingException {
        return new String (Base64.encode (name.getBytes ("utf-8")), "utf-8")
                        .replace ('+', '-').replace ('/', '$');
    }

    public static String decode (String encoded) throws UnsupportedEncodingException {
        String text = encoded.replace ('$', '/').replace ('-', '+');
        return new String (Base64.decode (text.getBytes ("utf-8")), "utf-8");
    }
}
