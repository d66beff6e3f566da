/*
 * Serves ajax calls by mapping the servlet path to a method of a service class from the
 * AjaxManager registry. init loads that registry, so a failed load stops the servlet from
 * starting. service takes the service and method names from the last two path segments, creates a
 * new instance of the class for each request, and runs the first public method with the matching
 * name once its annotation, support flag and HTTP method all pass. execute fills the annotated
 * arguments from request parameters through converters, invokes the method and writes its result.
 * Lookup and annotation failures answer with 404, 405 or 406; other exceptions are wrapped in
 * ServletException.
 */
package org.telteria.jasmine2.engine;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.telteria.gson.GsonHelper;
import org.telteria.jasmine2.ajax.RequestMethod;
import org.telteria.jasmine2.annotation.AjaxMethod;
import org.telteria.jasmine2.annotation.AjaxParameter;
import org.telteria.util.DefaultConverter;
import org.telteria.util.IConverter;
import org.telteria.util.StringUtil;

public class AjaxServlet extends HttpServlet {
    private static final Logger logger = Logger.getLogger (AjaxServlet.class);

    /**
     * Converter instances are cached per converter class, so parameters that name one converter
     * share an instance.
     */
    private static final Map<Class<? extends IConverter>, IConverter> converters = new WeakHashMap<> ();
    /**
     * Used for parameters that name DefaultConverter, and whenever creating a named converter
     * fails.
     */
    private IConverter defaultConverter = new DefaultConverter ();
    private Gson g = GsonHelper.getGson ();

    private static class AjaxServiceInfo {
        String methodName, serviceName;
    }

    @Override
    public void init () throws ServletException {
        try {
            AjaxManager.loadServiceList ();
        } catch (Exception e) {
            e.printStackTrace ();
            throw new ServletException (e);
        }
    }

    @Override
    protected void service (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String m = request.getMethod ();
        RequestMethod method = RequestMethod.parse (m);
        AjaxServiceInfo info = getName (request);
        if (StringUtil.isEmpty (info.serviceName)) {
            response.sendError (404);
            return;
        }
        Class c = AjaxManager.get (info.serviceName);
        if (c == null) {
            response.sendError (404);
            return;
        }
        try {
            // Needs an accessible no-argument constructor; each request gets its own instance, so
            // no state is kept between calls.
            Object o = c.newInstance ();
            Method[] methods = c.getMethods ();
            for (Method am : methods) {
                // Only the first public method with this name is checked; if it fails a check, the
                // response is sent at once and later overloads are never tried.
                if (!am.getName ().equals (info.methodName)) continue;
                AjaxMethod aam = am.getAnnotation (AjaxMethod.class);
                if (aam == null) {
                    response.sendError (404, "Service \"" + info.methodName + "\" not exists ");
                    return;
                }
                if (!aam.support ()) {
                    response.sendError (406, "Service \"" + info.methodName + "\" is not an AjaxService!");
                    return;
                }
                if (method != aam.method ()) {
                    response.sendError (405, "ONLY '" + method + "' IS ALLOWED!");
                    return;
                }
                // Set before execute reads any parameter, because a request's encoding cannot be
                // changed once its parameters have been read.
                request.setCharacterEncoding (aam.charset ());

                execute (o, am, aam, request, response);
                return;
            }
            response.sendError (404, "Service \"" + info.methodName + "\" not exists ");
        } catch (Exception e) {
            e.printStackTrace ();
            throw new ServletException (e);
        } finally {
            // Clears the per-thread HttpContext after every request that reaches the try,
            // including errors, so a pooled thread does not keep the previous request's context.
            HttpContext.threadLocal.remove ();
        }
    }

    /**
     * For the servlet path "/ajax/UserService/find.ajax" the method name is "find" and the service
     * name is "UserService". The path must have a dot after its last slash, or substring throws.
     */
    private AjaxServiceInfo getName (HttpServletRequest request) {
        AjaxServiceInfo info = new AjaxServiceInfo ();
        String path = request.getServletPath ();
        int pos = path.lastIndexOf ('/');
        int p2  = path.lastIndexOf ('.');
        info.methodName = path.substring (pos + 1, p2);
        path = path.substring (0, pos);
        pos = path.lastIndexOf ('/');
        info.serviceName = path.substring (pos + 1);

        return info;
    }

    private void execute (Object bean, Method method, AjaxMethod am, HttpServletRequest request, HttpServletResponse response) throws Exception {
        assert am != null;

        if (am.noCache ()) {
            response.setHeader ("Pragma", "No-cache");
            response.setHeader ("Cache-Control", "no-cache");
            // An Expires value of 0 is the epoch, a date already in the past.
            response.setDateHeader ("Expires", 0L);
        }

        HttpContext context = new HttpContext ();
        context.setApplication (getServletContext ());
        context.setRequest (request);
        context.setResponse (response);
        context.setSession (request.getSession ());

        Parameter[] parameters = method.getParameters ();
        Class[] types = method.getParameterTypes ();
        Object[] values = new Object[types.length];
        String value;
        AjaxParameter ap;
        // Unannotated parameters and parameters that are missing or empty in the request stay
        // null, so a primitive type in such a slot makes invoke throw IllegalArgumentException.
        for (int i = 0; i < parameters.length; i ++) {
            // a parameter without @AjaxParameter gets no value
            ap = parameters[i].getAnnotation (AjaxParameter.class);
            if (ap == null) continue;
            value = request.getParameter (ap.name ());

            if (StringUtil.isEmpty (value)) {
                values[i] = null;
            }
            else if (CharSequence.class.isAssignableFrom (types[i])) {
                values[i] = value;
            }  else {
                Class<? extends IConverter> cc = ap.converter ();
                IConverter converter = findConverter (cc);
                values[i] = converter.cast (types[i], value);
            }
        }

        Object ret = method.invoke (bean, values);
        String contentType = am.contentType ();
        response.setContentType (contentType);

        // A null result sends an empty body that carries only the content type.
        if (ret == null) {
            response.flushBuffer ();
            return;
        }
        if (ret instanceof CharSequence) {
            Writer writer = response.getWriter ();
            writer.write (ret.toString ());
            writer.flush ();
            response.flushBuffer ();
            return;
        }
        // Other objects are written as JSON only for "text/" content types; with
        // "application/json" a returned map leaves the body empty.
        if (contentType.startsWith ("text/")) {
            Writer writer = response.getWriter ();
            writer.write (g.toJson (ret));
            writer.flush ();
        }

        response.flushBuffer ();
    }

    /**
     * Synchronized so two requests cannot both create a converter for the same class. A converter
     * that fails to instantiate is logged, not cached, and tried again on the next call.
     */
    private synchronized IConverter findConverter (Class<? extends IConverter> typeOfConverter) {
        if (typeOfConverter == DefaultConverter.class) return defaultConverter;
        if (converters.containsKey (typeOfConverter)) {
            return converters.get (typeOfConverter);
        } else {
            try {
                IConverter converter = typeOfConverter.newInstance ();
                converters.put (typeOfConverter, converter);
                return converter;
            } catch (Exception ex) {
                logger.warn (ex.getMessage (), ex);
                return defaultConverter;
            }
        }
    }
}
