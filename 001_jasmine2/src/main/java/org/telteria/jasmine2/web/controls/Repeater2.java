package org.telteria.jasmine2.web.controls;

import org.telteria.jasmine2.annotation.ParseChildren;
import org.telteria.jasmine2.annotation.TemplateSupport;
import org.telteria.jasmine2.annotation.WebControlTemplate;
import org.telteria.jasmine2.template.ITemplate;
import org.telteria.jasmine2.template.ITemplateControl;

/**
 * A container whose content comes from a template. The annotations mark it as template-supporting
 * with RepeaterTemplate as its template type.
 */
@TemplateSupport
@ParseChildren (value = false)
@WebControlTemplate (RepeaterTemplate.class)
public class Repeater2 extends WebContainer implements ITemplateControl {
    private RepeaterTemplate template;

    @Override
    public void setTemplate (ITemplate template) {
        // Any template other than a RepeaterTemplate fails this cast.
        this.template = (RepeaterTemplate) template;
    }

    @Override
    public void applyTemplate () {
        // setTemplate must have been called first, or template is null here.
        template.init ();
    }
}
