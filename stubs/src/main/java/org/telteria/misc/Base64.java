/*
 * Stand-in for the maker's misc library, written from this project's callers (DownloadManager,
 * UploadServlet): standard Base64 without line breaks.
 */
package org.telteria.misc;

public class Base64 {
    public static byte[] encode (byte[] data) {
        return java.util.Base64.getEncoder ().encode (data);
    }

    public static byte[] decode (byte[] data) {
        return java.util.Base64.getDecoder ().decode (data);
    }

    public static byte[] decode (String text) {
        return java.util.Base64.getDecoder ().decode (text);
    }
}
