package org.telteria.jasmine2.engine;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * to prevent jscx servlet and it's sub class to be loaded by servlet container
 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
 */
public class JSCXProtector extends HttpServlet {
    /**
     * Every request is refused with 403 whatever its method or path, so this servlet never serves
     * a page itself.
     */
    @Override protected void service (HttpServletRequest request,
                                      HttpServletResponse response) throws ServletException, IOException {
        response.sendError (403);
    }
}
