/*
 * Stand-in for the maker's misc library, written from this project's callers: a content type
 * with its file extension.
 */
package org.telteria.misc;

public class MimeType {
    private final String name;
    private final String ext;

    public MimeType (String name, String ext) {
        this.name = name;
        this.ext = ext;
    }

    /**
     * The content type, such as text/css.
     */
    public String getName () {
        return name;
    }

    public String getExt () {
        return ext;
    }
}
