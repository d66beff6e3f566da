package org.telteria.jasmine2.engine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.telteria.util.VirtualFile;

/**
 * A multipart/form-data request: the text fields answer as parameters and each uploaded file is
 * kept as a VirtualFile in a temporary file.
 */
public class JasmineRequest extends HttpServletRequestWrapper {
    private final HttpServletRequest origRequest;
    private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]> ();
    private final Map<String, VirtualFile> files = new HashMap<String, VirtualFile> ();
    // the items own the temporary files, so they are kept as long as the request
    private final List<FileItem> items;

    /**
     * Parses the whole multipart body here; a malformed body surfaces as an IOException wrapping
     * the FileUploadException.
     */
    public JasmineRequest (HttpServletRequest request) throws IOException {
        super (request);
        origRequest = request;

        // every part with bytes is written to disk, so that each file has a temporary file of its own
        DiskFileItemFactory factory = new DiskFileItemFactory (0, null);
        ServletFileUpload upload = new ServletFileUpload (factory);
        // Field names and file names in the part headers are read as UTF-8.
        upload.setHeaderEncoding ("UTF-8");
        // Values are gathered per name in the order the fields arrive, then turned into arrays
        // below.
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>> ();
        try {
            items = upload.parseRequest (request);
            for (FileItem item : items) {
                if (item.isFormField ()) {
                    List<String> values = fields.get (item.getFieldName ());
                    if (values == null) {
                        values = new ArrayList<String> ();
                        fields.put (item.getFieldName (), values);
                    }
                    values.add (item.getString ("UTF-8"));
                    // With a threshold of 0, text fields also go to disk, so their storage is
                    // removed once the value is copied out.
                    item.delete ();
                } else {
                    // The cast holds because every item comes from the DiskFileItemFactory above.
                    File temp = ((DiskFileItem) item).getStoreLocation ();
                    // an empty part never reaches the disk, so it gets an empty temporary file
                    if (temp == null) temp = File.createTempFile ("upload_", ".tmp");
                    // A browser may send a full client path, so only the last segment is kept,
                    // with backslashes treated as separators. For example, C:\docs\a.txt gives
                    // a.txt. A missing name gives "".
                    String name = item.getName () == null ? "" : new File (item.getName ().replace ('\\', '/')).getName ();
                    // A second file under the same field name replaces the first.
                    files.put (item.getFieldName (), new VirtualFile (name, item.getContentType (), temp));
                }
            }
        } catch (FileUploadException ex) {
            throw new IOException (ex);
        }
        for (Map.Entry<String, List<String>> entry : fields.entrySet ())
            parameters.put (entry.getKey (), entry.getValue ().toArray (new String [0]));
    }

    public HttpServletRequest getOrigRequest () {
        return origRequest;
    }

    /**
     * The file posted under the field's name, or null.
     */
    public VirtualFile getVirtualFile (String field) {
        return files.get (field);
    }

    @Override
    public String getParameter (String name) {
        String[] values = parameters.get (name);
        // A repeated field answers with its first value.
        return values == null ? null : values [0];
    }

    @Override
    public String[] getParameterValues (String name) {
        return parameters.get (name);
    }

    @Override
    public Enumeration<String> getParameterNames () {
        return Collections.enumeration (parameters.keySet ());
    }

    @Override
    public Map<String, String[]> getParameterMap () {
        // A read-only view, so callers cannot alter the parsed fields.
        return Collections.unmodifiableMap (parameters);
    }
}
