/*
 * A page that renders inside another page as a div. When it has a parent, it takes its page and
 * postback state from the parent's page. Script and style registrations go to the owning page
 * unless this control is that page.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.events.EventException;

public class UserControl extends Page {
    public UserControl () {
        this.htmlTagName = "div";
    }

    @Override
    public boolean isPostback () {
        if (parent != null) {
            return parent.getPage ().isPostback ();
        } else return super.isPostback ();
    }

    @Override
    public void render (PrintWriter writer) throws IOException, EventException {
        super.render (writer);
    }

    @Override
    public void registerClientScriptBlock (Class clazz, String script) {
        if (this != page) {
            page.registerClientScriptBlock (clazz, script);
        } else {
            super.registerClientScriptBlock (clazz, script);
        }
    }

    @Override
    public void registerStyleFile (Class clazz, String style) {
        if (this != page) {
            page.registerStyleFile (clazz, style);
        } else {
            super.registerStyleFile (clazz, style);
        }
    }

    protected String getIdPrefix () {
        String id = getId ();
        if (id == null || id.startsWith ("_auto_")) return "";
        return id + "_";
    }

    @Override
    public Page getPage () {
        if (parent != null) {
            return parent.getPage ();
        } else {
            return super.getPage ();
        }
    }
}
