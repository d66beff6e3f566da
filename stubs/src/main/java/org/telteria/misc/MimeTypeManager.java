/*
 * Stand-in for the maker's misc library, written from this project's callers
 * (InternalResourceServlet, FileControl, FileInfo): content types by extension, read from
 * mime-types.properties beside this class.
 */
package org.telteria.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class MimeTypeManager {
    private static final Map<String, MimeType> byExt = new LinkedHashMap<String, MimeType> ();

    static {
        InputStream in = MimeTypeManager.class.getResourceAsStream ("mime-types.properties");
        try (BufferedReader reader = new BufferedReader (new InputStreamReader (in, "UTF-8"))) {
            for (String line = reader.readLine (); line != null; line = reader.readLine ()) {
                int pos = line.indexOf ('=');
                if (!line.startsWith ("#") && pos > 0) {
                    String ext = line.substring (0, pos).trim ();
                    byExt.put (ext, new MimeType (line.substring (pos + 1).trim (), ext));
                }
            }
        } catch (IOException ex) {
            throw new IllegalStateException (ex);
        }
    }

    /**
     * The MimeType of an extension (without the dot, any case), or null.
     */
    public static MimeType getMimeType (String ext) {
        return ext == null ? null : byExt.get (ext.toLowerCase ());
    }

    /**
     * The content type of an extension; application/octet-stream when it is unknown.
     */
    public static String getType (String ext) {
        MimeType type = getMimeType (ext);
        return type == null ? "application/octet-stream" : type.getName ();
    }

    /**
     * The first MimeType with this content type, or null.
     */
    public static MimeType getMimeTypeByName (String name) {
        if (name == null) return null;
        for (MimeType type : byExt.values ())
            if (type.getName ().equalsIgnoreCase (name.trim ()))
                return type;
        return null;
    }
}
