/*
 * Tests the upload servlet against one folder that all the tests share, emptied once before they
 * run. A multipart post stores an image and redirects. A GET with a path lists that folder's
 * images with their type, size and link, and the link serves back the same bytes. On the default
 * server, the private folder, or another folder named directly, gets 403. A second server started
 * from webapp-private accepts private uploads into default-user. Stored names go through
 * DownloadManager.encode.
 */
package org.telteria.jasmine2.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * Images uploaded to the public or the private folder, listed and served back.
 */
public class UploadServletTest {
    /**
     * The tests plant and check files here directly, so this must be the folder the servers upload
     * into.
     */
    private static final File UPLOADS = new File ("/tmp/jasmine2-editor-test");

    @BeforeClass
    public static void clean () throws Exception {
        if (UPLOADS.exists ()) {
            try (Stream<Path> files = Files.walk (UPLOADS.toPath ())) {
                // Reverse order deletes each child before its parent, so each folder is empty when
                // its turn comes; the root folder is removed too.
                files.sorted (Comparator.reverseOrder ()).map (Path::toFile).forEach (File::delete);
            }
        }
    }

    /**
     * The listing reports width and height, so the image size chosen here is what the assertions
     * expect back.
     */
    private static byte[] png (int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        ImageIO.write (new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray ();
    }

    @Test
    public void storesListsAndServesAPublicImage () throws Exception {
        byte[] image = png (3, 2);
        // The name holds a non-ASCII letter and a '?'. The listing must still show it as sent,
        // while the stored file and its link use the encoded form.
        Http http = new Http ().postMultipart (TestServer.url ("/upload"), "folderName", null, "public", "file", "phöto?.png", image);
        assertEquals (302, http.status);
        assertTrue (http.header ("Location").endsWith ("/ctx/browser/post-upload.html"));

        // a sub-folder is no image and is left out of the listing, as is a file named as an image
        // that holds none
        new File (UPLOADS, "public/sub").mkdirs ();
        Files.write (new File (UPLOADS, "public/" + org.telteria.jasmine2.engine.DownloadManager.encode ("notes") + ".png").toPath (), "text".getBytes ("UTF-8"));
        String list = new Http ().get (TestServer.url ("/upload?path=public")).body;
        // The list must start with the photo and end right after its src, so no other entry may
        // appear. lastModify is left unchecked because its value varies.
        assertTrue (list, list.startsWith ("[{name:'phöto?.png',type:'image/png',lastModify:'") && list.endsWith (",width:3,height:2,src:'"
                + "/ctx/user-upload/public/" + org.telteria.jasmine2.engine.DownloadManager.encode ("phöto?") + ".png'}]"));

        // Adding 9 skips "src:'/ctx" and subtracting 3 drops the closing "'}]". That leaves a path
        // like "/user-upload/public/<encoded>.png" for TestServer.url to prefix.
        String src = list.substring (list.indexOf ("src:'/ctx") + 9, list.length () - 3);
        Http served = new Http ().get (TestServer.url (src));
        assertArrayEquals (image, served.bytes);
        assertEquals ("image/png", served.header ("Content-Type"));
    }

    @Test
    public void refusesThePrivateFolderWithoutAFetcher () throws Exception {
        assertEquals (403, new Http ().get (TestServer.url ("/upload?path=private")).status);
        // nor is another user's private folder listed by its name
        new File (UPLOADS, "someone").mkdirs ();
        // A folder that exists on disk is still refused when asked for by its name.
        assertEquals (403, new Http ().get (TestServer.url ("/upload?path=someone")).status);
        assertEquals (403, new Http ().postMultipart (TestServer.url ("/upload"), "folderName", null, "private", "file", "a.png", png (1, 1)).status);
    }

    @Test
    public void usesTheFetchersFolderForPrivateImages () throws Exception {
        // start serves the other webapp and returns its base URL, so requests below use base and
        // not TestServer.url.
        String base = TestServer.start ("src/test/webapp-private");
        assertEquals (302, new Http ().postMultipart (base + "/upload", "folderName", null, "private", "file", "mine.gif", png (4, 4)).status);
        // Only that server puts private images in default-user; the name is encoded as the servlet
        // stores it.
        assertTrue (new File (UPLOADS, "default-user/" + org.telteria.jasmine2.engine.DownloadManager.encode ("mine") + ".gif").isFile ());
        String list = new Http ().get (base + "/upload?path=private").body;
        assertTrue (list, list.contains ("{name:'mine.gif',type:'image/gif'") && list.contains ("src:'/ctx/user-upload/default-user/"));
    }
}
