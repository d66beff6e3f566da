/*
 * A base server-side HTML control that collects plain attributes, CSS styles and expression-driven
 * (dynamic) attributes, then writes them out as a single self-closing tag. init must run first: it
 * registers the control as its own data-bind and prerender listener and fills in the HTTP context
 * and page. dataBind then uses the page to evaluate a datasource expression and fires the
 * data-bind listeners; the control's own onDataBind evaluates the remaining dynamic attributes
 * into attrs, editable or visible. render later reads these fields, and it needs the context that
 * init set. Each fire method works on an array snapshot of its listener list.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IBindable;
import org.telteria.jasmine2.engine.IServerSideControl;
import org.telteria.jasmine2.engine.ViewStateManager;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IDataBindListener;
import org.telteria.jasmine2.events.IDisposeListener;
import org.telteria.jasmine2.events.IPrerenderListener;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.template.ITemplateControl;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.text.TextFormat;
import org.telteria.util.StringUtil;

@SuppressWarnings ("unchecked")
public class WebControl implements IWebControl, IBindable, IServerSideControl, IDataBindListener, IPrerenderListener {
    protected Object dataSource;
    protected String dataMember;
    protected String valueField;
    protected String id;
    protected String clientId;
    protected String name;
    // A null or empty tag name makes beginTag write nothing at all.
    protected String htmlTagName = "span";
    protected CharSequence text;
    protected Page page;
    protected boolean inited;
    protected boolean runAtServer = false;
    protected boolean autoPostback = false;
    protected boolean viewStateEnabled = true;
    protected boolean editable = true;
    protected boolean visible = true;
    protected Locale locale = null;
    // Each control owns its own state manager, and loadViewState hands saved state to it.
    protected ViewStateManager stateManager = new ViewStateManager ();
    protected HttpContext context;
    // The lists are synchronized wrappers, and the add, remove and snapshot methods also lock this
    // control. Firing walks a copied array, so a listener may add or remove listeners during
    // dispatch.
    protected List<IDataBindListener> dataBindEvents = Collections.synchronizedList (new ArrayList<> ());
    protected List<IPrerenderListener> preRenderEvents = Collections.synchronizedList (new ArrayList<> ());
    protected List<IDisposeListener> disposeEvents = Collections.synchronizedList (new ArrayList<> ());
    // Read only by isIgnoredAttribute and carried over by baseCopy.
    protected List<String> ignoredAttributes = Collections.synchronizedList (new ArrayList<> ());

    // Keys stored through setAttribute's fallback branch are lower-cased, and every lookup
    // lower-cases its name, so attribute access ignores case.
    protected Properties attrs = new Properties ();
    // Style names keep their case and spacing. A HashMap gives no fixed order when the styles are
    // rendered.
    protected Map<String, String> style = new HashMap<> ();
    // Maps lower-cased attribute names to expressions that page.eval evaluates during data
    // binding.
    protected Map<String, String>dynamicAttributes = new HashMap<> ();
    // Within this class it is only copied by baseCopy.
    protected Map<String, Object> oldAttributes = new HashMap<> ();

    private static final Logger logger = Logger.getLogger (WebControl.class);

    /**
     * 设置指定属性名的属性值
     */
    public void setAttribute (String attrName, String attrValue) {
        // A null value is ignored, so this method cannot remove an attribute.
        if (attrValue == null) return;

        // The style string is split on ';' and then at each part's first ':'. For example
        // "color:red;a:b:c" gives color=red and a=b:c. Parts with no colon are dropped, and spaces
        // are kept, so " width:1px" stores the name " width".
        if ("style".equalsIgnoreCase (attrName)) {
            // 设置的是CSS风格的值
            String[] parts = attrValue.split (";");
            for (String s : parts) {
                int pos = s.indexOf (':');
                if (pos > -1) {
                    String styleName = s.substring (0, pos);
                    String styleValue = s.substring (pos + 1);
                    setStyle (styleName, styleValue);
                }
            }
        } else if ("visible".equalsIgnoreCase (attrName)) {
            // Boolean.valueOf gives true only for "true" in any case; any other text sets false.
            visible = Boolean.valueOf (attrValue);
        } else if ("valueField".equalsIgnoreCase (attrName)) {
            valueField = attrValue;
        } else if ("viewStateEnabled".equalsIgnoreCase (attrName)) {
            // The names handled above set fields and never go into attrs, so
            // getAttribute("visible") returns null.
            viewStateEnabled = Boolean.valueOf (attrValue);
        } else if ("clientId".equalsIgnoreCase (attrName)) {
            setClientId (attrValue);
        } else {
            // Any other name is stored lower-cased and rendered that way. For example, "onClick"
            // is written as onclick.
            attrs.setProperty (attrName.toLowerCase (), attrValue);
        }
    }

    /**
     * 得到指定属性名的属性值
     */
    public String getAttribute (String attrName) {
        return attrs.getProperty (attrName.toLowerCase ());
    }

    /**
     * 添加一个CSS样式
     * @param styleName 样式名
     * @param styleValue 样式的值
     */
    public void setStyle (String styleName, String styleValue) {
        style.put (styleName, styleValue);
    }

    /**
     * 得到指定样式名的样式值
     * @param styleName 样式的名称
     * @return 样式的值
     */
    public String getStyle (String styleName) {
        return style.get (styleName);
    }

    /**
     * 得到当前控件中包含的所有的样式名
     * @return 样式名的迭代器
     */
    public Iterator<String> getStyleNames () {
        return style.keySet ().iterator ();
    }

    /**
     * 检测指定的样式名是否存在
     * @param name 需要检测的样式名称
     * @return 当前存在时为true
     */
    public boolean isContainsStyle (String name) {
        return style.containsKey (name);
    }

    public void setDynamicAttribute (String attrName, String expression) {
        // Lower-casing the key lets onDataBind and dataBind match "datasource", "editable" and
        // "visible" however the name was written.
        dynamicAttributes.put (attrName.toLowerCase (), expression);
    }

    public String getDynamicAttribute (String attrName) {
        return dynamicAttributes.get (attrName.toLowerCase ());
    }

    public void setHttpContext (HttpContext context) {
        this.context = context;
    }

    public HttpContext getHttpContext () {
        return context;
    }

    public String getId () {
        return id;
    }

    public void setClientId (String clientId) {
        this.clientId = clientId;
    }

    public String getClientId () {
        // Falls back to the server id when no client id was set.
        if (clientId == null) return id;
        return clientId;
    }

    public String getHtmlTagName () {
        return htmlTagName;
    }

    public void setHtmlTagName (String htmlTagName) {
        this.htmlTagName = htmlTagName;
    }

    public String getName() {
        // The name falls back to the client id, which itself falls back to id.
        return name == null ? getClientId () : name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public void setRunAtServer (boolean runAtServer) {
        this.runAtServer = runAtServer;
    }

    public boolean isRunAtServer () {
        return runAtServer;
    }

    public boolean isAutoPostback () {
        return autoPostback;
    }

    public void setAutoPostback (boolean autoPostback) {
        this.autoPostback = autoPostback;
    }

    public void setId (String id) {
        this.id = id;
    }

    public Page getPage () {
        return page;
    }

    public Iterator getAttributeNames() {
        return attrs.keySet ().iterator ();
    }

    public boolean isContainsAttribute (String attrName) {
        return attrs.containsKey (attrName.toLowerCase ());
    }

    public Iterator getDynamicAttributeNames() {
        return dynamicAttributes.keySet ().iterator ();
    }

    public boolean isContainsDynamicAttribute (String attrName) {
        return dynamicAttributes.containsKey (attrName.toLowerCase ());
    }

    public void setInnerText (CharSequence text) {
        this.text = text;
    }

    public CharSequence getInnerText () {
        return text;
    }

    public void setInnerHTML (CharSequence html) {
        this.text = html;
    }

    public CharSequence getInnerHTML () {
        return this.text;
    }

    public void init () {
        // From this point every dataBind call reaches this control's onDataBind, and every
        // prerender dispatch reaches onPrerender.
        addDataBindEvent (this);
        addPreRenderEvent (this);

        // A context or page set before init takes precedence. Otherwise they come from the current
        // request's context.
        if (context == null) context = HttpContext.current ();
        if (page == null) page = context.getPage ();

        // Templates are applied after the context and page are in place, so template code can use
        // them.
        if (ITemplateControl.class.isAssignableFrom (getClass ())) {
            ((ITemplateControl) this).applyTemplate ();
        }

        inited = true;
    }

    protected boolean isInited () {
        return inited;
    }

    public void render (PrintWriter writer) throws IOException, EventException {
        // A hidden control produces no output.
        if (!visible) return;
        beginTag (writer);
    }

    public IWebControl copy () {
        // Returns the same instance, not a new one; baseCopy is what builds a fresh control.
        return this;
    }

    public void setPage (Page page) {
        this.page = page;
    }

    protected WebControl baseCopy () throws IllegalAccessException, InstantiationException {
        // This needs a public no-argument constructor. The copy is initialised first, so its
        // context comes from the current request, while its page is then replaced by this
        // control's page. id, context and parent are not copied.
        WebControl control = (WebControl) getClass ().newInstance ();
        control.init ();
        control.valueField = valueField;
        control.dataMember = dataMember;
        control.dataSource = dataSource;
        control.editable = editable;
        control.autoPostback = autoPostback;
        control.name = name;
        control.page = page;
        control.clientId = clientId;
        control.dataPostbakced = dataPostbakced;
        control.runAtServer = runAtServer;
        control.viewStateEnabled = viewStateEnabled;
        control.visible = visible;
        control.text = text;

        control.oldAttributes.putAll (oldAttributes);
        control.ignoredAttributes.addAll (ignoredAttributes);
        control.attrs.putAll (attrs);
        control.dynamicAttributes.putAll (dynamicAttributes);
        control.style.putAll (style);

        // Skipping this control leaves the copy with only its own self-registration from init, so
        // the copy's events never reach the original.
        for (IPrerenderListener l : preRenderEvents) {
            if (l != this) control.addPreRenderEvent (l);
        }

        for (IDataBindListener l : dataBindEvents) {
            if (l != this) control.addDataBindEvent (l);
        }

        for (IDisposeListener l : disposeEvents) {
            if (l != this) control.addDisposeEvent (l);
        }

        return control;
    }

    protected void renderAttributes (Writer writer) throws IOException {
        // This relies on init having set the context. I18n evaluation is switched on only when the
        // application holds the resource manager attribute.
        ServletContext application = context.getApplication ();
        boolean i18n = application.getAttribute ("jasmine.i18n.resource.manager") != null;
        for (Object o : attrs.keySet ()) {
            String attrName = (String) o;
            String attrValue = attrs.getProperty (attrName);
            // Attributes with empty values are left out of the tag entirely.
            if (!StringUtil.isEmpty (attrValue)) {
                writer.write (' ');
                writer.write (attrName);
                writer.write ("=\"");
                if (i18n) {
                    // When i18n is on, values are first evaluated against this control. The i18n
                    // escaping and the HTML attribute escaping below always run.
                    attrValue = I18nUtil.eval (attrValue, this);
                }
                attrValue = I18nUtil.escapeI18n (attrValue);
                writer.write (TextFormat.htmlAttributeEscape (attrValue));
                writer.write ("\"");
            }
        }

        StringBuilder buffer = new StringBuilder ();
        // 输出CSS风格的样式
        Iterator iter = getStyleNames ();
        while (iter.hasNext ()) {
            String name = (String) iter.next ();
            String value = getStyle (name);
            // The styles are joined as name:value pairs separated by ';'. For example, {color=red,
            // width=1px} becomes style="color:red;width:1px" in map order.
            if (buffer.length () > 0) buffer.append (';');
            buffer.append (name).append (':').append (value);
        }
        if (buffer.length () > 0) {
            writer.write (" style=\"" + TextFormat.htmlAttributeEscape (buffer.toString ()) + "\"");
        }
    }

    public ViewStateManager getViewState () {
        return stateManager;
    }

    public boolean isViewStateEnabled () {
        return viewStateEnabled;
    }

    public void setViewStateEnabled (boolean viewStateEnabled) {
        this.viewStateEnabled = viewStateEnabled;
    }

    public void setDataSource (Object dataSource) {
        this.dataSource = dataSource;
    }

    public Object getDataSource () {
        return dataSource;
    }

    public void setDataMember (String dataMember) {
        this.dataMember = dataMember;
    }

    public void setValueField (String fieldName) {
        this.valueField = fieldName;
    }

    public String getValueField () {
        return valueField;
    }

    public void dataBind () throws Throwable {
        // The datasource expression is evaluated only when no data source is set. The result is
        // kept, so later dataBind calls do not evaluate it again.
        if (dataSource == null) {
            String expression = getDynamicAttribute ("datasource");
            if (expression != null) {
                try {
                    // Any evaluation failure is wrapped in an EventException after the control id
                    // is printed.
                    dataSource = page.eval (expression);
                } catch (Exception e) {
                    System.out.println (getId () + " has error");
                    throw new EventException (e);
                }
            }
        }
        // Because init registered this control, firing here also runs onDataBind for the remaining
        // dynamic attributes.
        fireDataBindEvents ();
    }

    public synchronized void addDataBindEvent (IDataBindListener listener) {
        dataBindEvents.add (listener);
    }

    public synchronized void removeDataBindEvent (IDataBindListener listener) {
        dataBindEvents.remove (listener);
    }

    public synchronized IDataBindListener[] getDataBindEvents () {
        // The snapshot is taken under the lock, so firing code iterates a stable array.
        List<IDataBindListener> list = new ArrayList<> (dataBindEvents.size ());
        list.addAll (dataBindEvents);
        IDataBindListener[] ssl = new IDataBindListener[list.size ()];
        return list.toArray (ssl);
    }

    public synchronized void fireDataBindEvents () throws EventException {
        IDataBindListener[] ssls = getDataBindEvents ();
        for (IDataBindListener ssl : ssls) {
            ssl.onDataBind (this);
        }
    }

    public synchronized void addPreRenderEvent (IPrerenderListener listener) {
        preRenderEvents.add (listener);
    }

    public synchronized void removePreRenderEvent (IPrerenderListener listener) {
        preRenderEvents.remove (listener);
    }

    public synchronized IPrerenderListener[] getPreRenderEvents () {
        List<IPrerenderListener> list = new ArrayList<> (preRenderEvents.size ());
        list.addAll (preRenderEvents);
        IPrerenderListener[] ssl = new IPrerenderListener[list.size ()];
        return list.toArray (ssl);
    }

    public synchronized void firePreRenderEvents () throws EventException {
        IPrerenderListener[] ssls = getPreRenderEvents ();
        for (IPrerenderListener ssl : ssls) {
            ssl.onPrerender (this, context);
        }
    }

    public synchronized void addDisposeEvent (IDisposeListener listener) {
        disposeEvents.add (listener);
    }

    public synchronized void removeDisposeEvent (IDisposeListener listener) {
        disposeEvents.remove (listener);
    }

    public synchronized IDisposeListener[] getDisposeEvents () {
        List<IDisposeListener> list = new ArrayList<> (disposeEvents.size ());
        list.addAll (disposeEvents);
        IDisposeListener[] ssl = new IDisposeListener[list.size ()];
        return list.toArray (ssl);
    }

    public synchronized void fireDisposeEvents () throws EventException {
        IDisposeListener[] ssls = getDisposeEvents ();
        for (IDisposeListener ssl : ssls) {
            ssl.onDispose (this);
        }
    }

    public void dispose () throws Throwable {
        fireDisposeEvents ();
    }

    protected boolean isIgnoredAttribute (String attributeName) {
        for (String name : ignoredAttributes) {
            if (name.equalsIgnoreCase (attributeName)) return true;
        }
        return false;
    }

    protected void beginTag (PrintWriter writer) throws IOException {
        if (htmlTagName == null || htmlTagName.length () == 0) return;

        writer.print ("<" + htmlTagName);

        // Any id or name stored as a plain attribute is removed from attrs for good. The tag gets
        // the client id and the name set below instead, so neither is written twice.
        if (attrs.containsKey ("id")) attrs.remove ("id");
        if (attrs.containsKey ("name")) attrs.remove ("name");

        // 在原始的标签中加整ID；Name两个属性,保证这两个属性的存在，同时id不允许被修改
        // name为空时使用clientId
        String clientId = getClientId ();
        // An empty name falls back to the client id. For example, id "q" with no name or client id
        // gives id="q" name="q".
        String componentName = StringConverter.isEmpty (name) ? clientId : name;
        writer.print (" id=\"" + getClientId () + "\" name=\"" + componentName + "\"");
        // A control that is not editable is rendered with the disabled attribute.
        if (!editable) writer.print (" disabled=\"disabled\"");
        renderAttributes (writer);

        // The tag is always self-closed, and the inner text is not written here.
        writer.println ("/>");
    }

    public void onDataBind (Object sender) throws EventException {
        for (String key : dynamicAttributes.keySet ()) {
            if (attrs.contains (key)) continue;
            // datasource is skipped because dataBind has already handled it.
            if ("datasource".equalsIgnoreCase (key)) continue;

            String expression = dynamicAttributes.get (key);
            try {
                Object value = page.eval (expression);

                // A null result leaves the current value alone.
                if (value != null) {
                    if ("editable".equalsIgnoreCase (key)) {
                        // Boolean results are used directly, and character sequences are parsed
                        // with Boolean.valueOf. Any other type leaves the flag unchanged.
                        if (value instanceof Boolean || value.getClass () == boolean.class) {
                            editable = (Boolean) value;
                        } else if (value instanceof CharSequence) {
                            editable = Boolean.valueOf (value.toString ());
                        }
                    } else if ("visible".equalsIgnoreCase (key)) {
                        if (value instanceof Boolean || value.getClass () == boolean.class) {
                            visible = (Boolean) value;
                        } else if (value instanceof CharSequence) {
                            visible = Boolean.valueOf (value.toString ());
                        }
                    } else {
                        // Other results go through setAttribute, so a "style" expression is parsed
                        // into styles and "clientid" sets the client id.
                        setAttribute (key, value.toString ());
                    }
                }
            } catch (Exception ex) {
                // Evaluation stops at the first failing expression, leaving the attributes before
                // it already applied.
                throw new EventException (ex);
            }
        }
    }

    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        // do nothing
    }

    protected void loadViewState (Object savedState) throws IOException {
        if (getViewState () != null) {
            getViewState ().loadViewState (savedState);
        }
    }

    public boolean isEditable () {
        return editable;
    }

    public void setEditable (boolean editable) {
        this.editable = editable;
    }

    public boolean isVisible () {
        return visible;
    }

    public void setVisible (boolean visible) {
        this.visible = visible;
    }

    // Besides its getter and setter, this flag is only carried over by baseCopy.
    private boolean dataPostbakced = false;
    public boolean isDataPostbacked () {
        return dataPostbakced;
    }

    public void setDataPostbacked (boolean flag) {
        this.dataPostbakced = flag;
    }

    // The parent container is set from outside and is not copied by baseCopy.
    protected IWebContainer parent;
    public void setParent (IWebContainer parent) {
        this.parent = parent;
    }

    public IWebContainer getParent () {
        return parent;
    }
}
