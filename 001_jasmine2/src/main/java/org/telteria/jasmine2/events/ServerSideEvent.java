package org.telteria.jasmine2.events;

import java.util.EventObject;

import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.Page;

/**
 * <p>
 * Description: Lightweight and simple server side event resembling client side HTML event. Present server
 * side event framework imitates client side event framework. User
 * can override methods to handle server side events in advance.
 * </p>
 */
public class ServerSideEvent extends EventObject {
    /**
     * <p>
     * Description: Accepted types of present server side event framework. The value equals to the JavaScript
     * event name except string case of it.
     * </p>
     * <p/>
     * Now, following types are supported:
     * <ul>
     * <li><code>onclicked</code>:mouse button is clicked.</li>
     * <li><code>ondblclicked</code>:mouse button is double clicked.</li>
     * <li><code>oncontextmenu</code>:right click of the mouse.</li>
     * <li><code>onchanged</code>:select changes if it is IMultipleSelect.</li>
     * </ul>
     */
    private final static String[] TYPES = {"onchanged", "onclicked", "ondblclicked", "oncontextmenu"};

    /**
     * <p>
     * Description: Created when <code>onchange</code> of a server side control is notified by POST
     * back. Used by all controls.
     * </p>
     */
    public final static String TYPE_ON_CHANGED = TYPES[0];
    /**
     * <p>
     * Description: Created when <code>onclick</code> of a server side control is notified by POST
     * back. Used by all controls.
     * </p>
     */
    public final static String TYPE_ON_CLICKED = TYPES[1];
    /**
     * <p>
     * Description: Created when <code>ondblclicked</code> of a server side control is notified by
     * POST back. Used by all controls. It works in almost all controls, but not in
     * <code>WebButton</code> and <code>WebRadioButton</code> etc, because user can not double click
     * them in client side.
     * </p>
     */
    public final static String TYPE_ON_DOUBLE_CLICKED = TYPES[2];
    /**
     * <p>
     * Description: Created when <code>oncontextmenu</code> of a server side control is notified
     * by POST back. Used by all controls.
     * </p>
     */
    public final static String TYPE_ON_CONTEXT_MENU = TYPES[3];

    /**
     * Constructor for a static server side event.
     *
     * @param source the source/sender of this event. If it's a static event,
     *               the source is the current page.
     */
    public ServerSideEvent (Page source) {
        // EventObject rejects a null source, so neither constructor accepts null for its source
        // argument.
        super (source);

        // For a page-level event getControl() returns null; callers must check it before use.
        m_page = source;
    }

    /**
     * Constructor for a non-static server side event.
     *
     * @param control the source/sender of this event.
     * @param source  the page can be accessed in this event.
     */
    public ServerSideEvent (IWebControl control, Page source) {
        // The control, not the page, becomes getSource(), so the two constructors give different
        // sources.
        super (control);

        m_control = control;
        m_page = source;
    }

    /**
     * Gets the control which throws this server side event.
     *
     * @return The control which throws this server side event.
     */
    public IWebControl getControl () {
        return m_control;
    }

    /**
     * The page passed to the constructor; it may differ from getSource() for control events.
     */
    public Page getPage () {
        return m_page;
    }

    /**
     * Checks the legality of the server side event type. it decides whether the given type complies
     * with the regulations of the present server side event framework.
     *
     * @param type the type of the event.
     * @return <code>true</code> if the type is legal.
     */
    public static boolean isLegalType (String type) {
        // Matching is exact and case-sensitive: "onClicked" or "onclick" are not legal, only the
        // four values in TYPES.
        if (type == null)
            return false;

        for (int i = 0; i < TYPES.length; i++)
            if (type.equals (TYPES[i]))
                return true;

        return false;
    }

    private Page m_page;
    private IWebControl m_control;
}
