/*
 * Parses style-sheet text into a one-level CSS tree: each selector in a rule block becomes a child
 * of a set named "root" and receives every declaration inside that block's braces. parse walks the
 * characters with TextParser's nextChar. A Segment marks the text since the last delimiter, and
 * record_css_name tells whether that text is a selector or belongs inside braces. The static Parse
 * handles an inline declaration string such as a style attribute.
 */
package org.telteria.jasmine2.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.telteria.text.TextParser;

public class CSSReader extends TextParser {
    /**
     * -1 means outside a quoted string; delimiters are acted on only while this is negative.
     */
    int quot_char = -1;

    public CSSReader (File file) throws IOException {
        super (file);
    }

    public CSSReader (URL url) throws IOException {
        super (url);
    }

    public CSSReader (InputStream in) throws IOException {
        super (in);
    }

    public CSSReader (String src) {
        super (src);
    }

    public CSSReader (Reader reader) throws IOException {
        super (reader);
    }

    public CSS parse () {
        CSS root = new CSS ("root"), css[] = null;
        int ch;
        String attrName = null;
        Segment segment = new Segment (this, skipSpace (), 0);
        boolean record_css_name = true;
        while ((ch = nextChar ()) != -1) {
            switch (ch) {
                case '/':
                    if (quot_char < 0 && peek () == '*') {
                        skipUntilOutQuot ("*/", false);
                        segment.reset ();
                    }
                    break;

                case '{':
                    if (quot_char < 0) {
                        // The cursor is already past the '{', hence the -1; with a segment
                        // starting at 0, "a, .b {" gives length 6, and the text becomes the names
                        // a and b.
                        segment.length = cursor - segment.start - 1;
                        String exp = segment.toString ().trim ();
                        exp = exp.replace (',', ' ').replaceAll ("\\s+", " ");
                        String[] names = exp.split (" ");
                        css = new CSS[names.length];
                        for (int i = 0; i < css.length; i ++) {
                            String name = names[i].trim ();
                            // A leading dot is removed, so ".b" and "b" name the same set; other
                            // prefixes such as '#' are kept.
                            name = name.startsWith (".") ? name.substring (1) : name;
                            css[i] = new CSS (name);
                        }
                        segment.reset ();
                        record_css_name = false;
                    }
                    break;

                case ':':
                    // Colons count only inside braces, so a selector like a:hover keeps its colon
                    // in the name.
                    if (quot_char < 0 && (!record_css_name)) {
                        segment.length = cursor - segment.start - 1;
                        attrName = segment.toString ().trim ();
                        segment.reset ();
                        record_css_name = false;
                    }
                    break;

                case ';':
                    if (quot_char < 0 && attrName != null) {
                        segment.length = cursor - segment.start - 1;
                        String attrValue = segment.toString ();
                        if (attrValue != null)
                            attrValue = attrValue.trim ();
                        // Each declaration is copied into every selector of the group.
                        for (int i = 0; i < css.length; i ++)
                            css[i].setAttribute (attrName, attrValue);
                        attrName = null;
                        segment.reset ();
                    }
                    break;

                case '}':
                    if (quot_char < 0) {
                        // A last declaration with no trailing ';' is still taken when '}' closes
                        // the block.
                        if (attrName != null) {
                            segment.length = cursor - segment.start - 1;
                            String attrValue = segment.toString ().trim ();
                            for (int i = 0; i < css.length; i ++)
                                css[i].setAttribute (attrName, attrValue);
                            attrName = null;
                            segment.reset ();
                        }
                        for (int i = 0; i < css.length; i ++)
                            root.addChild (css[i]);
                        css = null;
                        skipSpace ();
                        segment.reset ();
                        record_css_name = true;
                    }
                    break;
            }
        }

        return root;
    }
    public static CSS Parse (String str) {
        CSS css = new CSS ("");
        // Whitespace runs, including newlines, collapse to one space before splitting on ';' and
        // then on ':'.
        String attr = str.replaceAll ("\\s+", " ");
        String[] attrs = attr.split (";");
        for (int i = 0; i < attrs.length; i ++) {
            String[] kv = attrs[i].split (":");
            // a segment with no colon, as after a last ';', declares nothing
            if (kv.length < 2) continue;
            // Only the first two colon pieces are used, so a value containing ':' is cut at that
            // colon.
            css.setAttribute (kv[0].trim (), kv[1].trim ());
        }
        return css;
    }

    public static void main (String[] args) throws Exception {
        // Prints the four parsed attributes; " blue" is stored as "blue" after trimming.
        System.out.println (CSSReader.Parse ("font-size:23px;\nfont-family:sanf;    color:red;background-color: blue").getAttributes ());
    }
}
