/*
 * Builds the markup and client script that embed a Flash chart through SWFObject. On data binding,
 * createChildControls builds a root panel holding the fallback message and a target div, plus a
 * script element that creates the movie, passes it the chart settings and data, and writes it into
 * the div; render then outputs those children in order. Subclasses supply the movie name, the
 * settings object, the data as XML and the servlet query string. Settings or inline data longer
 * than MAX_LENGTH bytes go to a temp file named by their MD5 and are passed by URL instead, while
 * asynchronous charts always have Flash fetch their data from the /FlashChart servlet.
 */
package org.telteria.jasmine2.web.controls.chart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.telteria.jasmine2.annotation.ParseChildren;
import org.telteria.jasmine2.annotation.TemplateSupport;
import org.telteria.jasmine2.engine.Browser;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.jxd.InternalResourceManager;
import org.telteria.jasmine2.template.ITemplate;
import org.telteria.jasmine2.template.ITemplateControl;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.controls.Literal;
import org.telteria.jasmine2.web.controls.Panel;
import org.telteria.jasmine2.web.controls.WebContainer;
import org.telteria.jasmine2.web.controls.chart.settings.ChartAlign;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.ChartType;
import org.telteria.jasmine2.web.html.GenericHtmlControl;
import org.telteria.misc.BASE64Zipper;

@SuppressWarnings ("unused")
@TemplateSupport
@ParseChildren
public abstract class AbstractChartControl extends WebContainer implements ITemplateControl {
    // Width and height are either a bare pixel number or a percentage: values without a trailing
    // '%' get "px" appended for the wrapper, and on Firefox a non-percent height is parsed as an
    // int, so "300" works there but "300px" throws NumberFormatException.
    protected String width        = "100%";
    protected String height       = "100%";
    protected String flashVersion = "8";
    protected String title        = "Pie Chart";
    // -1 means unset; only other values reach the chart setting.
    protected int    titleFontSize = -1;
    // Filled only by setColors; while null, no "colors" attribute is added to the settings.
    protected String[] colors;
    protected String titleAlign;
    protected String textField;     // 即Label
    protected String url;           // 记录Lebel应该显示的超文本链接
    protected String loadingMessage;
    protected String bgColor      = "#FFFFFF";
    protected String sliceColors;
    protected String dataProvider;
    // When true, Flash loads the data from /FlashChart; when false, the data is rendered now from
    // dataSource, and with no dataSource nothing is built.
    protected boolean asynchronous = true; // 标志数据是否通过Servlet异步加载
    protected String flashPlayerNotMatchMessage = "<strong>You need to upgrade your Flash Player</strong>";

    protected ITemplate template;

    protected abstract String parseDataAsXML ();
    protected abstract String getSWFName ();
    protected abstract ChartSetting getSetting ();
    protected abstract ChartType getChartType ();
    protected abstract String getServletParameters ();

    protected
    AbstractChartControl () { viewStateEnabled = false; }

    // Children are built only here, so every property must be set before the control is data
    // bound.
    @Override
    public void onDataBind (Object sender) throws EventException {
        createChildControls ();
    }

    // Writes no tag of its own; the control's styles and class reach the output only through the
    // root panel built in createChildControls.
    @Override
    public void render (PrintWriter writer) throws IOException, EventException {
        for (int i = 0; i < childControls.count (); i ++) {
            childControls.getControl (i).render (writer);
        }
    }

    @Override
    public void createChildControls () {
        // A synchronous chart without data returns before anything is added and leaves
        // childControlCreated unchanged.
        if (!asynchronous && dataSource == null) return;
        page.registerClientScriptBlock (getClass (), "org/telteria/jasmine2/web/controls/chart/js/swfobject.js");
        String swf = null;
        try {
            // The returned string becomes the query of /InternalResource.jxd; any failure to
            // resolve the movie is rethrown unchecked.
            swf = InternalResourceManager.getResource (getClass (),
                "org/telteria/jasmine2/web/controls/chart/swf/" + getSWFName () + ".swf");
        } catch (Exception ex) {
            throw new RuntimeException (ex);
        }

        // var names the JavaScript SWFObject variable, e.g. id "sales" gives "sales_movie", while
        // the root panel gets id "sales-root".
        String h = height, var = id + "_movie";

        // This local shadows the url field, which holds the label link; only the movie address is
        // built here.
        String url;
        url = page.getHttpContext ().getRequest ().getContextPath ();
        url += "/InternalResource.jxd?" + swf;

        Panel root = new Panel ();
        root.setId (id + "-root");

        // Styles are copied to the root so they apply to the visible wrapper; width and height are
        // then overwritten, e.g. "400" becomes "400px" and "50%" is kept.
        for (Iterator<String> i = getStyleNames (); i.hasNext (); ) {
            String name = i.next (), value = getStyle (name);
            root.setStyle (name, value);
        }
        root.setStyle ("width", width.endsWith ("%") ? width : width + "px");
        root.setStyle ("height", height.endsWith ("%") ? height : height + "px");

        Browser browser = HttpContext.current ().getBrowser ();
        if (browser.isFirefox) {
            root.setStyle ("overflow-x", "hidden");
            root.setStyle ("overflow-y", "auto");
        } else {
            root.setStyle ("overflow", "hidden");
        }
        // The fallback message sits in the root ahead of the movie div; that div's margin-top of
        // -40px and relative position pull the movie up over the message area.
        root.addControl (new Literal (flashPlayerNotMatchMessage));
        addControl (root);

        if (attrs.containsKey ("class")) {
            root.setAttribute ("class", attrs.getProperty ("class"));
        }

        // 首先，在当前容器增加一个DIV
        Literal content = new Literal (String.format (
            "<div id='%s' style='margin-top:-40px;position:relative'></div>%n", id)
        );
        root.addControl (content);

        // 其次，增加一个JavaScript块
        WebContainer script = new GenericHtmlControl ("script");
        script.setAttribute ("language", "javascript");
        script.setAttribute ("type", "text/javascript");
        addControl (script);

        String s;
        if (browser.isFirefox) {
            // For a percent height on Firefox, the script reads the root's clientHeight in the
            // browser and sizes both the div and the movie to that height minus 2.
            if (h.endsWith ("%")) {
                String s1 = String.format ("var _%s = document.getElementById ('%s');%n",
                    root.getId (), root.getId ());
                script.addControl (new Literal (s1));
                s1 = String.format ("document.getElementById ('%s').style.height = (_%s.clientHeight - 2) + 'px'%n",
                    id, root.getId ());
                script.addControl (new Literal (s1));
                s = String.format ("var %s = new SWFObject('%s', '%s', '%s', _%s.clientHeight - 2, '%s', '%s');%n",
                    var, url, var, width, root.getId (), flashVersion, bgColor
                );
                script.addControl (new Literal (s));
            } else {
                // A fixed Firefox height is shortened by 15 pixels, e.g. "300" gives a movie
                // height of 285.
                int height = Integer.parseInt (h) - 15;
                s = String.format ("var %s = new SWFObject('%s', '%s', '%s', '%d', '%s', '%s');%n",
                    var, url, var, width, height, flashVersion, bgColor
                );
                script.addControl (new Literal (s));
            }
        } else {
            // Other browsers get width and height strings unchanged, so percentages are passed
            // straight to SWFObject.
            s = String.format ("var %s = new SWFObject('%s', '%s', '%s', '%s', '%s', '%s');%n",
                var, url, var, width, h, flashVersion, bgColor
            );
            script.addControl (new Literal (s));
        }

        ChartSetting setting = getSetting ();
        if (!StringConverter.isEmpty (title)) setting.setTitle (title);
        if (titleFontSize != -1) setting.setTitleFontSize (titleFontSize);

        // Always set: null or any text other than left or right (case-insensitive) gives Center.
        setting.setTitleAlign (getChartAlign (titleAlign));
        if (colors != null) setting.addAttribute ("colors", getColors ());

        String settingContent = setting.toString ();
        try {
            // Byte length in the platform default charset decides the route: over 256 bytes the
            // settings are saved to a temp file and passed as settings_file pointing at
            // /FlashChartAsynchronous?f=<name>; otherwise they are inlined as chart_settings.
            if (settingContent.getBytes ().length > MAX_LENGTH) { // 将配置另存文件
                String fileName = getTempFilePath (settingContent);

                String path = getContextPath () + "/FlashChartAsynchronous";
                s = String.format ("var setting = encodeURIComponent (\"%s?f=%s\");%n", path, fileName);
                String settingStmt = String.format ("%s.addVariable('settings_file', setting);%n", var);

                script.addControl (new Literal (s));
                script.addControl (new Literal (settingStmt));
            } else {
                s = String.format ("var setting = encodeURIComponent (\"%s\");%n", escapeScript (settingContent));

                String settingStmt = String.format ("%s.addVariable('chart_settings', setting);%n", var);

                script.addControl (new Literal (s));
                script.addControl (new Literal (settingStmt));
            }
        } catch (IOException ex) {
            throw new RuntimeException (ex);
        }

        try {
            if (asynchronous) {
                createAsynchronousScript (script, var);
            } else {
                createSynchronousScript (script, var);
            }
        } catch (IOException ex) {
            throw new RuntimeException (ex);
        }

        // The wmode parameter and then write() come last, since SWFObject reads every variable and
        // parameter when write() renders the movie into the div.
        script.addControl (
            new Literal (String.format ("%s.addParam(\"wmode\", \"opaque\");%n", var))
        );
        Literal stmt = new Literal (String.format ("%s.write('%s');", var, id));
        script.addControl (stmt);

        // Set only when the whole build finished; an early return or an exception leaves it
        // unchanged.
        childControlCreated = true;
    }

    private ChartAlign getChartAlign (String s_align) {
        if ("left".equalsIgnoreCase (s_align)) {
            return ChartAlign.Left;
        } else if ("right".equalsIgnoreCase (s_align)) {
            return ChartAlign.Right;
        }
        return ChartAlign.Center;
    }

    // Applies the same 256-byte rule as the settings to the subclass's data XML: large data goes
    // through a temp file as data_file, small data is inlined as chart_data.
    private void createSynchronousScript (IWebContainer script, String var) throws IOException {
        String s;
        String data = parseDataAsXML ();

        if (data.getBytes ().length > MAX_LENGTH) {
            String fileName = getTempFilePath (data);

            String path = getContextPath () + "/FlashChartAsynchronous";
            s = String.format ("var data = encodeURIComponent (\"%s?f=%s\");%n", path, fileName);
            String dataStmt = String.format ("%s.addVariable(\"data_file\", data);%n", var);
            script.addControl (new Literal (s));
            script.addControl (new Literal (dataStmt));
        } else {
            // The literal is single-quoted here; escapeScript encodes both quote kinds, so either
            // quoting works.
            s = String.format ("var data = encodeURIComponent ('%s');%n", escapeScript (data));
            String dataStmt = String.format ("%s.addVariable(\"chart_data\", data);%n", var);
            script.addControl (new Literal (s));
            script.addControl (new Literal (dataStmt));
        }
    }

    private static String escapeScript (String text) {
        StringBuilder buf = new StringBuilder (text.length ());
        for (int i = 0; i < text.length (); i ++) {
            char c = text.charAt (i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                buf.append (String.format ("\\u%04x", (int) c));
            } else {
                buf.append (c);
            }
        }
        return buf.toString ();
    }

    private String getContextPath () {
        HttpServletRequest request = page.getHttpContext ().getRequest ();
        StringBuffer url = request.getRequestURL ();
        String contextPath = request.getContextPath ();
        int pos = url.indexOf (contextPath) + contextPath.length ();
        return url.substring (0, pos);
    }

    // The file name is the MD5 of the content, so identical content maps to the same file in the
    // servlet temp directory and is rewritten each time; only the name is returned, for the ?f=
    // parameter.
    private String getTempFilePath (String data) throws IOException {
        String fileName = BASE64Zipper.md5 (data);
        ServletContext application = page.getHttpContext ().getApplication ();
        File  dir = (File) application.getAttribute (ServletContext.TEMPDIR);
        File tempFile = new File (dir, fileName);

        // The stream is closed in finally even if writing fails; the writer is flushed first so
        // its buffered characters reach the stream.
        FileOutputStream fos = new FileOutputStream (tempFile);
        try {
            Writer writer = new OutputStreamWriter (fos, "utf-8");
            writer.write (data);
            writer.flush ();
        } finally {
            fos.flush ();
            fos.close ();
        }
        return fileName;
    }

    // The data_file URL points at /FlashChart with the subclass's query string, which carries
    // everything the servlet needs to rebuild the data.
    private void createAsynchronousScript (IWebContainer script, String var) throws IOException {
        String path = getContextPath () + "/FlashChart";
        Literal stmt = new Literal (String.format ("var data = encodeURIComponent ('%s?%s');%n",
            path, getServletParameters ())
        );
        script.addControl (stmt);

        stmt = new Literal (String.format ("%s.addVariable(\"data_file\", data);%n", var));
        script.addControl (stmt);
    }

    // Registers the provider class name in an application-wide pool keyed by its MD5, so only the
    // key appears in client URLs. The first registration for a key wins. Concurrent requests
    // share the pool, so it is made once under the context's lock and is a concurrent map.
    protected String getProviderKey () {
        ServletContext context = page.getHttpContext ().getApplication ();
        Map<String, String> pool;
        synchronized (context) {
            pool = (Map<String, String>) context.getAttribute ("org.telteria.chart.pool");

            if (pool == null) {
                pool = new ConcurrentHashMap<String, String> ();
                context.setAttribute ("org.telteria.chart.pool", pool);
            }
        }

        String providerKey = BASE64Zipper.md5 (dataProvider);

        pool.putIfAbsent (providerKey, dataProvider);

        return providerKey;
    }

    public String getWidth () { return width; }
    // Trimmed, so " 50% " still counts as a percentage; null throws NullPointerException.
    public void setWidth (String width) { this.width = width.trim (); }

    public String getHeight () { return height; }
    public void setHeight (String height) { this.height = height.trim (); }

    public String getFlashVersion () { return flashVersion; }
    public void setFlashVersion (String flashVersion) { this.flashVersion = flashVersion; }

    public String getTitle () { return title; }
    public void setTitle (String title) { this.title = title; }

    public String getLoadingMessage () { return loadingMessage; }
    public void setLoadingMessage (String loadingMessage) { this.loadingMessage = loadingMessage; }

    public String getBgColor () { return bgColor; }
    public void setBgColor (String bgColor) { this.bgColor = bgColor; }

    public boolean isAsynchronous () { return asynchronous; }
    public void setAsynchronous (boolean asynchronous) { this.asynchronous = asynchronous; }

    public int getTitleFontSize () { return titleFontSize; }
    public void setTitleFontSize (int titleFontSize) { this.titleFontSize = titleFontSize; }

    public String getTitleAlign () { return titleAlign; }
    public void setTitleAlign (String titleAlign) { this.titleAlign = titleAlign; }

    public String getSliceColors () { return sliceColors; }
    public void setSliceColors (String sliceColors) { this.sliceColors = sliceColors; }

    public String getTextField () { return textField; }
    public void setTextField (String textField) { this.textField = textField; }

    public String getUrl () { return url; }
    public void setUrl (String url) { this.url = url; }

    public String getDataProvider () { return dataProvider; }

    public String getFlashPlayerNotMatchMessage () { return flashPlayerNotMatchMessage; }
    public void setFlashPlayerNotMatchMessage (String flashPlayerNotMatchMessage) {
        this.flashPlayerNotMatchMessage = flashPlayerNotMatchMessage;
    }

    // ';' and ',' both count as separators and the text is split on single spaces:
    // "red,green;blue" gives three colors, while a single color such as "red" is put first, ahead
    // of all of ChartSetting.COLORS.
    public void setColors (String colors) {
        if (colors.indexOf (';') != -1) colors = colors.replace (';', ' ');
        if (colors.indexOf (',') != -1) colors = colors.replace (',', ' ');

        String[] a = colors.split (" ");
        if (a.length > 1) {
            this.colors = new String[a.length];
            for (int i = 0; i < a.length; i ++) this.colors[i] = a[i].trim ();
        } else {
            this.colors = new String[ChartSetting.COLORS.length + 1];
            this.colors[0] = a[0].trim ();
            System.arraycopy (ChartSetting.COLORS, 0, this.colors, 1, ChartSetting.COLORS.length);
        }
    }

    // Joins the colors with commas for the settings attribute; createChildControls calls it only
    // when colors is non-null.
    public String getColors () {
        StringBuilder buf = new StringBuilder ();
        for (int i = 0; i < colors.length; i ++) {
            if (i != 0) buf.append (",");
            buf.append (colors[i]);
        }
        return buf.toString ();
    }

    @SuppressWarnings ("rawtypes")
    public void setDataProvider (String dataProvider) {
        try {
            Class clazz = Class.forName (dataProvider);
            if (IChartDataProvider.class.isAssignableFrom (clazz)) {
                this.dataProvider = dataProvider;
            } else {
                throw new RuntimeException (
                    "Attribute \"DataProvider\" must be instance of com.zznode.irxpert.web.ui.IChartDataProvider"
                );
            }
        } catch (Exception ex) {
            throw new RuntimeException (
                "Attribute \"DataProvider\" must be instance of com.zznode.irxpert.web.ui.IChartDataProvider"
            );
        }
    }

    @Override
    public void setTemplate (ITemplate template) {
        this.template = template;
    }

    // No template work at this level; ColumnChart overrides this to replace its settings.
    @Override
    public void applyTemplate () {
        // DO NOTHING
    }

    // Byte threshold above which settings or data go to a temp file instead of being inlined in
    // the script.
    private static final int MAX_LENGTH = 256;
}
