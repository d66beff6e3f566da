/*
 * Reports a charset for a stream, but detectCharset reads nothing, so getCharset returns "utf-8"
 * and found and ascii keep their initial values.
 */
package org.telteria.jasmine2.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CharsetDetector {
    private boolean found, ascii = true;
    private String  charset = "utf-8";

    public CharsetDetector (InputStream in) throws IOException {
        detectCharset (in);
    }

    public CharsetDetector (URL url) throws IOException {
        detectCharset (url.openStream ());
    }

    private void detectCharset (InputStream in) throws IOException {
    }

    public String getCharset () {
        return charset;
    }
}
