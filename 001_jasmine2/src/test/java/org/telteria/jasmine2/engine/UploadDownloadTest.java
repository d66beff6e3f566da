/*
 * Posts a multipart form to upload.jsc with the view state from a prior GET and a click event on
 * save. It then reads the saved file from disk and downloads it back through the encoded name that
 * the page prints. An empty part with no file name must still save and download as zero bytes.
 * Download names that leave the folder, or that do not exist, answer 404.
 */
package org.telteria.jasmine2.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.telteria.jasmine2.test.Http;
import org.telteria.jasmine2.test.TestServer;

/**
 * A FileControl's upload saved by the page, and streamed back by DownloadManager.
 */
public class UploadDownloadTest {
    @Test
    public void savesAnUploadAndDownloadsItUnderItsName () throws Exception {
        byte[] data = new byte [3000];
        // 3000 bytes of i*7 cut down to a byte, so the values wrap around; the name mixes accents,
        // a space and CJK characters to test how names are encoded.
        for (int i = 0; i < data.length; i ++) data [i] = (byte) (i * 7);
        String name = "résumé 文件.txt";

        Http http = new Http ();
        String viewState = http.get (TestServer.url ("/upload.jsc")).viewState ();
        assertTrue (http.body, http.body.contains ("enctype=\"multipart/form-data\""));
        // Arguments come in groups of field name, file name (null for a text field) and value; the
        // note field's value is the name the file is saved under.
        http.postMultipart (TestServer.url ("/upload.jsc"), "__viewstate", null, viewState, "note", null, "copy.bin",
                "file", name, data, "__event.sender", null, "save", "__event.type", null, "click");
        assertTrue (http.body, http.body.contains ("value=\"copy.bin\""));
        assertArrayEquals (data, Files.readAllBytes (new File ("src/test/webapp/tmp/saved/copy.bin").toPath ()));

        String stored = http.find ("saved ([^<]+)<");
        Http download = new Http ().get (TestServer.url ("/download/" + stored));
        assertEquals (200, download.status);
        assertArrayEquals (data, download.bytes);
        assertEquals ("text/plain", download.header ("Content-Type"));
        String disposition = download.header ("Content-Disposition");
        // Content-Disposition carries the name as an encoded word, =?UTF-8?B?…?=; the 10 skips the
        // prefix's ten characters, and the Base64 between the prefix and ?=" decodes to the
        // original name.
        String encoded = disposition.substring (disposition.indexOf ("=?UTF-8?B?") + 10, disposition.indexOf ("?=\""));
        assertEquals (name, new String (Base64.getDecoder ().decode (encoded), StandardCharsets.UTF_8));

        // no file chosen: the browser still sends the part, empty and without a name
        viewState = http.get (TestServer.url ("/upload.jsc")).viewState ();
        // With no file chosen, the part has an empty name and no bytes. JasmineRequest still gives
        // it an empty temporary file, so the saved file has length 0, and the printed name decodes
        // to "file".
        http.postMultipart (TestServer.url ("/upload.jsc"), "__viewstate", null, viewState, "note", null, "empty.bin",
                "file", "", new byte [0], "__event.sender", null, "save", "__event.type", null, "click");
        assertEquals (http.body, 200, http.status);
        assertEquals (0, new File ("src/test/webapp/tmp/saved/empty.bin").length ());
        stored = http.find ("saved ([^<]+)<");
        assertEquals ("file", DownloadManager.decode (stored));
        download = new Http ().get (TestServer.url ("/download/" + stored));
        assertEquals (200, download.status);
        assertEquals (0, download.bytes.length);
    }

    @Test
    public void refusesANameOutsideTheDownloadFolder () throws Exception {
        // The slashes are sent percent-encoded; both a path that climbs out of the download folder
        // and a name that is well encoded but absent answer 404.
        assertEquals (404, new Http ().get (TestServer.url ("/download/..%2F..%2Fjetty.xml")).status);
        assertEquals (404, new Http ().get (TestServer.url ("/download/" + DownloadManager.encode ("absent.txt"))).status);
    }
}
