/*
 * Serves a file named by the f parameter from the servlet container's temporary directory as XML.
 * The canonical path check answers 404 for names that lead outside that directory, such as ../x,
 * and for files that do not exist.
 */
package org.telteria.jasmine2.web.controls.chart.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashChartAsynchronousServlet extends HttpServlet {

    @Override
    protected void service (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String fileName = request.getParameter ("f");
        ServletContext ctx = getServletContext ();
        File path = (File) ctx.getAttribute ("javax.servlet.context.tempdir");
        File file = new File (path, fileName);
        // only files inside the temp directory may be served
        if (!file.exists () ||
                (path != null && !file.getCanonicalFile ().toPath ().startsWith (path.getCanonicalFile ().toPath ()))) {
            response.sendError (404);
            return;
        }

        InputStream in = new FileInputStream (file);
        try {
            // The buffer is sized to the whole file, and only the number of bytes actually read is
            // written to the response.
            byte[] buff = new byte [(int) file.length ()];
            response.setContentType ("text/xml");
            int length = in.read (buff);
            if (length > 0)
                response.getOutputStream ().write (buff, 0, length);
            response.flushBuffer ();
        } finally {
            // Closing in finally releases the file even when writing the response throws.
            in.close ();
        }
    }
}
