/*
 * Stand-in for the maker's misc library, written from this project's callers (Page,
 * ViewStateManager, InternalResourceManager/Servlet, the charts): Base64 with and without
 * deflate, DES for the resource URLs and md5.
 */
package org.telteria.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class BASE64Zipper {
    /**
     * The DES key lives as long as this class: resource URLs are made and read by the same server.
     */
    private static final SecretKey KEY;

    static {
        try {
            KEY = KeyGenerator.getInstance ("DES").generateKey ();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException (ex);
        }
    }

    private String encoding = "utf-8";

    public void setEncoding (String encoding) {
        this.encoding = encoding;
    }

    public String Base64Encode (byte[] data) {
        return java.util.Base64.getEncoder ().encodeToString (data);
    }

    public byte[] Base64Decode (String text) throws IOException {
        try {
            return java.util.Base64.getDecoder ().decode (text.trim ());
        } catch (IllegalArgumentException ex) {
            throw new IOException (ex);
        }
    }

    /**
     * Deflates the data, then writes it as Base64.
     */
    public String Base64ZipEncode (byte[] data) {
        Deflater deflater = new Deflater ();
        deflater.setInput (data);
        deflater.finish ();
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        byte[] buff = new byte [4096];
        while (!deflater.finished ())
            out.write (buff, 0, deflater.deflate (buff));
        deflater.end ();
        return Base64Encode (out.toByteArray ());
    }

    public byte[] Base64ZipDecode (String text) throws IOException {
        Inflater inflater = new Inflater ();
        inflater.setInput (Base64Decode (text));
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        byte[] buff = new byte [4096];
        try {
            while (!inflater.finished ()) {
                int n = inflater.inflate (buff);
                if (n == 0 && (inflater.needsInput () || inflater.needsDictionary ()))
                    throw new IOException ("Truncated data");
                out.write (buff, 0, n);
            }
        } catch (DataFormatException ex) {
            throw new IOException (ex);
        } finally {
            inflater.end ();
        }
        return out.toByteArray ();
    }

    /**
     * Encrypts the text with DES and writes it in URL-safe Base64, which a query string carries as
     * it is.
     */
    public String DESEncodeString (String text) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance ("DES/ECB/PKCS5Padding");
        cipher.init (Cipher.ENCRYPT_MODE, KEY);
        byte[] data = cipher.doFinal (text.getBytes (encoding));
        return java.util.Base64.getUrlEncoder ().withoutPadding ().encodeToString (data);
    }

    public String DESDEcode (String text) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance ("DES/ECB/PKCS5Padding");
        cipher.init (Cipher.DECRYPT_MODE, KEY);
        byte[] data = cipher.doFinal (java.util.Base64.getUrlDecoder ().decode (text.trim ()));
        return new String (data, encoding);
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes, in lower-case hex.
     */
    public static String md5 (String text) {
        try {
            byte[] digest = MessageDigest.getInstance ("MD5").digest (text.getBytes ("UTF-8"));
            StringBuilder sb = new StringBuilder ();
            for (byte b : digest)
                sb.append (String.format ("%02x", b & 0xff));
            return sb.toString ();
        } catch (Exception ex) {
            throw new IllegalStateException (ex);
        }
    }
}
