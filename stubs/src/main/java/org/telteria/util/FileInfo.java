/*
 * Stand-in for the maker's util library, written from this project's callers (WebResourceManager,
 * I18nUtil, DownloadManager, the editor): helpers on '/'-separated paths.
 */
package org.telteria.util;

import java.util.ArrayDeque;
import java.util.Deque;

import org.telteria.misc.MimeType;
import org.telteria.misc.MimeTypeManager;

public class FileInfo {
    /**
     * "/a/b.png" gives "b.png".
     */
    public static String getFileNameWithoutPath (String path) {
        return path.substring (path.lastIndexOf ('/') + 1);
    }

    /**
     * "/a/b.png" gives "b".
     */
    public static String getFileNameWithoutExtension (String path) {
        String name = getFileNameWithoutPath (path);
        int pos = name.lastIndexOf ('.');
        return pos < 0 ? name : name.substring (0, pos);
    }

    /**
     * "/a/b.png" gives "png"; a name without a dot gives "".
     */
    public static String getExtension (String path) {
        String name = getFileNameWithoutPath (path);
        int pos = name.lastIndexOf ('.');
        return pos < 0 ? "" : name.substring (pos + 1);
    }

    /**
     * "/a/b.png" gives "/a/", with the closing '/'; a name without a folder gives "".
     */
    public static String getFolder (String path) {
        return path.substring (0, path.lastIndexOf ('/') + 1);
    }

    /**
     * The path of relative seen from the folder base, with "." and ".." resolved; a relative that
     * starts with '/' is taken as it is.
     */
    public static String getAbslutePath (String base, String relative) {
        String path = relative.startsWith ("/") ? relative : base + '/' + relative;
        Deque<String> parts = new ArrayDeque<String> ();
        for (String part : path.split ("/")) {
            if ("..".equals (part)) {
                if (!parts.isEmpty ()) parts.removeLast ();
            } else if (part.length () > 0 && !".".equals (part))
                parts.addLast (part);
        }
        StringBuilder sb = new StringBuilder ();
        for (String part : parts)
            sb.append ('/').append (part);
        return sb.length () == 0 ? "/" : sb.toString ();
    }

    /**
     * The MimeType of the file's extension, or null when it is unknown.
     */
    public static MimeType getMimeType (String name) {
        return MimeTypeManager.getMimeType (getExtension (name));
    }
}
