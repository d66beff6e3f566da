/*
 * Stores uploads and lists stored images under the folder of the 'user-upload' entry in the
 * mapping table that EditorResourceServlet publishes, so that servlet must be initialised first.
 * Both handlers keep the folder 'public' and replace any other by the fetcher's name for the
 * session, answering 403 without a fetcher. File names are stored encoded through DownloadManager
 * and decoded for listing, and isInside keeps resolved paths within the base folder.
 */
package org.telteria.jasmine2.editor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.telteria.jasmine2.engine.DownloadManager;
import org.telteria.jasmine2.engine.JasmineRequest;
import org.telteria.util.FileInfo;
import org.telteria.util.StringUtil;
import org.telteria.util.VirtualFile;

@SuppressWarnings ("unused")
public class UploadServlet extends HttpServlet {
    /* GET lists the images of a folder, POST stores an uploaded file */
    private static final SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void doPost (HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
        ServletContext context = getServletContext ();
        JasmineRequest request = new JasmineRequest (req);

        String folderName = request.getParameter ("folderName");
        // A missing parameter is null, which also takes the private folder route.
        if (!"public".equalsIgnoreCase (folderName)) {
            IPrivateFolderFetcher fetcher = (IPrivateFolderFetcher) context.getAttribute (EditorResourceServlet.PRIVATE_SESSION_KEY);
            if (fetcher == null) {
                // can not handle private folder
                response.sendError (HttpServletResponse.SC_FORBIDDEN);
                return;
            } else {
                folderName = fetcher.getPrivateFolderName (request.getSession ());
            }
        }
        VirtualFile vf = request.getVirtualFile ("file");

        try {
            // The base folder is created if missing; failing that, or any error below, surfaces as
            // ServletException.
            Map<String, String> mappings = (Map<String, String>) context.getAttribute (EditorResourceServlet.MAPPING_CONTEXT_KEY);
            String prefix = mappings.get ("user-upload");
            URL url = new URL (prefix);
            File base = new File (url.getFile ());

            if (!base.exists ()) {
                if (!base.mkdirs ()) {
                    throw new IOException ("Can't create folder: " + base.getCanonicalPath ());
                }
            }

            String ext = FileInfo.getExtension (vf.getName ());
            String fileName = FileInfo.getFileNameWithoutExtension (vf.getName ());

            // Base64 as DownloadManager writes it, without '/', which would make a sub-folder
            fileName = DownloadManager.encode (fileName);
            // E.g. 'photo.png' into 'public' becomes base/public/<encoded photo>.png, keeping the
            // extension readable for the listing filter.
            File file = new File (base, folderName + '/' + fileName + '.' + ext);
            // A fetcher name leading outside the base, such as one containing '..', gets 403
            // before anything is written.
            if (!isInside (base, file)) {
                response.sendError (HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            vf.saveAs (file.getCanonicalPath ());

            String target = request.getContextPath () + "/browser/post-upload.html";
            response.sendRedirect (target);
        } catch (Exception ex) {
            throw new ServletException (ex);
        }
    }

    @SuppressWarnings ("unchecked")
    @Override
    protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContext context = getServletContext ();
        String path = request.getParameter ("path");
        if (StringUtil.isEmpty (path)) path = "public";

        // any folder but the public one is the user's own private folder, as for an upload
        if (!"public".equalsIgnoreCase (path)) {
            IPrivateFolderFetcher fetcher = (IPrivateFolderFetcher) context.getAttribute (EditorResourceServlet.PRIVATE_SESSION_KEY);
            if (fetcher == null) {
                // can not handle private folder
                response.sendError (HttpServletResponse.SC_FORBIDDEN);
                return;
            } else {
                HttpSession session = request.getSession ();
                path = fetcher.getPrivateFolderName (session);
            }
        }

        Map<String, String> mappings = (Map<String, String>) context.getAttribute (EditorResourceServlet.MAPPING_CONTEXT_KEY);
        String prefix = mappings.get ("user-upload");
        URL url = new URL (prefix);
        File base = new File (url.getFile ());
        // A missing base folder is answered with 404 rather than an empty list.
        if (!base.exists ()) {
            response.sendError (HttpServletResponse.SC_NOT_FOUND);
            response.flushBuffer ();
        } else {
            // Base of each src link, e.g. '/ctx/user-upload/public' for context path '/ctx'.
            String pathInfo = request.getContextPath () + "/user-upload/" + path;
            File folder = new File (base, path);
            if (!isInside (base, folder)) {
                response.sendError (HttpServletResponse.SC_NOT_FOUND);
                response.flushBuffer ();
                return;
            }
            File[] files = folder.listFiles (filter);

            StringBuilder builder = new StringBuilder ();
            // Counts entries written, so the comma precedes every entry but the first even when
            // earlier files were skipped.
            int index = 0;
            // listFiles gives null for a missing folder or a non-directory, which yields '[]'.
            if (files != null) {
                for (File file : files) {
                    String fullPath = file.getCanonicalPath ();
                    // fileName stays encoded for the src link while name is decoded for display.
                    String fileName = FileInfo.getFileNameWithoutExtension (fullPath);

                    String name = DownloadManager.decode (fileName);
                    // the name is written into a quoted literal
                    name = name.replace ("\\", "\\\\").replace ("'", "\\'");
                    String ext = FileInfo.getExtension (fullPath);

                    String src = pathInfo + '/' + fileName + '.' + ext;
                    src = src.replace (File.separatorChar, '/');

                    // Each file is decoded in full to learn its width and height.
                    BufferedImage image = ImageIO.read (file);
                    // named as an image but holding none
                    if (image == null) continue;
                    if (index != 0) builder.append (',');
                    // Writes a JavaScript-style literal with unquoted keys and single-quoted
                    // strings, e.g.
                    // {name:'a.png',type:'...',lastModify:'...',width:10,height:20,src:'...'}, not
                    // strict JSON.
                    builder.append ("{name:'").append (name).append ('.').append (ext)
                            .append ("',type:'").append (FileInfo.getMimeType (fullPath).getName ())
                            .append ("',lastModify:'").append (sdf.format (new Date (file.lastModified ())))
                            .append ("',width:").append (image.getWidth ())
                            .append (",height:").append (image.getHeight ())
                            .append (",src:'").append (src).append ("'}");
                    index ++;
                }
            }
            response.setContentType ("text/plain;charset=utf-8");
            response.getWriter ().write ("[" + builder + "]");
            response.getWriter ().flush ();
            response.flushBuffer ();
        }
    }

    // True when file lies at or below base after canonicalising, which resolves '..'. The added
    // separator blocks siblings: with base '/data/up', '/data/up/a.png' is inside, but
    // '/data/up2/a.png' and '/data/up/../x' are not.
    static boolean isInside (File base, File file) throws IOException {
        String root = base.getCanonicalPath ();
        String target = file.getCanonicalPath ();
        String prefix = root.endsWith (File.separator) ? root : root + File.separator;
        return target.equals (root) || target.startsWith (prefix);
    }

    // Accepts non-directories whose whole extension is jpg, jpeg, png or gif in any case, so
    // 'pngx' is rejected.
    private static FileFilter filter = new FileFilter () {
        private final Pattern imagePattern = Pattern.compile ("jpg|jpeg|png|gif", Pattern.CASE_INSENSITIVE);

        @Override
        public boolean accept (File file) {
            if (file.isDirectory ()) return false;
            String ext = FileInfo.getExtension (file.getName ());
            return imagePattern.matcher (ext).matches ();
        }
    };
}
