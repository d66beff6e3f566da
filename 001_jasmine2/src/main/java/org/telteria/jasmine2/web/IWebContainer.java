/*
 * Extends a web control with child controls that can be added, looked up by id or by position, and
 * listed, plus a check for whether they have been created.
 */
package org.telteria.jasmine2.web;

import org.telteria.util.ICollection;

public interface IWebContainer extends IWebControl {
    void addControl (IWebControl control);
    IWebControl getControl (String id);
    IWebControl getControl (int index);
    ICollection getChildControls ();

    boolean isChildControlsCreated ();
    void createChildControls ();
}
