/*
 * Stand-in for the maker's util library, written from this project's callers (JasmineRequest,
 * FileControl, DownloadManager, UploadServlet): an uploaded file kept in a temporary file.
 */
package org.telteria.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VirtualFile {
    private String name;
    private final String type;
    private final File tempFile;

    public VirtualFile (String name, String type, File tempFile) {
        this.name = name;
        this.type = type;
        this.tempFile = tempFile;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    /**
     * The content type the browser sent.
     */
    public String getType () {
        return type;
    }

    /**
     * Copies the file to path, creating its folders.
     */
    public void saveAs (String path) throws IOException {
        File target = new File (path);
        File parent = target.getAbsoluteFile ().getParentFile ();
        if (!parent.exists () && !parent.mkdirs ())
            throw new IOException ("Can't create folder: " + parent);
        Files.copy (tempFile.toPath (), target.toPath (), StandardCopyOption.REPLACE_EXISTING);
    }

    public void deleteTempFile () {
        tempFile.delete ();
    }
}
