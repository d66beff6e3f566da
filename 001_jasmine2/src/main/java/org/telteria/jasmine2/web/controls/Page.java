/*
 * Acts as the root container for one HTTP request. It keeps the request, response, session and
 * application taken from the HttpContext, and runs init, preload, load, loadComplete, render and
 * dispose in that order. Each phase is passed to the registered load listeners and to the
 * UserControls held in directControls. On load it checks the signed "__viewstate" parameter,
 * restores page and control state, and decides whether the request is a postback. On render it
 * adds hidden event fields, collected scripts and a freshly signed view state to the single
 * server-side form before the container writes itself. dispatchEvent turns the posted "__event.*"
 * fields into a click or change on a control, while redirect and forward only record a target for
 * the caller.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.telteria.i18n.LocaleWarp;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.HttpRequestAdapter;
import org.telteria.jasmine2.engine.IChangable;
import org.telteria.jasmine2.engine.IClickable;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.engine.IValidatable;
import org.telteria.jasmine2.engine.ViewStateManager;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.ILoadListener;
import org.telteria.jasmine2.events.PostbackDelegate;
import org.telteria.jasmine2.jxd.ClientScriptManager;
import org.telteria.jasmine2.util.DataContainer;
import org.telteria.jasmine2.util.WebControlCollection;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.html.GenericHtmlControl;
import org.telteria.misc.BASE64Zipper;
import org.telteria.peony.ExpressionRunner;
import org.telteria.util.ICollection;
import org.telteria.util.NameValueCollection;

public class Page extends WebContainer implements IPostbackHandler, ILoadListener {
        /**
         * Set in init; render subtracts it from the current time to print the elapsed milliseconds
         * as an HTML comment.
         */
        private long timestamp;
        /**
         * Set at most once through setServerSideForm. While it is null, createEvntStub and
         * createViewState add nothing, so no "__viewstate" field is posted back and later requests
         * never count as postbacks.
         */
        private IWebContainer form;
        /**
         * Stays false unless loadViewState finds a "page=" entry whose stored uniqueId equals
         * getUniqueId of this page.
         */
        private boolean postback;
        private PostbackDelegate delegate;
        private ExpressionRunner runner = new ExpressionRunner (this);
        /**
         * init adds the page itself, so its own onPage* methods are always called along with the
         * other listeners. preload and loadComplete walk this list directly, while
         * firePageLoadEvents walks a copy.
         */
        protected List<ILoadListener> pageLoadEvents = Collections.synchronizedList (new ArrayList<ILoadListener>());
        protected HttpServletRequest request;
        protected HttpServletResponse response;
        protected HttpSession session;
        protected ServletContext application;
        protected String contentType;
        protected String title;
        protected String docType;
        protected IWebContainer html;
        protected IWebContainer head;
        protected IWebContainer body;
        protected ClientScriptManager scriptManager = new ClientScriptManager(this);
        /**
         * UserControls in here get context, locale and the preload, load and loadComplete calls.
         * findControl searches this collection before the child tree, without descending into it.
         */
        protected WebControlCollection directControls = new WebControlCollection ();
        protected String resourceName;
        protected Locale defaultLocale, locale;
        protected Collection<LocaleWarp> supportedLocales;
        public DataContainer container;
        
        public Stack<DataContainer> stack = new Stack<DataContainer>();
        
        private static final Logger logger = Logger.getLogger (Page.class);
        /**
         * Signs the view state. It is made when the class loads: a view state is read back only by
         * the server that wrote it.
         */
        private static final SecretKeySpec VIEW_STATE_KEY;

        static {
            // Draws a 32-byte random key for HMAC-SHA256 each time the class loads. A view state
            // signed before a restart therefore fails the check in loadViewState, is only logged,
            // and the request is treated as a first visit.
            byte[] key = new byte [32];
            new SecureRandom ().nextBytes (key);
            VIEW_STATE_KEY = new SecretKeySpec (key, "HmacSHA256");
        }
        
        public Page () {
            // Points the inherited page reference at itself, so the page is its own owner.
            page = this;
            delegate = new PostbackDelegate (this);
        }
        
        public String getPageCharset () {
            return "UTF-8";
        }
        
        public String getUniqueId () {
            // Uses the concrete class name. It is stored in the view state and compared in
            // loadViewState, so a form posted from class A to page class B leaves postback false,
            // because "A" does not equal "B".
            return getClass ().getName ();
        }
        
        public IWebContainer getForm () {
            return form;
        }
        
        public IWebContainer getHtml () {
            return html;
        }
        
        public IWebContainer getHead () {
            return head;
        }
        
        public IWebContainer getBody () {
            return body;
        }
        
        public String getTitle () {
            return title;
        }
        
        public void setTitle (String title) {
            this.title = title;
        }
        
        public String getContentType () {
            return contentType;
        }

        public void setContentType (String contentType) {
            this.contentType = contentType;
        }
        
        @Override
        public void setHttpContext (HttpContext context) {
            // Must run before load, render or dispatchEvent, since those read the cached request.
            super.setHttpContext (context);
            request = context.getRequest ();
            session = context.getSession ();
            response = context.getResponse ();
            application = context.getApplication ();
        }
        
        public String getResource () {
            return resourceName;
        }
        
        public void setResource (String resourceName) {
            this.resourceName = resourceName;
        }
        
        public Locale getLocale () {
            return locale;
        }
        
        public void setLocale (Locale locale) {
            this.locale = locale;
        }
        
        public Locale getDefaultLocale () {
            return defaultLocale;
        }
        
        public void setDefaultLocale (Locale defaultLocale) {
            this.defaultLocale = defaultLocale;
        }
        
        public Collection<LocaleWarp> getSupportedLocales () {
            return supportedLocales;
        }
        
        public void setSupportedLocales (Collection<LocaleWarp> supportedLocales) {
            this.supportedLocales = supportedLocales;
        }
        
        @Override
        public void init () {
            htmlTagName = "";
            timestamp = System.currentTimeMillis ();
            
            // Hook for subclasses to build their controls. It runs before the loop below, so any
            // UserControl it puts into directControls gets the context and locale before
            // super.init.
            initComponents ();
            
            for (int i = 0; i < directControls.count (); i++) {
                IWebControl control = directControls.getControl (i);
                if (control instanceof UserControl) {
                    ((UserControl)control).setHttpContext (context);
                    ((UserControl)control).setLocale (locale);
                }
            }
            super.init ();
            // Stores the page identity in the page state, so createViewState writes it and the
            // next request can compare it.
            stateManager.put ("uniqueId", getUniqueId ());
            
            addPageLoadEvent (this);
        }
        
        @Override
        public void onPagePreload (Page page) throws EventException {}
        
        @Override
        public void onPageLoad (Page page) throws EventException {}
        
        @Override
        public void onPageLoadCompleted (Page page) throws EventException {}
        
        /**
         * Listeners get onPagePreload before the UserControls preload.
         */
        public final void preload () throws EventException {
            for (ILoadListener listener : pageLoadEvents)
                listener.onPagePreload (this);
            for (int i = 0; i < directControls.count (); i++) {
                IWebControl control = directControls.getControl (i);
                if (control instanceof UserControl) {
                    ((UserControl)control).preload ();
                }
            }
        }
        
        public final void load () throws EventException {
            // State from the previous render is restored first, so the posted values applied next
            // override it. Load listeners then see both, and the UserControls load last.
            loadViewState ();
            HttpRequestAdapter adapter = new HttpRequestAdapter (request);
            postbackData (adapter.fill ());
            firePageLoadEvents ();
            for (int i = 0; i < directControls.count (); i++) {
                IWebControl control = directControls.getControl (i);
                if (control instanceof UserControl) {
                    ((UserControl)control).load ();
                }
            }
        }
        
        public final void loadComplete () throws EventException {
            for (ILoadListener listener : pageLoadEvents)
                listener.onPageLoadCompleted (this);
            for (int i = 0; i < directControls.count (); i++) {
                IWebControl control = directControls.getControl (i);
                if (control instanceof UserControl) {
                    ((UserControl)control).loadComplete ();
                }
            }
        }

        @Override
        public void postbackData (NameValueCollection props) {
            delegate.postbackData (props);
        }
        
        @Override
        public void render (PrintWriter writer) throws IOException, EventException {
            // Pre-render handlers run first so their changes reach the output. The stub fields,
            // scripts and view state are added as Literal children before super.render writes the
            // tree. The view state is built last so it captures the state after the pre-render
            // handlers.
            firePreRenderEvents ();
            createEvntStub ();
            addClientScripts ();
            createViewState ();
            
            super.render (writer);
            writer.println ("<!-- time expried in " + (System.currentTimeMillis () - timestamp) + " millisecond -->");
            writer.println ("<!-- Created by Jasmine 2.0 -->");
        }
        
        @Override
        public void dispose () throws Throwable {
            // Children are disposed before the lists are cleared, so each control gets its dispose
            // call. The page then drops every reference to listeners, controls and state.
            fireDisposeEvents ();
            for (int i = 0; i < childControls.count (); i++) {
                IWebControl control = childControls.getControl (i);
                control.dispose ();
            }
            pageLoadEvents.clear ();
            directControls.clear ();
            childControls.clear ();
            if (stateManager != null)
                stateManager.clear ();
        }
        
        public synchronized void addPageLoadEvent (ILoadListener listener) {
            pageLoadEvents.add (listener);
        }
        
        public synchronized void removePageLoadEvent (ILoadListener listener) {
            pageLoadEvents.remove (listener);
        }
    
        /**
         * Returns a copy, so listeners added or removed while events fire do not change the array
         * being looped over.
         */
        public synchronized ILoadListener[] getPageLoadEvents () {
            List<ILoadListener> list = new ArrayList<ILoadListener> (pageLoadEvents.size ());
            list.addAll (pageLoadEvents);
            ILoadListener listeners [] = new ILoadListener [list.size ()];
            return list.toArray (listeners);
        }
        
        /**
         * Walks the snapshot, so an onPageLoad handler may call addPageLoadEvent or
         * removePageLoadEvent without disturbing the loop.
         */
        public synchronized void firePageLoadEvents () throws EventException {
            ILoadListener listeners [] = getPageLoadEvents ();
            for (ILoadListener listener : listeners)
                listener.onPageLoad (this);
        }
        
        public boolean isPostback () {
            return postback;
        }
        
        /**
         * Matches either the id or the client id, and id must not be null because equals is called
         * on it. Each child container is searched in full before the next sibling is checked, and
         * the first match wins; null means no control matched.
         */
        public IWebControl findControl (String id) {
            for (int i = 0; i < directControls.count (); i++) {
                IWebControl c = directControls.getControl (i);
                if (id.equals (c.getId ())) return c;
                if (id.equals (c.getClientId ())) return c;
            }
            for (int i = 0; i < childControls.count (); i++) {
                IWebControl c = childControls.getControl (i);
                if (id.equals (c.getId ())) return c;
                if (id.equals (c.getClientId ())) return c;
                if (c instanceof IWebContainer) {
                    IWebControl control = findControl ((IWebContainer) c, id);
                    if (control != null)
                        return control;
                }
            }
            return null;
        }
        
        public void registerClientScriptBlock (Class clazz, String script) {
            scriptManager.registerClientScriptBlock (clazz, script);
        }
        
        public void registerStyleFile (Class clazz, String style) {
            scriptManager.registerStyleFile (clazz, style);
        }
        
        public void addInitStatement (String name, String statement) {
            scriptManager.addInitStatement (name, statement);
        }
        
        public void addStartupStatement (String statement) {
            scriptManager.addStartupStatement (statement);
        }
        
        // internal methods ----------------------------------------------------
        protected IWebControl findControl (IWebContainer parent, String id) {
            ICollection collection = parent.getChildControls ();
            for (int i = 0; i < collection.count (); i++) {
                IWebControl c = (IWebControl) collection.get (i);
                if (id.equals (c.getId ())) return c;
                if (id.equals (c.getClientId ())) return c;
            }

            for (int i = 0; i < collection.count (); i++) {
                IWebControl c = (IWebControl) collection.get (i);
                if (c instanceof IWebContainer) {
                    IWebControl control = findControl ((IWebContainer) c, id);
                    if (control != null)
                        return control;
                }
            }
            return null;
        }
        
        /**
         * A String is treated as an attribute name and resolved through context.findAttribute. Any
         * other object is its own data source. obj must not be null.
         */
        protected Object findDataSource (Object obj) {
            if (obj.getClass () == String.class) {
                return context.findAttribute ((String) obj);
            }
            return obj;
        }
        
        /**
         * Throws IllegalStateException on a second call, so the page has at most one server-side
         * form.
         */
        protected void setServerSideForm (GenericHtmlControl theForm) {
            if (form != null)
                throw new IllegalStateException ("Only ONE server side form allowed!");
            form = theForm;
        }

        /**
         * Evaluates through the ExpressionRunner created with this page.
         */
        public Object eval (String expression) throws Exception {
            return runner.eval (expression);
        }

        protected void initComponents () {}
        
        /**
         * Walks the tree depth-first and appends "&id=state" for each view-state-enabled
         * WebControl whose saved state is not null. The form's own state is skipped, but its
         * children are still visited. With page state "P" and one child "name" holding "S", the
         * buffer becomes "page=P&name=S".
         */
        protected void appendViewState (IWebContainer container, StringBuffer buff) throws IOException {
            for (int i = 0; i < container.getChildControls ().count (); i++) {
                IWebControl c = container.getControl (i);
                if (c != form && c instanceof WebControl) {
                    WebControl wc = (WebControl) c;
                    if (wc.isViewStateEnabled ()) {
                        ViewStateManager manager = wc.getViewState ();
                        if (manager != null) {
                            // Tracking is switched on only around saveViewState and switched off
                            // right after.
                            manager.trackViewState ();
                            Object savedViewState = manager.saveViewState ();
                            if (savedViewState != null) {
                                buff.append ("&").append (c.getId ()).append ("=").append (savedViewState);
                                logger.debug ("Control.ID = " + c.getId () + " save view state");
                            }
                            manager.stopTrackViewState ();
                        }
                    }
                }
                if (c instanceof IWebContainer)
                    appendViewState ((IWebContainer)c, buff);
            }
        }
        
        /**
         * Runs only when a server-side form exists. Any failure is logged and rethrown as
         * EventException, so render stops.
         */
        private void createViewState () throws EventException {
            try {
                if (form != null) {
                    StringBuffer buff = new StringBuffer ();
                    stateManager.trackViewState ();
                    // The page entry is written first and without a leading "&", so loadViewState
                    // finds it as "page=".
                    buff.append ("page=").append (stateManager.saveViewState ());
                    appendViewState (this, buff);
    
                    BASE64Zipper zipper = new BASE64Zipper ();
                    // The joined text is encoded by BASE64Zipper. The HMAC of that encoded text is
                    // then appended after a ".", giving "<encoded>.<mac>".
                    String value = zipper.Base64ZipEncode (buff.toString ().getBytes ());
                    value += "." + mac (value);

                    buff = new StringBuffer ("<input type=\"hidden\" name=\"__viewstate\" value=\"");
                    buff.append (value).append ("\"/>\n");
                    form.addControl (new Literal (buff));
                    // Points the form back at the same context path and servlet path with POST, so
                    // the hidden view state returns to this page.
                    form.setAttribute ("action", request.getContextPath () + request.getServletPath ());
                    form.setAttribute ("method", "POST");
                    stateManager.stopTrackViewState ();
                }
            } catch (Exception ex) {
                logger.error (ex.getMessage (), ex);
                throw new EventException (ex);
            }
        }
        
        /**
         * Adds three empty hidden fields to the form. dispatchEvent reads them back under these
         * same names on the next request.
         */
        private void createEvntStub () {
            if (form == null) return;
            form.addControl (new Literal (
                    "<INPUT TYPE='HIDDEN' NAME='__event.sender' ID='__event.sender'/>\r\n"
                )
            );
            form.addControl (new Literal (
                    "<INPUT TYPE='HIDDEN' NAME='__event.type' ID='__event.type'/>\r\n"
                )
            );
            form.addControl (new Literal (
                    "<INPUT TYPE='HIDDEN' NAME='__event.attr' ID='__event.attr'/>\r\n"
                )
            );
        }
        
        private void addClientScripts () {
            if (this instanceof UserControl && page != null) return;
            // Scripts go into the first container that is present, in this order: head, form,
            // body, html, and finally the page itself.
            IWebContainer container = head != null ? head : (form != null ? form : (
                        body != null ? body : (html != null ? html : this
                    )));

            ICollection coll = scriptManager.getClientScriptBlocks ();
            for (int i = 0; i < coll.count (); i++) {
                container.addControl (new Literal ((String)coll.get (i)));
            }
            
            coll = scriptManager.getStyles ();
            for (int i = 0; i < coll.count (); i++) {
                container.addControl (new Literal ((String)coll.get (i)));
            }
            
            // All init statements are joined into one script element, each closed with ";" where
            // missing, so "a=1" becomes "a=1;".
            StringBuffer buff = new StringBuffer ();
            coll = scriptManager.getInitStatements ();
            if (coll.count () > 0) {
                buff.append ("<script lanuage='javascript' type='text/javascript'>\r\n");
                for (int i = 0; i < coll.count (); i++) {
                    String stmt = (String) coll.get (i);
                    buff.append (stmt);
                    if (!stmt.endsWith (";"))
                        buff.append (';');
                    buff.append ("\r\n");
                }
                buff.append ("</script>\r\n");
                container.addControl (new Literal (buff));
            }
            
            coll = scriptManager.getStateupStatements ();
            // With no startup statements, the body onload attribute is left untouched.
            if (coll.count () == 0) return;
            
            // An existing body onload handler is appended after the registered startup statements,
            // so it still runs but runs last.
            String onload_script = body != null ? body.getAttribute ("onload") : null;
            List<String> list = new ArrayList<String> ();
            for (int i = 0; i < coll.count (); i++) {
                list.add ((String) coll.get (i));
            }
            if (onload_script != null) {
                list.add (onload_script);
            }
            
            buff = new StringBuffer ();
            buff.append ("<script language='javascript' type='text/javascript'>\r\n");
            buff.append ("function __Jasmine_Page_Load () {\r\n");
            
            // each statement is closed, as a body onload handler or a registered one may not be
            for (Object statement : list) {
                buff.append (statement).append (";\r\n");
            }
            buff.append ("}\r\n");
            buff.append ("</script>\r\n");
            
            container.addControl (new Literal (buff));
            // The body onload is replaced by a call to the wrapper function. Without a body, a
            // script that calls the function is added to html or to the page instead.
            if (body != null)
                body.setAttribute ("onload", "__Jasmine_Page_Load ()");
            else 
                (html == null ? this : html).addControl (new Literal ("<script language='javascript'>__Jasmine_Page_Load();</script>\r\n"));
        }
        
        /**
         * Validates depth-first and stops at the first failure. A control that is IValidatable is
         * checked before its children. A container's child collection must be a
         * WebControlCollection for the cast to hold.
         */
        public boolean validControls (IWebControl control) {
            if (control instanceof IValidatable) {
                if (!((IValidatable)control).fireValidateListeners (control))
                    return false;
            }
            
            if (control instanceof IWebContainer) {
                WebControlCollection wcc = (WebControlCollection) ((IWebContainer)control).getChildControls ();
                for (int i = 0; i < wcc.count (); i++) {
                    if (!validControls (wcc.getControl (i))) {
                        return false;
                    }
                }
            }
            return true;
        }
        
        /**
         * Needs the control tree built by init, because entries are matched to controls through
         * findControl. Without the parameter nothing is restored and postback stays false.
         */
        private void loadViewState () {
            String viewState = request.getParameter ("__viewstate");
            if (viewState != null) {
                try {
                    BASE64Zipper zipper = new BASE64Zipper ();
                    // The signature follows the last "." because the Base64 alphabet has no ".". A
                    // missing dot or a mismatched signature raises IOException, which is only
                    // logged below, so no state is loaded.
                    int dot = viewState.lastIndexOf ('.');
                    // MessageDigest.isEqual compares the whole arrays instead of stopping at the
                    // first differing byte.
                    if (dot == -1 || !MessageDigest.isEqual (mac (viewState.substring (0, dot)).getBytes (), viewState.substring (dot + 1).getBytes ()))
                        throw new IOException ("The view state was not written by this server");
                    byte [] data = zipper.Base64ZipDecode (viewState.substring (0, dot));
                    String [] parts = new String (data).split ("&");
                    for (String item : parts) {
                        if (item.startsWith ("page=")) {
                            stateManager.loadViewState (item.substring ("page=".length ()));
                            String uniqueId = (String) stateManager.get ("uniqueId");
                            String uid = getUniqueId ();
                            postback = uid.equals (uniqueId);
                        } else {
                            // The control id is the text before the first "="; the rest is handed
                            // to that control. Ids that find no control, or a control that is not
                            // a WebControl, are skipped.
                            int pos = item.indexOf ('=');
                            if (pos != -1) {
                                String controlId = item.substring (0, pos);
                                IWebControl control = findControl (controlId);
                                if (control instanceof WebControl) {
                                    ((WebControl)control).loadViewState (item.substring (pos + 1));
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace ();
                    logger.warn (e.getMessage (), e);
                }
            }
        }

        /**
         * The HMAC of the encoded view state, in Base64.
         */
        private static String mac (String viewState) throws IOException {
            try {
                Mac mac = Mac.getInstance ("HmacSHA256");
                mac.init (VIEW_STATE_KEY);
                return new BASE64Zipper ().Base64Encode (mac.doFinal (viewState.getBytes ("UTF-8")));
            } catch (GeneralSecurityException ex) {
                throw new IOException (ex);
            }
        }

        /**
         * Does nothing when no sender is posted or no control has that id. The event type is
         * compared ignoring case. For "change", the old value is looked up in oldAttributes under
         * the posted attribute name, and the new value is the request parameter named after the
         * control; the control must be a WebControl for that lookup.
         */
        public void dispatchEvent () throws EventException {
            String eventSender = request.getParameter ("__event.sender"),
                   eventType = request.getParameter ("__event.type"),
                   eventAttr = request.getParameter ("__event.attr");
            if (eventSender != null) {
                IWebControl control = findControl (eventSender);
                if (control == null) return;
                if ("click".equalsIgnoreCase (eventType) && control instanceof IClickable) {
                    ((IClickable)control).fireControlClicked (control);
                } else if ("change".equalsIgnoreCase (eventType) && control instanceof IChangable) {
                    Object oldValue = ((WebControl)control).oldAttributes.get (eventAttr);
                    String newValue = request.getParameter (control.getName ());
                    ((IChangable)control).fireChange (control, eventAttr, oldValue, newValue);
                }
            }
        }
        // if not redirect: the target is null
        private String target;
        /**
         * 0 after redirect and 1 after forward; getTarget and getGotoType let the caller act on
         * the choice.
         */
        private int gotoType;
        public String getTarget () {return target;}
        public int getGotoType () {return gotoType;}
        public void redirect (String url) {
            target = url;
            gotoType = 0;
        }
        public void forward (String url) {
            target = url;
            gotoType = 1;
        }
        
        public static final String RESOURCE_MANAGER_KEY = "jasmine.i18n.resource.manager";
    }
