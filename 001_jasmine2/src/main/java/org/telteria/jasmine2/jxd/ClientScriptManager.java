/*
 * Collects the script tags, style-sheet links, init statements and startup statements a page
 * needs, each under a key so that one key is stored only once. The four collections live as
 * attributes of the current HttpContext, so managers built against the same context share them:
 * the first constructor creates and stores them, and later ones reuse them. The register methods
 * build tags that point at InternalResource.jxd with a query string from
 * InternalResourceManager.getResource. The getters hand the collections to rendering code, and
 * clear empties them for everyone sharing the context.
 */
package org.telteria.jasmine2.jxd;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.web.controls.Page;
import org.telteria.util.Collection;
import org.telteria.util.ICollection;

public class ClientScriptManager {
    private Collection<String> clientScriptBlocks, startupStatements, initStatements, style;
    private Page page;
    private static final Logger logger = Logger.getLogger (ClientScriptManager.class);

    @SuppressWarnings ({"unchecked"})
    public ClientScriptManager (Page page) {
        this.page = page;
        HttpContext context = HttpContext.current ();
        // Each collection is fetched from the context or, if absent, created and stored there, so
        // later managers in the same context get this same instance.
        clientScriptBlocks = (Collection) context.getAttribute ("clientScriptBlocks");
        if (clientScriptBlocks == null) {
            clientScriptBlocks = new Collection ();
            context.setAttribute ("clientScriptBlocks", clientScriptBlocks);
        }

        startupStatements = (Collection) context.getAttribute ("startupStatements");
        if (startupStatements == null) {
            startupStatements = new Collection ();
            context.setAttribute ("startupStatements", startupStatements);
        }

        initStatements = (Collection) context.getAttribute ("initStatements");
        if (initStatements == null) {
            initStatements = new Collection ();
            context.setAttribute ("initStatements", initStatements);
        }

        style = (Collection) context.getAttribute ("style");
        if (style == null) {
            style = new Collection ();
            context.setAttribute ("style", style);
        }
    }

    public void registerClientScriptBlock (Class clazz, String script) {
        // Keyed by the script name only, so a second registration of that name is ignored even
        // when a different class is passed.
        if (clientScriptBlocks.containsKey (script)) return;
        try {
            // If resolving the resource throws, the error is logged and nothing is registered, so
            // a later call with the same name tries again.
            String resource = InternalResourceManager.getResource (clazz, script);
            String block = "<script language=\"javascript\" type=\"text/javascript\" ";
            block += "src=\"" + page.getHttpContext ().getRequest ().getContextPath ();
            block += "/InternalResource.jxd?" + resource + "\"></script>\n";
            // The key is the script name and the value is the complete script tag.
            clientScriptBlocks.add (script, block);
        } catch (Exception ex) {
            logger.error (ex.getMessage (), ex);
        }
    }

    public void registerStyleFile (Class clazz, String style) {
        if (this.style.containsKey (style)) return;
        try {
            String resource = InternalResourceManager.getResource (clazz, style);
            String block = "<link rel=\"StyleSheet\" type=\"text/css\" href=\"" +
                    page.getHttpContext ().getRequest ().getContextPath ();
            block += "/InternalResource.jxd?" + resource + "\"/>";
            this.style.add (style, block);
        } catch (Exception ex) {
            logger.error (ex.getMessage (), ex);
        }
    }

    /**
     * The first statement registered under a name wins, and later ones with that name are dropped.
     */
    public void addInitStatement (String name, String statement) {
        if (!initStatements.containsKey (name))
            initStatements.add (name, statement);
    }

    public void addStartupStatement (String statement) {
        // The statement text is both key and value.
        startupStatements.add (statement, statement);
    }

    public ICollection getInitStatements () {
        return initStatements;
    }

    public ICollection getClientScriptBlocks () {
        return clientScriptBlocks;
    }

    public ICollection getStateupStatements () {
        return startupStatements;
    }

    public ICollection getStyles () {
        return style;
    }

    /**
     * The collections are shared through the context, so this also empties them for other managers
     * using it.
     */
    public void clear () {
        clientScriptBlocks.clear ();
        startupStatements.clear ();
        initStatements.clear ();
        style.clear ();
    }
}
