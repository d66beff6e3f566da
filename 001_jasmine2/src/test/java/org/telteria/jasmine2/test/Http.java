/*
 * Wraps HttpURLConnection so a test can chain get and post calls on one instance that remembers
 * the session cookie between requests. Every request goes through send, which writes the optional
 * body and records status, cookie, raw bytes and UTF-8 text into the fields, then returns this.
 * header, viewState and find read from the latest response. Each call overwrites the fields, so a
 * caller must read what it needs before the next request.
 */
package org.telteria.jasmine2.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser-like HTTP client for the tests: it keeps the session cookie and posts forms.
 */
public class Http {
    /**
     * Results of the most recent request, replaced on every call to send.
     */
    public int status;
    public String body;
    public byte[] bytes;
    public HttpURLConnection connection;
    /**
     * Only the name=value part of the last Set-Cookie seen, sent back as the Cookie header on
     * later requests; null until a response sets one.
     */
    private String cookie;

    public Http get (String url) throws IOException {
        return send ("GET", url, null, null);
    }

    /**
     * Posts name/value pairs url-encoded.
     */
    public Http post (String url, String... pairs) throws IOException {
        StringBuilder sb = new StringBuilder ();
        // pairs alternates names and values, so an odd count fails on pairs[i + 1]. A name given
        // twice posts two values, as for a checkbox group.
        for (int i = 0; i < pairs.length; i += 2) {
            if (sb.length () > 0) sb.append ('&');
            sb.append (URLEncoder.encode (pairs [i], "UTF-8")).append ('=').append (URLEncoder.encode (pairs [i + 1], "UTF-8"));
        }
        return send ("POST", url, "application/x-www-form-urlencoded", sb.toString ().getBytes (StandardCharsets.UTF_8));
    }

    /**
     * Posts multipart/form-data: each part is a name, a file name (null for a text field) and its
     * bytes.
     */
    public Http postMultipart (String url, Object... parts) throws IOException {
        // The nanoTime suffix makes a clash with part contents unlikely. Each part is a boundary
        // line, its headers, a blank line, the content and a CRLF.
        String boundary = "----jasmine" + System.nanoTime ();
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        for (int i = 0; i < parts.length; i += 3) {
            StringBuilder head = new StringBuilder ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parts [i] + "\"");
            if (parts [i + 1] != null)
                head.append ("; filename=\"").append (parts [i + 1]).append ("\"\r\nContent-Type: application/octet-stream");
            head.append ("\r\n\r\n");
            out.write (head.toString ().getBytes (StandardCharsets.UTF_8));
            Object value = parts [i + 2];
            // A byte array is written as it is; any other value is written as its toString text in
            // UTF-8.
            out.write (value instanceof byte[] ? (byte[]) value : value.toString ().getBytes (StandardCharsets.UTF_8));
            out.write ("\r\n".getBytes (StandardCharsets.UTF_8));
        }
        // The boundary followed by -- closes the multipart body.
        out.write (("--" + boundary + "--\r\n").getBytes (StandardCharsets.UTF_8));
        return send ("POST", url, "multipart/form-data; boundary=" + boundary, out.toByteArray ());
    }

    private Http send (String method, String url, String type, byte[] data) throws IOException {
        connection = (HttpURLConnection) new URL (url).openConnection ();
        // Redirects are not followed, so a test sees the 302 status and its Location header
        // itself.
        connection.setInstanceFollowRedirects (false);
        connection.setRequestMethod (method);
        if (cookie != null) connection.setRequestProperty ("Cookie", cookie);
        if (data != null) {
            connection.setDoOutput (true);
            connection.setRequestProperty ("Content-Type", type);
            try (OutputStream out = connection.getOutputStream ()) {
                out.write (data);
            }
        }
        status = connection.getResponseCode ();
        String setCookie = connection.getHeaderField ("Set-Cookie");
        // Drops attributes such as Path by keeping the text before the first semicolon, taken from
        // the one Set-Cookie header the connection reports.
        if (setCookie != null) cookie = setCookie.split (";") [0];
        // getInputStream throws for status 400 and above, so error pages are read from the error
        // stream instead. That stream can be null when there is no body, which leaves bytes empty.
        InputStream in = status < 400 ? connection.getInputStream () : connection.getErrorStream ();
        ByteArrayOutputStream buff = new ByteArrayOutputStream ();
        if (in != null) {
            byte[] b = new byte [8192];
            for (int n = in.read (b); n != -1; n = in.read (b))
                buff.write (b, 0, n);
            in.close ();
        }
        bytes = buff.toByteArray ();
        body = new String (bytes, StandardCharsets.UTF_8);
        return this;
    }

    public String header (String name) {
        return connection.getHeaderField (name);
    }

    /**
     * The value of the page's hidden view state field.
     */
    public String viewState () {
        return find ("name=\"__viewstate\" value=\"([^\"]*)\"");
    }

    /**
     * The first group of the pattern in the body, or null.
     */
    public String find (String regex) {
        Matcher m = Pattern.compile (regex).matcher (body);
        // Returns group 1, so every pattern passed in needs at least one capturing group.
        return m.find () ? m.group (1) : null;
    }
}
