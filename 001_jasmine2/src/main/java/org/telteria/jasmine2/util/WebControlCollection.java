/*
 * Typed wrapper over a Collection of web controls, with lookup by position or name. Insertion
 * takes either an explicit key or the control's own id.
 */
package org.telteria.jasmine2.util;

import org.telteria.jasmine2.web.IWebControl;
import org.telteria.util.Collection;

public class WebControlCollection extends Collection<IWebControl> {
    public WebControlCollection () {}

    public IWebControl getControl (int index) {
        return super.get (index);
    }

    public IWebControl getControl (String name) {
        return super.get (name);
    }

    public void insertControl (int index, String key, IWebControl ctrl) {
        super.insert (index, key, ctrl);
    }

    public void insertControl (int index, IWebControl ctrl) {
        // The key comes from ctrl.getId(), so a null control throws here before anything is
        // inserted.
        super.insert (index, ctrl.getId (), ctrl);
    }
}
