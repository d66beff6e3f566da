/*
 * Renders a multiline text box plus a script that turns it into a CKEditor instance, and reads the
 * edited HTML back on postback. init registers page-level scripts and, once per context, injects
 * the editor library's script tag into the first container the page has. createChildControls then
 * adds the text box and the replace script, both keyed by id, which is also the name postbackData
 * reads the submitted value from.
 */
package org.telteria.jasmine2.editor.ckeditor.controls;

import javax.servlet.http.HttpServletRequest;

import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.controls.InternalJS;
import org.telteria.jasmine2.web.controls.Literal;
import org.telteria.jasmine2.web.controls.TextBox;
import org.telteria.jasmine2.web.controls.WebContainer;
import org.telteria.util.NameValueCollection;
import org.telteria.util.StringUtil;

public class CKEditorControl extends WebContainer implements IPostbackHandler {
    /**
     * Static, so it holds the context path of the first request that reaches init and is shared by
     * every instance afterwards.
     */
    private static String root;

    private static final String BASE_SCRIPT_KEY = "ckeditor.script";
    private static final String BASE_SCRIPT_SRC = "ckeditor/ckeditor.js";
    private static final String UPLOAD_SCRIPT_SRC = "org/telteria/jasmine2/editor/ckeditor/resource/plugins/upload/upload-dialog.js";

    private String base;
    private String html;
    private Integer width;
    private Integer height;
    private String theme;
    private boolean escapeHtmlChar = false;
    private boolean autoUpdateElement = true;
    private String toolbar;

    public String getBase () {
        return base;
    }

    public void setBase (String base) {
        this.base = base;
    }

    public String getHtml () {
        return html;
    }

    public void setHtml (String html) {
        this.html = html;
    }

    public Integer getWidth () {
        return width;
    }

    public void setWidth (Integer width) {
        this.width = width;
    }

    public Integer getHeight () {
        return height;
    }

    public void setHeight (Integer height) {
        this.height = height;
    }

    public String getTheme () {
        return theme;
    }

    public void setTheme (String theme) {
        this.theme = theme;
    }

    public boolean isEscapeHtmlChar () {
        return escapeHtmlChar;
    }

    public void setEscapeHtmlChar (boolean escapeHtmlChar) {
        this.escapeHtmlChar = escapeHtmlChar;
    }

    public boolean isAutoUpdateElement () {
        return autoUpdateElement;
    }

    public void setAutoUpdateElement (boolean autoUpdateElement) {
        this.autoUpdateElement = autoUpdateElement;
    }

    public String getToolbar () {
        return toolbar;
    }

    /**
     * Strips one outer bracket pair from a nested array so createJavascript can add it back:
     * "[['Bold','Italic']]" becomes "['Bold','Italic']", while "['Bold']" stays as is; empty input
     * clears the toolbar.
     */
    public void setToolbar (String toolbar) {
        if (StringUtil.isEmpty (toolbar)) {
            this.toolbar = null;
            return;
        }

        if (toolbar.startsWith ("[[")) {
            toolbar = toolbar.substring (1);
        }

        if (toolbar.endsWith ("]]")) {
            toolbar = toolbar.substring (0, toolbar.length () - 1);
        }

        this.toolbar = toolbar;
    }

    public CKEditorControl () {
        htmlTagName = "";
    }

    @Override
    public void init () {
        super.init ();
        HttpServletRequest request = context.getRequest ();
        if (root == null)  {
            root = request.getContextPath ();
        }
        page.addInitStatement ("editor_path", String.format ("var CONTEXT_PATH = '%s';%n", root));
        page.addStartupStatement ("__on_page_loaded ();");
        page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/Event.js");
        page.registerClientScriptBlock (getClass (), UPLOAD_SCRIPT_SRC);

        // render script
        if (context.getAttribute (BASE_SCRIPT_KEY) == null) {
            // Falls back from head to body, form, html element and finally the page itself,
            // whichever exists first.
            Object head = page.getHead ();
            if (head == null) head = page.getBody ();
            if (head == null) head = page.getForm ();
            if (head == null) head = page.getHtml ();
            if (head == null) head = page;

            ((IWebContainer) head).addControl (new Literal (
                String.format ("<script type='text/javascript' src='%s/%s'></script>%n", root, BASE_SCRIPT_SRC)
            ));

            context.setAttribute (BASE_SCRIPT_KEY, true);
        }
    }

    public void postbackData (NameValueCollection props) {
        // The text box carries this control's id, so the submitted field is found under that id.
        html = props.getValue (id);
    }

    public void createChildControls () {
        TextBox box = new TextBox ();
        box.setMultiline (true);
        box.setId (id);
        // With escapeHtmlChar the stored HTML is entity-encoded before going into the text box;
        // empty html leaves the box without text.
        if (!StringUtil.isEmpty (html)) {
            box.setText (
                escapeHtmlChar ? escapeHTML (html) : html
            );
        }

        addControl (box);

        createJavascript ();

        childControlCreated = true;
    }

    private void createJavascript () {
        // The script declares a JavaScript variable named after id, so id must be a valid
        // identifier; e.g. id ed1 gives var ed1 = CKEDITOR.replace( 'ed1', {toolbar:
        // CK_EDITOR_TOOLBAR});
        String script = "<script type=\"text/javascript\">var " + id + " = CKEDITOR.replace( '" + id + "', {";

        if (StringUtil.isEmpty (toolbar)) {
            script += "toolbar: CK_EDITOR_TOOLBAR";
        } else {
            script += "toolbar: [" + toolbar + ']';
        }

        // Zero counts as unset, just like null, and the size is passed as a quoted string.
        if (width != null && width != 0) {
            script += ",width:'" + width + "'";
        }

        if (height != null && height != 0) {
            script += ",height:'" + height + "'";
        }

        if (!StringUtil.isEmpty (theme)) {
            script += ",theme:'" + theme + "'";
        }

        if (!autoUpdateElement) {
            script += ",autoUpdateElement:false";
        }

        // Each editor's id is pushed onto the client-side __rte_editors array.
        script += "});\r\n__rte_editors.push ('" + id + "');\r\n" + "</script>";

        addControl (new Literal (script));
    }

    private String escapeHTML (String html) {
        // & is replaced first so the ampersands of the later &lt; and &gt; are not encoded again.
        return html.replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;");
    }
}
