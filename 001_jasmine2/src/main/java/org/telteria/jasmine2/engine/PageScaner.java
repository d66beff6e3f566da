/*
 * Reads a page's source and returns the taglib directives it contains. The public scan finds the
 * source by URI, either under the application's real path or as a classpath resource, and detects
 * its charset. The private scan then loads the whole text, matches each directive, and keeps those
 * whose parsed name is set.
 */
package org.telteria.jasmine2.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.telteria.jasmine2.parser.CharsetDetector;
import org.telteria.jasmine2.parser.JspDirective;
import org.telteria.jasmine2.parser.TaglibDirective;

public class PageScaner {
    private String uri;
    /**
     * Matches non-greedily from "<%@ taglib" to the first "%>". Because . does not match line
     * breaks, a directive split over several lines is not found.
     */
    private final Pattern pattern = Pattern.compile ("<%@\\s*taglib\\s+.*?%>");

    public PageScaner (String uri) {
        this.uri = uri;
    }

    public List<TaglibDirective> scan () throws IOException {
        HttpContext current = HttpContext.current ();
        ServletContext context = current.getApplication ();
        String root = context.getRealPath ("/");
        Reader in;
        if (root == null) {
            URL url = getClass ().getResource (uri);
            URLConnection conn = url.openConnection ();

            String charset = new CharsetDetector (url).getCharset ();
            in = new InputStreamReader (conn.getInputStream (), charset);
        } else {
            File jsp = new File (context.getRealPath (uri));

            String charset = new CharsetDetector (jsp.toURI ().toURL ()).getCharset ();
            in = new InputStreamReader (new FileInputStream (jsp), charset);
        }

        return scan (in);
    }

    private List<TaglibDirective> scan (Reader reader) throws IOException {
        char [] buff = new char [1024];
        StringBuffer sb = new StringBuffer ();
        int length;

        while ((length = reader.read (buff)) != -1) {
            sb.append (buff, 0, length);
        }

        Matcher m = pattern.matcher (sb);

        List<TaglibDirective> list = new ArrayList<TaglibDirective> ();

        while (m.find ()) {
            String group = m.group (0);
            // Each match starts with a taglib directive, so the result is cast to TaglibDirective
            // and parsed before its name is read.
            TaglibDirective taglib = (TaglibDirective) JspDirective.getDirective (group);
            taglib.parse ();

            if (taglib.getName () != null)
                list.add (taglib);
        }

        // Closes the reader opened by the public scan.
        reader.close ();
        return list;
    }
}
