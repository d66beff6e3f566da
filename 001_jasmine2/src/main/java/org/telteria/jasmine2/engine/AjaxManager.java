/*
 * Keeps a registry that maps service names to classes marked with @AjaxService, and writes
 * JavaScript stubs that call those services from a page. loadServiceList reads every
 * META-INF/jasmine.ajax.xml the class loader can see; each "class" or "package" element directly
 * under the root is resolved to classes, and each annotated class is stored under its annotation
 * value. The map is static and built anew on each load, so get and registerAjaxService need
 * loadServiceList to have run first. registerAjaxService adds a script element defining a
 * JavaScript object with one function per chosen method, each of which builds a query string and
 * posts it to "name/method.ajax", the path AjaxServlet splits back into service and method.
 */
package org.telteria.jasmine2.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.ajax.AjaxException;
import org.telteria.jasmine2.annotation.AjaxMethod;
import org.telteria.jasmine2.annotation.AjaxParameter;
import org.telteria.jasmine2.annotation.AjaxService;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.controls.InternalJS;
import org.telteria.jasmine2.web.controls.Literal;
import org.telteria.jasmine2.web.controls.Page;
import org.telteria.jasmine2.web.html.GenericHtmlControl;
import org.telteria.util.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AjaxManager {
    private static final Logger logger = Logger.getLogger (AjaxManager.class);

    /**
     * Stays null until loadServiceList runs. A later class with the same service name replaces the
     * earlier one.
     */
    private static Map<String, Class> map;

    static void loadServiceList () throws Exception {
        ClassLoader loader = AjaxManager.class.getClassLoader ();
        // Returns every resource with this path across all jars and folders on the class path, so
        // each module can add its own list.
        Enumeration<URL> urls = loader.getResources ("META-INF/jasmine.ajax.xml");

        // A fresh map, so a reload drops services that are no longer listed.
        map = new HashMap<String, Class> ();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
        // never resolve external entities or DTDs
        dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences (false);
        DocumentBuilder        db  = dbf.newDocumentBuilder ();
        InputStream            in;
        while (urls.hasMoreElements ()) {
            URL url = urls.nextElement ();
            in = url.openStream ();
            try {
                parseFile (db, in);
            } finally {
                in.close ();
            }
        }
    }

    private static void parseFile (DocumentBuilder builder, InputStream in) throws IOException, SAXException, ClassNotFoundException {
        Document    doc = builder.parse (in);
        Element root    = doc.getDocumentElement ();
        // Only direct children of the root are read; element names match without regard to case,
        // and any other node is skipped.
        NodeList    list= root.getChildNodes ();

        for (int i = 0; i < list.getLength (); i ++) {
            Node node = list.item (i);
            if ("class".equalsIgnoreCase (node.getNodeName ())) {
                processClass (node);
            } else if ("package".equalsIgnoreCase (node.getNodeName ())) {
                processPackage (node);
            }
        }
    }

    private static void processPackage (Node node) throws IOException, ClassNotFoundException {
        String packageName = node.getTextContent ();
        if (StringUtil.isEmpty (packageName)) return;
        // Turns a package name into a resource path, for example "a.b.svc" into "a/b/svc".
        String name = packageName.replace ('.', '/');
        Enumeration<URL> en = AjaxManager.class.getClassLoader ().getResources (name);
        while (en.hasMoreElements ()) {
            URL url = en.nextElement ();
            String protocol = url.getProtocol ();
            if ("file".equalsIgnoreCase (protocol)) {
                // the URI decodes every percent escape of the path
                File dir = new File (URI.create (url.toString ()));
                // listFiles returns null when the path is not a directory. Only class files are
                // read; sub-folders and other files are passed over.
                File[] files = dir.listFiles ();
                // Only the folder's own entries are scanned, so classes in sub-packages are not
                // found in the file case.
                for (File file : files) {
                    String className = file.getName ();
                    if (!className.endsWith (".class")) continue;
                    // Strips the extension, for example "UserService.class" becomes "UserService".
                    className = className.substring (0, className.lastIndexOf ('.'));
                    Class c = AjaxManager.class.getClassLoader ().loadClass (packageName + '.' + className);
                    processClass (c);
                }
            } else if ("jar".equalsIgnoreCase (protocol)) {
                // In the jar case every entry of the whole jar is checked.
                JarFile jar = ((JarURLConnection) url.openConnection ()).getJarFile ();
                Enumeration<JarEntry> e = jar.entries ();
                while (e.hasMoreElements ()) {
                    String s = e.nextElement ().getName ();
                    if (s.charAt (0) == '/') {
                        s = s.substring (1);
                    }
                    // A prefix test on the entry path, so unlike the file case classes in
                    // sub-packages are included too.
                    if (s.startsWith (name) && s.endsWith (".class")) {
                        // Drops the six characters of ".class" and turns slashes into dots, for
                        // example "a/b/svc/Foo.class" becomes "a.b.svc.Foo".
                        String className = s.substring (0, s.length ()-6).replace ('/', '.');
                        Class c = AjaxManager.class.getClassLoader ().loadClass (className);
                        processClass (c);
                    }
                }
            }
        }
    }

    private static void processClass (Node node) throws ClassNotFoundException {
        String className = node.getTextContent ();
        if (StringUtil.isEmpty (className)) return;
        processClass (Class.forName (className));
    }

    private static void processClass (Class c) {
        AjaxService as = (AjaxService) c.getAnnotation (AjaxService.class);
        // Listed or scanned classes without the annotation are logged and left out of the
        // registry.
        if (as == null) {
            logger.warn ("class " + c.getCanonicalName () + " is not an AjaxService. Ignore it.");
            return;
        }
        map.put (as.value (), c);
    }

    public static Class get (String name) {
        return map.get (name);
    }

    /**
     * methodName lists the methods to expose, separated by commas or whitespace. An unknown
     * service name throws before anything is added to the page.
     */
    public static void registerAjaxService (Page page, String name, String methodName) {
        Class clazz = map.get (name);
        if (clazz == null) {
            throw new AjaxException ("Ajax Service: " + name + " not found!");
        }

        page.registerClientScriptBlock (
                InternalJS.class,
                "org/telteria/jasmine2/resource/scripts/util.js"
        );
        page.registerClientScriptBlock (
                InternalJS.class,
                "org/telteria/jasmine2/resource/scripts/jasmine-ajax.js"
        );

        GenericHtmlControl script = new GenericHtmlControl ("script");
        script.setAttribute ("language", "javascript");
        script.setAttribute ("type", "text/javascript");
        script.setAttribute ("charset", "UTF-8");
        StringBuilder builder = new StringBuilder ();
        // The service name becomes a JavaScript variable, so it must be a valid identifier.
        builder.append ("\r\nvar ").append (name).append (" = {\r\n\t");
        int index = 0;
        // Splitting "find, save" gives "find", "" and "save"; the empty entry never matches a
        // method name, and listed names with no matching public method produce nothing.
        String[] names = methodName.split (",|\\s");
        Method[] ms = clazz.getMethods ();

        // Functions come out in getMethods order, not in the listed order, and inherited public
        // methods can match too.
        for (Method m : ms) {
            if (!StringUtil.inArray (names, m.getName ())) continue;
            // index counts the functions written so far, so a separator comes before every
            // function but the first.
            if (index != 0) builder.append (",\r\n\t");
            AjaxMethod am = m.getAnnotation (AjaxMethod.class);
            // A listed method without @AjaxMethod, or with support false, aborts the whole stub
            // with AjaxException.
            if (am == null || !am.support ()) {
                throw new AjaxException ("Method: " + m.getName () + " is not an Ajax method!");
            }

            // The JavaScript signature is the annotated parameter names followed by the three
            // callbacks, for example "find : function (id, callback, onError, onCleanUp)".
            builder.append (m.getName ()).append (" : function (");
            for (Parameter p : m.getParameters ()) {
                // A parameter without @AjaxParameter has no name to send and is left out.
                if (p.isAnnotationPresent (AjaxParameter.class))
                    builder.append (p.getAnnotation (AjaxParameter.class).name ()).append (", ");
            }

            builder.append ("callback, onError, onCleanUp) {\r\n\t\t");
            // This counts all parameters, so a method whose parameters are all unannotated takes
            // the else branch but writes no parameter code.
            if (m.getParameterCount () == 0) {
                builder.append ("var param = ''");
            } else {
                builder.append ("var param = '';\r\n");
                for (Parameter p : m.getParameters ()) {
                    AjaxParameter ap = p.getAnnotation (AjaxParameter.class);
                    if (ap == null) continue;
                    String n = ap.name ();
                    // Booleans and numbers are always sent, so false and 0 still arrive; other
                    // values are sent only when truthy and are URI-encoded, for example id 5 and
                    // name "a b" give "id=5&name=a%20b".
                    builder.append (String.format ("\t\tif (typeof %s == 'boolean' || typeof %s == 'number') {%n\t\t\t", n, n));
                    builder.append ("if (param.length > 0) param += '&';\r\n\t\t\t");
                    builder.append (String.format ("param += '%s=' + %s;%n\t\t", n, n));
                    builder.append (String.format ("} else if (%s) {%n", n));
                    builder.append ("\t\t\tif (param.length > 0) param += '&';\r\n\t\t\t");
                    builder.append ("param += '").append (n).append ("=' + encodeURIComponent(");
                    // With serialize the value is passed through Reflect.toJson before encoding,
                    // and the reflect script is then added to the page.
                    if (ap.serialize ()) {
                        builder.append ("Reflect.toJson (");
                    }
                    builder.append (n);
                    if (ap.serialize ()) {
                        builder.append (')');
                    }
                    builder.append (");\r\n");
                    builder.append ("\t\t}\r\n");

                    if (ap.serialize ()) {
                        page.registerClientScriptBlock (
                                InternalJS.class,
                                "org/telteria/jasmine2/resource/scripts/jasmine-reflect.js"
                        );
                    }
                }
            }

            // The relative URL "name/method.ajax" and the HTTP method from the annotation must
            // match what AjaxServlet checks on the server.
            builder.append ("\r\n\t\tnew JasmineAjax().send ('")
                    .append (name).append ('/').append (m.getName ())
                    .append (".ajax', '").append (am.method ())
                    .append ("', param, callback, onError, onCleanUp);\r\n");
            builder.append ("\t}");

            index ++;
        }

        builder.append ("\r\n}");
        script.addControl (new Literal (builder));
        // The script goes to the first container found, in the order head, body, form, html, and
        // falls back to the page itself.
        IWebContainer c = page.getHead ();
        if (c == null) c = page.getBody ();
        if (c == null) c = page.getForm ();
        if (c == null) c = page.getHtml ();

        if (c == null) c = page;
        c.addControl (script);
    }
}
