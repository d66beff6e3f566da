/*
 * Renders a plain HTML element whose attributes also drive the control's own state: setting
 * clientId or visible as an attribute updates the control, and setId, setClientId and setName keep
 * the id and name attributes in step. Before rendering, onPrerender adds a default xmlns to html,
 * drops a false checked from checkbox and radio inputs, and strips ids generated with the "_auto_"
 * prefix. Void elements such as br and img are written self-closing in beginTag and skipped in
 * endTag.
 */
package org.telteria.jasmine2.web.html;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.parser.Tag;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.WebContainer;
import org.telteria.util.StringUtil;

public class GenericHtmlControl extends WebContainer {
    private   String namespace;
    private   boolean i18n;
    /**
     * Tag names written as self-closing elements; isSingleTag matches them ignoring case.
     */
    private   static final String[] singleTag = {
            "br", "input", "hr", "img", "image", "link", "meta"
        };

    public GenericHtmlControl () {
        viewStateEnabled = false;
    }

    public GenericHtmlControl (String tagName) {
        htmlTagName = tagName;
        viewStateEnabled = false;
    }

    public GenericHtmlControl (Tag tag) {
        this.htmlTagName = tag.getName ();
        String[] names = tag.getAttributeNames ();
        for (String name : names) {
            setAttribute (name, tag.getAttribute (name));
        }
    }

    public boolean isI18n () {
        return i18n;
    }

    public void setI18n (boolean i18n) {
        this.i18n = i18n;
    }

    public String getNamespace () {
        return namespace;
    }

    public void setNamespace (String namespace) {
        this.namespace = namespace;
        // Any prefix already on the tag name is dropped before the new one is added, so "a:rect"
        // with namespace "b" becomes "b:rect" and an empty namespace leaves "rect". The pos > 0
        // test keeps a name that starts with ':' unchanged.
        int pos = htmlTagName.indexOf (':');
        if (pos > 0) {
            htmlTagName = htmlTagName.substring (pos + 1);
        }

        if (!StringUtil.isEmpty (namespace)) {
            htmlTagName = namespace + ':' + htmlTagName;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setClientId (String clientId) {
        super.setClientId (clientId);
        setAttribute ("id", clientId);
        // The name attribute follows the client id only when no name is set yet and the id was not
        // generated. clientId must be non-null here, because startsWith is called on it.
        if (!attrs.containsKey ("name") && !clientId.startsWith ("_auto_")) {
            setAttribute ("name", clientId);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setId (String id) {
        super.setId (id);
        // The id becomes the client id only while no client id exists, so a clientId set earlier
        // is kept.
        if (StringUtil.isEmpty (clientId)) {
            setClientId (id);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setName (String name) {
        super.setName (name);
        setAttribute ("name", name);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setAttribute (String attrName, String attrValue) {
        // A clientId or visible attribute also updates the control, and the value is still stored
        // as an ordinary attribute afterwards. Boolean.valueOf gives false for anything but "true"
        // in any case, null included.
        if ("clientId".equalsIgnoreCase (attrName)) {
            setClientId (attrValue);
        } else if ("visible".equalsIgnoreCase (attrName)) {
            setVisible (Boolean.valueOf (attrValue));
        }

        super.setAttribute (attrName, attrValue);
    }

    /**
     * @inheritDoc
     */
    @Override
    public IWebControl copy () {
        GenericHtmlControl copy = new GenericHtmlControl (htmlTagName);
        // copy attribute
        for (Object o : attrs.keySet ()) {
            String key = (String)o;
            // Attributes go straight into the Properties map and bypass setAttribute, so the
            // clientId and visible side effects do not run on the copy.
            copy.attrs.setProperty (key, attrs.getProperty (key));
        }

        // copy style
        Iterator<String> i = getStyleNames ();
        while (i.hasNext ()) {
            String key = i.next ();
            copy.style.put (key, getStyle (key));
        }

        // copy dynamic attributes
        Iterator dynamicKeys = dynamicAttributes.keySet ().iterator ();
        while (dynamicKeys.hasNext ()) {
            Object o = (String)dynamicKeys.next ();
            String key = (String)o;
            copy.dynamicAttributes.put (key, dynamicAttributes.get (key));
        }

        // Child controls are not carried over here; the copy shares the page reference and
        // receives the name through setAttribute.
        copy.page = page;

        if (name != null) {
            copy.setAttribute ("name", name);
        }
        return copy;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        // html 标签缺少 xmlns 属性时补充默认值
        if ("html".equalsIgnoreCase (htmlTagName) && getAttribute ("xmlns") == null) {
            setAttribute ("xmlns", "http://www.w3.org/1999/xhtml");
        }

        // checkbox or radio value
        if (isCheckBox () || isRadioButton ()) {
            String checked = getAttribute ("checked");

            // 如果具有checked属性，则进一步处理。
            if (!StringUtil.isEmpty (checked)) {
                // Only a value that converts to false removes checked. An empty value, or one the
                // converter returns null for, leaves the attribute as written.
                Boolean b = (Boolean) StringConverter.convertFromString (Boolean.class, checked);
                if (b != null) {
                    // 如果checked属性为false，则删除该属性，让其不被显示。
                    if (!b) {
                        attrs.remove ("checked");
                    }
                }
            }
        }

        String clientId = getClientId ();
        // Generated client ids are kept out of the page: both the clientId and id attributes are
        // removed before the base prerender runs.
        if (clientId != null && clientId.startsWith ("_auto_")) {
            attrs.remove ("clientId");
            attrs.remove ("id");
        }

        super.onPrerender (sender, context);
    }

    @Override
    protected void beginTag (PrintWriter writer) throws IOException {
        // 单标签条件下，标签不需要填闭合
        if (isSingleTag (htmlTagName)) {
            writer.write ("<" + htmlTagName);
            renderAttributes (writer);
            writer.write ("/>");
        } else {
            super.beginTag (writer);
        }
    }

    @Override
    protected void endTag (PrintWriter writer) {
        // 单标签情况下，标签在beginTag里已经被闭合。
        if (!isSingleTag (htmlTagName)) super.endTag (writer);
    }

    private boolean isSingleTag (String tagName) {
        for (String s : singleTag) {
            if (s.equalsIgnoreCase (tagName))
                return true;
        }
        return false;
    }

    private boolean isCheckBox () {
        return "input".equalsIgnoreCase (htmlTagName) &&
                "checkbox".equalsIgnoreCase (getAttribute ("type"));
    }

    private boolean isRadioButton () {
        return "input".equalsIgnoreCase (htmlTagName) &&
                "radio".equalsIgnoreCase (getAttribute ("type"));
    }
}
