/*
 * Container control with template support whose code is generated by DataGridTemplateCreator; init
 * only defers to the base class.
 */
package org.telteria.jasmine2.web.controls.datagrid;

import java.io.IOException;
import java.io.PrintWriter;

import org.telteria.jasmine2.annotation.TemplateCreator;
import org.telteria.jasmine2.annotation.TemplateSupport;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.controls.WebContainer;

@TemplateSupport
@TemplateCreator(DataGridTemplateCreator.class)
public class DataGridTemplateControl extends WebContainer {

    @Override
    public void init () {
        super.init ();
    }

    /**
     * Empty, so no markup, including that of its children, is written through this control.
     */
    public void render (PrintWriter writer) throws IOException, EventException {

    }
}
