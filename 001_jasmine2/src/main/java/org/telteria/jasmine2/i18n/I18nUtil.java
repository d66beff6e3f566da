/*
 * Resolves localized text and localized file paths for controls. eval replaces each ${key} or
 * ${key, arg, ...} placeholder with text from the resource adapter for the control's page, using
 * build to turn the extra parts into message arguments. replaceAttribute points a control
 * attribute at a locale-specific variant of the file it names. Both take the locale from the
 * session, or from the application default when the session has none. Both switch to the parent's
 * page when the control's page is a UserControl with no resource name.
 */
package org.telteria.jasmine2.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.telteria.i18n.IResourceAdapter;
import org.telteria.i18n.IResourceManager;
import org.telteria.i18n.LocaleUtil;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.Page;
import org.telteria.jasmine2.web.controls.UserControl;
import org.telteria.peony.DataBinder;
import org.telteria.util.FileInfo;
import org.telteria.util.StringUtil;

public class I18nUtil {
    /**
     * The match is lazy, so each placeholder ends at its first closing brace; group 1 is the inner
     * text without surrounding whitespace, e.g. ${ a.b } gives a.b.
     */
    private static final Pattern PATTERN           = Pattern.compile ("\\$\\{\\s*(.*?)\\s*\\}");
    /**
     * A literal argument is a whole expression wrapped in double quotes, the quotes included.
     */
    private static final Pattern STRING_PATTERN    = Pattern.compile ("^\\\".*\\\"$");
    /**
     * An optional minus, then digits, then an optional fraction: -12 and 3.5 match, while .5 and
     * 1e3 do not.
     */
    private static final Pattern NUMBER_PATTERN    = Pattern.compile ("^-?[\\d]+(\\.[\\d]+)?$");
    /**
     * A parenthesised name optionally followed by a dotted path; for (user).name, group 1 is user.
     */
    private static final Pattern CONTEXT_PATTERN   = Pattern.compile ("^\\((.*?)\\)(\\.(.*?))*$");

    /**
     * Returns value unchanged when it holds no ${. Otherwise each placeholder is looked up through
     * the adapter that the application-scoped manager returns for the page's resource name, and
     * the locale from findCurrentLocale.
     */
    public static String eval (String value, IWebControl control) {
        if (value.contains ("${")) {
            Matcher matcher = PATTERN.matcher (value);
            StringBuffer buff = new StringBuffer ();
            Page page = control.getPage ();
            // A UserControl whose page has no resource name borrows the resource of the page that
            // contains it.
            if (StringUtil.isEmpty (page.getResource ()) && page instanceof UserControl) {
                IWebControl parent = page.getParent ();
                if (parent != null)
                    page = parent.getPage ();
            }

            HttpContext context = HttpContext.current ();
            ServletContext application = context.getApplication ();
            IResourceManager manager = (IResourceManager) application.getAttribute ("jasmine.i18n.resource.manager");

            IResourceAdapter adapter = manager.getResourceAdapter (page.getResource ());
            Locale locale = findCurrentLocale (context);
            while (matcher.find ()) {
                String key = matcher.group (1);
                String v;
                // Only a comma after the first character splits. Every comma separates, so an
                // argument cannot contain one. Example: ${ greet, "Ann" } looks up greet with args
                // [Ann].
                if (key.indexOf (',') > 0) {
                    String[] expressions = key.split (",");
                    key = expressions[0].trim ();
                    Object[] args = build (expressions, control);
                    v = adapter.getString (locale, key, args);
                } else {
                    v = adapter.getString (locale, key);
                }
                // localized text is inserted literally, '$' and '\' included
                matcher.appendReplacement (buff, Matcher.quoteReplacement (v));
            }
            matcher.appendTail (buff);
            value = buff.toString ();
        }

        return value;
    }

    /**
     * Converts expressions[1..] into message arguments, shifted down one index; expressions[0] is
     * the key and is skipped. Quoted text loses its quotes, a number is kept as text, and a
     * (name).path form is read from context attributes. Anything else is tried in turn as a
     * context attribute, a data-binding expression on the page, a control attribute and a page
     * attribute, then through data binding once more.
     */
    public static Object[] build (String[] expressions, IWebControl control) {
        Object[] args = new Object[expressions.length - 1];
        Page page = control.getPage ();
        HttpContext context = page.getHttpContext ();

        for (int i = 1; i < expressions.length; i++) {
            String varible = expressions[i].trim ();
            if (isText (varible))
                args[i - 1] = varible.substring (1, varible.length () - 1);
            else
            if (isNumber (varible)) {
                // A number is not parsed, so 42 arrives as the String 42.
                args[i - 1] = varible;
            } else {
                Matcher m = CONTEXT_PATTERN.matcher (varible);
                if (m.matches ()) {
                    // A (name) form whose attribute is missing or evaluates to null falls through
                    // to the lookup chain below, with the whole text as the name.
                    Object result = evalContextAttribute (m, varible, context);
                    if (result != null) {
                        args [i - 1] = result;
                        continue;
                    }
                }

                Object value = context.findAttribute (varible);
                if (value != null)
                    args[i - 1] = value;
                else {
                    value = DataBinder.eval (page, varible);
                    if (value != null)
                        args[i - 1] = value;
                    else {
                        value = control.getAttribute (varible);
                        if (value != null)
                            args[i - 1] = value;
                        else {
                            value = page.getAttribute (varible);
                            if (value != null)
                                args[i - 1] = value;
                            else {
                                // Exceptions here are swallowed, and a value whose string form is
                                // empty is not used.
                                try {
                                    value = DataBinder.eval (page, varible);
                                    if (value != null && !StringUtil.isEmpty (value.toString ())) {
                                        args[i - 1] = value;
                                        continue;
                                    }
                                } catch (Exception ex) {
                                }

                                // Last resort: the argument is the expression text itself, so an
                                // unresolved name count stays count.
                                args[i - 1] = varible;
                            }
                        }
                    }
                }
            }
        }

        return args;
    }

    /**
     * Rewrites the named control attribute, which holds a file path, to a localized variant that
     * exists in the same web folder. Variants are named base.tag.ext. The tag of each one is
     * parsed into a Locale, and LocaleUtil.findClosetLocale picks one for the current locale. The
     * chosen path, prefixed with the context path, replaces the attribute. If findClosetLocale
     * returns null, the attribute is left unchanged.
     */
    public static void replaceAttribute (String name, IWebControl control) {
        Page page = control.getPage ();
        if (StringUtil.isEmpty (page.getResource ()) && page instanceof UserControl) {
            IWebControl parent = page.getParent ();
            if (parent != null)
                page = parent.getPage ();
        }
        HttpContext context = page.getHttpContext ();
        ServletContext application = context.getApplication ();
        HttpServletRequest request = context.getRequest ();

        Locale locale = findCurrentLocale (context);

        Map<Locale, String> resources = new HashMap<Locale, String> ();
        String servletPath = request.getServletPath (),
               contextPath = request.getContextPath (),
               src = control.getAttribute (name),
               folder,
               baseName;
        // An empty context path becomes / so that the startsWith test below matches any absolute
        // src.
        if (contextPath.trim ().equals (""))
            contextPath += '/';
        baseName = FileInfo.getFileNameWithoutExtension (src);
        String ext = FileInfo.getExtension (src);
        // For src /app/img/logo.png, this pattern matches the file name logo.fr.png with group 1
        // fr.
        Pattern pattern = Pattern.compile ("^" + baseName + "\\.(.*?)\\." + ext + '$');
        // A path under the context path is made relative to the application root; any other path
        // is combined with the servlet path's folder by FileInfo.getAbslutePath.
        if (src.startsWith (contextPath)) {
            src = src.substring (contextPath.length ());
            folder = FileInfo.getFolder (src);
        } else {
            String base = FileInfo.getFolder (servletPath);
            String abslutePath = FileInfo.getAbslutePath (base, src);
            folder = FileInfo.getFolder (abslutePath);
        }
        // ServletContext.getResourcePaths requires a path that begins with /.
        if (folder.charAt (0) != '/')
            folder = '/' + folder;
        Set set = application.getResourcePaths (folder);

        // getResourcePaths returns null when nothing lies under the folder, which leaves resources
        // empty.
        if (set != null) {
            for (Object item : set) {
                String entry = item.toString ();
                String name0 = FileInfo.getFileNameWithoutPath (entry);
                Matcher matcher = pattern.matcher (name0);
                if (!matcher.matches ())
                    continue;

                String country = matcher.group (1);
                Locale l = LocaleUtil.parseLocale (country);
                // When two file names parse to the same locale, the entry seen later in the set's
                // iteration replaces the earlier one.
                resources.put (l, entry);
            }
        }

        locale = LocaleUtil.findClosetLocale (resources.keySet (), locale);
        if (locale != null) {
            // Resource paths already start with /, so a root context adds nothing, and a trailing
            // slash is cut to avoid //.
            if ("/".equals (contextPath))
                contextPath = "";
            else
            if (contextPath.endsWith ("/"))
                contextPath = contextPath.substring (0, contextPath.length () - 1);

            control.setAttribute (name, contextPath + resources.get (locale));
        }
    }

    /**
     * Drops the backslash from \$, \{ and \}, so \${name\} becomes ${name}; String.replace treats
     * these literally, not as regexes.
     */
    public static String escapeI18n (String value) {
        return value.replace ("\\$", "$").replace ("\\{", "{").replace ("\\}", "}");
    }

    /**
     * Returns null when the named attribute is absent, which lets build fall back. For
     * (user).name, it finds user and evaluates name on it through DataBinder.
     */
    private static Object evalContextAttribute (Matcher matcher, String str, HttpContext context) {
        String name = matcher.group (1);

        if (name == null)
            return null;

        Object container = context.findAttribute (name);

        if (container == null)
            return null;

        // Without a ").path" part the attribute itself is returned; otherwise the path after it
        // is evaluated against it.
        int pos = str.indexOf (").");

        if (pos == -1)
            return container;

        return DataBinder.eval (container, str.substring (pos + 2));
    }

    public static boolean isText (String expression) {
        Matcher matcher = STRING_PATTERN.matcher (expression);
        return matcher.matches ();
    }

    public static boolean isNumber (String expression) {
        return NUMBER_PATTERN.matcher (expression).matches ();
    }

    /**
     * The session's locale wins over the application default; the result is null when neither
     * attribute is set.
     */
    private static Locale findCurrentLocale (HttpContext context) {
        HttpSession session = context.getSession ();
        Locale locale = (Locale) session.getAttribute ("telteria.jasmine2.locale");
        if (locale == null) {
            ServletContext application = context.getApplication ();
            locale = (Locale) application.getAttribute ("jasmine.i18n.default.locale");
        }

        return locale;
    }

    /**
     * Prints whether each sample string matches CONTEXT_PATTERN. For a match, it prints groups 1
     * up to, but not including, groupCount.
     */
    public static void main (String[] args) throws Exception {
        String[] s = {
                "javax.servlet.context.tempdir",
                "(javax.servlet.context.tempdir)",
                "(jasmine.i18n.default.locale).displayName"
        };

        for (String value : s) {
            Matcher matcher = CONTEXT_PATTERN.matcher (value);
            if (matcher.matches ()) {
                for (int i = 1; i < matcher.groupCount (); i++)
                    System.out.printf ("group [%d] = %s%n", i, matcher.group (i));
                System.out.printf ("%s is context varible%n%n", value);
            } else
                System.out.printf ("%s isn't context varible%n%n", value);
        }
    }
}
