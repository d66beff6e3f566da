/*
 * Stand-in for the maker's text library, written from this project's callers (DocumentReader,
 * CSSReader, ExpressionParser, JavaCodeSnipParser, JavaCodeParser): the whole text is read into a
 * char buffer and walked with a cursor.
 */
package org.telteria.text;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class TextParser {
    protected char[] stream;
    protected int cursor;

    /**
     * A part of the text: start is its first index, length its number of chars.
     */
    public static class Segment {
        private TextParser parser;
        public int start;
        public int length;

        public Segment (TextParser parser, int start, int length) {
            this.parser = parser;
            this.start = start;
            this.length = length;
        }

        /**
         * Starts a new, empty segment at the parser's cursor.
         */
        public void reset () {
            start = parser.cursor;
            length = 0;
        }

        public String toString () {
            return new String (parser.stream, start, length);
        }
    }

    public TextParser (File file) throws IOException {
        this (new FileInputStream (file));
    }

    public TextParser (URL url) throws IOException {
        this (url.openStream ());
    }

    public TextParser (InputStream in) throws IOException {
        this (new InputStreamReader (in));
    }

    public TextParser (InputStream in, String charset) throws IOException {
        this (new InputStreamReader (in, charset));
    }

    public TextParser (String src) {
        stream = src.toCharArray ();
    }

    public TextParser (Reader reader) throws IOException {
        CharArrayWriter caw = new CharArrayWriter ();
        char[] buff = new char [4096];
        try {
            for (int n = reader.read (buff); n != -1; n = reader.read (buff))
                caw.write (buff, 0, n);
        } finally {
            reader.close ();
        }
        stream = caw.toCharArray ();
    }

    /**
     * Returns the char at the cursor and moves past it, or -1 at the end.
     */
    public int nextChar () {
        return cursor < stream.length ? stream [cursor ++] : -1;
    }

    /**
     * Returns the char at the cursor without moving, or -1 at the end.
     */
    public int peek () {
        return cursor < stream.length ? stream [cursor] : -1;
    }

    public void skip (int n) {
        cursor = Math.min (cursor + n, stream.length);
    }

    /**
     * Moves past white space and returns the new cursor.
     */
    public int skipSpace () {
        while (cursor < stream.length && Character.isWhitespace (stream [cursor]))
            cursor ++;
        return cursor;
    }

    /**
     * Returns the text from the cursor up to s and leaves the cursor after s; without a match the
     * cursor goes to the end and null is returned.
     */
    public Segment skipUntil (String s) {
        return skipUntil (s, false, false);
    }

    /**
     * As skipUntil, but a match inside '...' or "..." doesn't count.
     */
    public Segment skipUntilOutQuot (String s, boolean ignoreCase) {
        return skipUntil (s, ignoreCase, true);
    }

    private Segment skipUntil (String s, boolean ignoreCase, boolean outQuot) {
        int start = cursor, quot = -1;
        for (int i = cursor; i <= stream.length - s.length (); i ++) {
            char ch = stream [i];
            if (outQuot && (ch == '"' || ch == '\'') && (i == 0 || stream [i - 1] != '\\')) {
                if (quot < 0)
                    quot = ch;
                else if (quot == ch)
                    quot = -1;
                continue;
            }
            if (quot < 0 && matches (i, s, ignoreCase)) {
                cursor = i + s.length ();
                return new Segment (this, start, i - start);
            }
        }
        cursor = stream.length;
        return null;
    }

    private boolean matches (int pos, String s, boolean ignoreCase) {
        for (int j = 0; j < s.length (); j ++) {
            char a = stream [pos + j], b = s.charAt (j);
            if (a != b && !(ignoreCase && Character.toLowerCase (a) == Character.toLowerCase (b)))
                return false;
        }
        return true;
    }
}
