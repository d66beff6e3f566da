/*
 * Renders an XHTML string as a PDF and streams it to the current HTTP response. processPDF derives
 * the application's base URL from the request and installs a URLUserAgent so images and
 * stylesheets resolve against it. It then parses the content into a DOM, registers any fonts
 * listed in the request's DocumentInfo, and lays out and writes the PDF. Fonts that are not
 * readable local files are copied once into a fonts folder under basedir, so the renderer can load
 * them by path. Fonts are registered before layout, and layout runs before createPDF.
 */
package org.telteria.jasmine2.engine;

import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.telteria.jasmine2.web.controls.Page;
import org.telteria.jasmine2.web.controls.pdf.DocumentInfo;
import org.telteria.jasmine2.web.controls.pdf.PDFFont;
import org.telteria.util.StringUtil;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PDFProcessor {
    /**
     * Root under which getFontCache creates its fonts folder.
     */
    private File basedir;

    PDFProcessor (File basedir) {
        this.basedir = basedir;
    }

    /**
     * The content must be well-formed XML, or parsing throws SAXException before anything is
     * written to the response.
     */
    public void processPDF (Page page, String content) throws IOException, DocumentException, SAXException, ParserConfigurationException {
        HttpContext context = HttpContext.current ();
        HttpServletRequest request = context.getRequest ();
        HttpServletResponse response = context.getResponse ();

        ITextRenderer renderer = new ITextRenderer ();

        StringBuffer path = request.getRequestURL ();
        String service = request.getServletPath ();
        // Strips the servlet path from the request URL to get the application root. If the request
        // URL ends in /app/shop/list.jxd and the servlet path is /shop/list.jxd, the base ends in
        // /app. A trailing slash is then added so relative names can be appended.
        String base = path.substring (0, path.length () - service.length ());
        if (!base.endsWith ("/")) {
            base += '/';
        }

        renderer.getSharedContext ().setNamespaceHandler (new XhtmlNamespaceHandler ());

        // The agent needs the base for relative URIs and the context path for URIs starting with a
        // slash; see processURI.
        URLUserAgent uac = new URLUserAgent (renderer.getOutputDevice ());
        uac.setBase (base);
        uac.setSharedContext (renderer.getSharedContext ());

        uac.setContext (request.getContextPath ());
        renderer.getSharedContext ().setUserAgentCallback (uac);

        renderer.setDocument (convert (content), null);
        processPdfFonts (renderer);

        renderer.layout ();

        response.setContentType (page.getContentType ());
        renderer.createPDF (response.getOutputStream ());
        renderer.finishPDF ();
    }

    private void processPdfFonts (ITextRenderer renderer) throws IOException, DocumentException {
        // Fonts come from a DocumentInfo stored as a context attribute. Without it, the renderer
        // keeps its default fonts.
        DocumentInfo pdfInfo = (DocumentInfo) HttpContext.current ().getAttribute ("org.telteria.jasmine2.pdf.key");
        if (pdfInfo == null) return;

        if (pdfInfo.getFonts ().size () > 0) {
            ITextFontResolver fontResolver = renderer.getFontResolver ();
            ServletContext context = HttpContext.current ().getApplication ();

            for (PDFFont font : pdfInfo.getFonts ()) {
                String url = font.getUrl ();
                // A null or empty font URL aborts rendering with an unchecked exception.
                if (StringUtil.isEmpty (url)) {
                    throw new RuntimeException ("Illegal Font URL: " + url);
                }

                url = url.trim ();
                // A path naming a readable local file is used directly. Otherwise it is looked up
                // as a resource, and a resource that is not found throws IOException.
                File file = new File (url);
                if (file.canRead ()) {
                   fontResolver.addFont (file.getAbsolutePath (), "Identity-H", false);
                } else {
                    // absolute paths are resolved against the web application, others against the classpath
                    URL u = url.charAt (0) == '/' ?
                            context.getResource (url) :
                            getClass ().getClassLoader ().getResource (url);
                    if (u != null) {
                        String fileName = getFontCache (u);
                        fontResolver.addFont (fileName, "Identity-H", false);
                    } else {
                        throw new IOException ("Can't read font url : " + url);
                    }
                }
            }
        }
    }

    /**
     * Returns a local path for a font URL. A file: URL maps straight to its path. Any other URL is
     * copied into basedir/fonts under its last path segment, and a file already there with that
     * name is reused without copying.
     */
    private String getFontCache (URL url) throws IOException {
        String path = url.toString ();
        String lower = path.toLowerCase ();
        if (lower.startsWith ("file:/")) {
            return new File (URI.create (path)).getAbsolutePath ();
        }

        File fontDir = new File (basedir, "fonts");
        if (!fontDir.exists ()) {
            fontDir.mkdirs ();
        }

        String protocol = url.getProtocol ();
        String fileName;
        if (protocol.equalsIgnoreCase ("jar")) {
            // For a jar URL, takes the entry after the last '!' and keeps its last segment, so
            // jar:file:/lib/f.jar!/fonts/a.ttf gives a.ttf.
            int pos = path.lastIndexOf ('!');
            String tmp = path.substring (pos + 1);
            pos = tmp.lastIndexOf ('/');
            if (pos != -1) {
                tmp = tmp.substring (pos + 1);
            }

            fileName = tmp;
        } else {
            int pos = path.lastIndexOf ('/');
            fileName = path.substring (pos + 1);
        }

        File file = new File (fontDir, fileName);
        if (!file.exists ()) {
            // Copies in 1 KB chunks; both streams are closed in finally even if reading fails.
            byte [] buff = new byte [1024];
            FileOutputStream fos = new FileOutputStream (file);
            InputStream is = url.openStream ();
            try {
                int length;
                while ((length = is.read (buff)) != -1) {
                    fos.write (buff, 0, length);
                }
            } finally {
                fos.flush ();
                fos.close ();
                if (is != null) {
                    is.close ();
                }
            }
        }

        return file.getAbsolutePath ();
    }

     /**
      * Uses a default factory, which is not namespace-aware.
      */
     private Document convert (String content)  throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
        return dbf.newDocumentBuilder ().parse (new InputSource (new StringReader (content)));
    }
}
