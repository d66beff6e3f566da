/*
 * Declares the contract for a server-side web control. A control carries its identity (id, client
 * id and name) and flags for visibility, editing, running at the server and auto postback. It
 * keeps three separate name-value stores: attributes, dynamic attributes and styles. It also holds
 * inner text or inner HTML and links to its page and parent container. Setup runs through init,
 * render writes the control to a PrintWriter and may throw an EventException, and copy returns an
 * IWebControl. A separate flag records whether the control's data was posted back.
 */
package org.telteria.jasmine2.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.controls.Page;
import org.telteria.util.IDisposable;

public interface IWebControl extends IDisposable {
    String LOCALE_KEY = "telteria.jasmine2.locale";

    void setId (String id);
    String getId ();
    void setClientId (String id);
    String getClientId ();
    void setName (String name);
    String getName ();
    void setVisible (boolean visible);
    boolean isVisible ();
    void setEditable (boolean editable);
    boolean isEditable ();
    void setRunAtServer (boolean runAtServer);
    boolean isRunAtServer ();
    void setAutoPostback (boolean autoPostback);
    boolean isAutoPostback ();

    void setAttribute (String name, String value);
    String getAttribute (String name);
    Iterator getAttributeNames ();
    boolean isContainsAttribute (String name);

    void setDynamicAttribute (String name, String value);
    String getDynamicAttribute (String name);
    Iterator getDynamicAttributeNames ();
    boolean isContainsDynamicAttribute (String name);

    void setStyle (String key, String value);
    String getStyle (String name);
    Iterator getStyleNames ();
    boolean isContainsStyle (String name);

    void setPage (Page page);
    Page getPage ();
    void setInnerText (CharSequence innerText);
    CharSequence getInnerText ();

    void setInnerHTML (CharSequence HTML);
    CharSequence getInnerHTML ();

    void init ();
    void render (PrintWriter out) throws IOException, EventException;
    IWebControl copy ();

    boolean isDataPostbacked ();
    void setDataPostbacked (boolean b);

    IWebContainer getParent ();
    void setParent (IWebContainer parent);
}
