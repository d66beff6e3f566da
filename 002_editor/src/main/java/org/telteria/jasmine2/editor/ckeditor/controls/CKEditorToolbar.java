/*
 * Toolbar configuration child: instead of keeping children, it passes the inner HTML of any added
 * Literal to the editor as its toolbar definition and drops every other control.
 */
package org.telteria.jasmine2.editor.ckeditor.controls;

import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.Literal;

public class CKEditorToolbar extends AbstractCKEditorConfigControl {

    @Override
    public void addControl (IWebControl control) {
        if (control instanceof Literal) {
            Literal literal = (Literal) control;
            editor.setToolbar ((String) literal.getInnerHTML ());
        }
    }
}
