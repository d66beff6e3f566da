/*
 * Base for controls that configure an enclosing CKEditorControl instead of rendering markup;
 * setParent rejects any other parent with IllegalStateException and keeps the accepted one in
 * editor, where subclasses push their settings.
 */
package org.telteria.jasmine2.editor.ckeditor.controls;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.controls.WebContainer;

public class AbstractCKEditorConfigControl extends WebContainer {
    /**
     * Assigned only in setParent, so it stays null until the control is attached.
     */
    protected CKEditorControl editor;

    @Override
    public void setParent (IWebContainer parent) {
        if (!(parent instanceof CKEditorControl)) {
            throw new IllegalStateException ("CKEditorToolbar can't use here! It must be a child of CKEditor");
        }

        this.editor = (CKEditorControl) parent;
        super.setParent (parent);
    }

    // configuration controls produce no output of their own
    public void render (PrintWriter writer) throws IOException, EventException {
        ;
    }
}
