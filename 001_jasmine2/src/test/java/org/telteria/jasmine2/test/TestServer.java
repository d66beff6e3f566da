/*
 * The first call to url starts one server, and every later path is prefixed with its base URL.
 * Because url is synchronized, concurrent first calls still start only one server.
 */
package org.telteria.jasmine2.test;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * An embedded Jetty serving src/test/webapp on a free loopback port, started once for all tests.
 */
public class TestServer {
    private static String base;

    public static synchronized String url (String path) throws Exception {
        if (base == null) base = start ("src/test/webapp");
        return base + path;
    }

    public static String start (String webapp) throws Exception {
        Server server = new Server ();
        ServerConnector connector = new ServerConnector (server);
        connector.setHost ("127.0.0.1");
        // Port 0 asks the system for a free port, which getLocalPort reports once the server has
        // started.
        connector.setPort (0);
        server.addConnector (connector);

        WebAppContext context = new WebAppContext (webapp, "/ctx");
        // A new directory under target for each start keeps runs from sharing unpacked or compiled
        // files.
        File temp = new File ("target/jetty-" + System.nanoTime ());
        temp.mkdirs ();
        context.setTempDirectory (temp);
        // Parent-first loading lets the webapp use the classes already on the test classpath.
        context.setParentLoaderPriority (true);
        // A failure while the context starts is thrown from start, so the first test fails at
        // once.
        context.setThrowUnavailableOnStartupException (true);
        server.setHandler (context);
        server.start ();
        return "http://127.0.0.1:" + connector.getLocalPort () + "/ctx";
    }
}
