/*
 * Checks the PDF that the server renders for two pages. The first test writes a 1x1 PNG into the
 * temp folder, fetches the page, and parses the bytes with iText's PdfReader. It then checks the
 * page count, the A4 width, an image object, and the header and "Page n of m" footer in the text
 * of every page. The second test copies a system TrueType font under the test webapp before the
 * request. It then looks for the font's name, an embedded font stream and non-ASCII text in the
 * result. Both tests need the TestServer running and write their files before the request.
 */
package org.telteria.jasmine2.web.controls.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * A page with contentType application/pdf comes back as a PDF with its page setup.
 */
public class PdfPageTest {
    @Test
    public void rendersHeaderFooterAndPageNumbersOnEachPage () throws Exception {
        // an image the page names by a file URI
        ImageIO.write (new BufferedImage (1, 1, BufferedImage.TYPE_INT_RGB), "png", new File (System.getProperty ("java.io.tmpdir"), "jasmine2-dot.png"));
        Http http = new Http ().get (TestServer.url ("/pdf.jsc"));
        assertEquals ("application/pdf", http.header ("Content-Type"));
        PdfReader reader = new PdfReader (http.bytes);
        int pages = reader.getNumberOfPages ();
        // More than one page is required, or the loop below could not show that the header and
        // footer repeat.
        assertTrue ("pages: " + pages, pages > 1);
        // A4 in points
        assertEquals (595, (int) reader.getPageSize (1).getWidth ());
        // ISO-8859-1 maps each byte to one char, so binary streams decode without loss and PDF
        // keywords can be searched as text.
        assertTrue (new String (http.bytes, "ISO-8859-1").contains ("/Subtype/Image"));

        PdfTextExtractor text = new PdfTextExtractor (reader);
        assertTrue (text.getTextFromPage (1).contains ("Body paragraph 1 of the report."));
        // iText numbers pages from 1, so i is also the page number the footer should show.
        for (int i = 1; i <= pages; i ++) {
            String page = text.getTextFromPage (i);
            assertTrue (page, page.contains ("Quarterly header"));
            // iText's reader gives the footer's words before the numbers the spans hold
            Matcher footer = Pattern.compile ("Page\\s*(\\d+)?\\s*of\\s*(\\d+)\\s*(\\d+)?").matcher (page);
            assertTrue (page, footer.find ());
            // The current number may come before or after "of", so groups 1 and 3 are both
            // optional. For page 2 of 3 read as "Page of 2 3", group 1 is null, group 2 is "2" and
            // group 3 is "3", which gives "2 3". Read as "Page 2 of 3", the groups give "2", "3"
            // and null, which also gives "2 3".
            String numbers = (footer.group (1) == null ? "" : footer.group (1) + " ") + footer.group (2)
                    + (footer.group (3) == null ? "" : " " + footer.group (3));
            assertEquals (i + " " + pages, numbers);
        }
    }

    @Test
    public void embedsTheFontThePageNames () throws Exception {
        // The page names the font by a path under the webapp, so the file is put there first;
        // mkdirs creates the tmp folder on a fresh checkout.
        File font = new File ("src/test/webapp/tmp/DejaVuSans.ttf");
        font.getParentFile ().mkdirs ();
        // REPLACE_EXISTING lets the test run again over an earlier copy; the test needs this
        // system font installed.
        Files.copy (Paths.get ("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), font.toPath (), StandardCopyOption.REPLACE_EXISTING);

        Http http = new Http ().get (TestServer.url ("/pdf-font.jsc"));
        String pdf = new String (http.bytes, "ISO-8859-1");
        assertTrue (pdf.contains ("DejaVuSans"));
        // /FontFile2 is the PDF key for an embedded TrueType font program, so finding it shows the
        // font was embedded and not only referenced.
        assertTrue ("no embedded font file", pdf.contains ("/FontFile2"));
        // Reading back "Grüße" checks that the non-ASCII characters map back to the same text
        // through the font's encoding.
        assertTrue (new PdfTextExtractor (new PdfReader (http.bytes)).getTextFromPage (1).contains ("Grüße in DejaVu"));
    }
}
