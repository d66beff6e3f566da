/*
 * Forwards every request to a path made by replacing the servlet path's last extension with
 * ".jscx", e.g. "/a/b.x.do" becomes "/a/b.x.jscx". A path with no '.' makes substring throw
 * StringIndexOutOfBoundsException.
 */
package org.telteria.jasmine2.ajax;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageletServlet extends HttpServlet {
    protected void service (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String pagelet = request.getServletPath ();
        int pos = pagelet.lastIndexOf ('.');
        pagelet = pagelet.substring (0, pos) + ".jscx";
        RequestDispatcher rd = request.getRequestDispatcher (pagelet);
        rd.forward (request, response);
    }
}
