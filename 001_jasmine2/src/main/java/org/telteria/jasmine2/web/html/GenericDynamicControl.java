/*
 * Builds a container control whose tag name and attributes come from a parsed tag, and sorts each
 * attribute into static or dynamic by its value. Values that start with "<%#" after trimming are
 * kept as dynamic attributes. onDataBind only writes each dynamic attribute's name and expression
 * to the debug log.
 */
package org.telteria.jasmine2.web.html;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.parser.Tag;
import org.telteria.jasmine2.web.controls.WebContainer;

public class GenericDynamicControl extends WebContainer {
    private static final Logger logger = Logger.getLogger(GenericDynamicControl.class);

    public GenericDynamicControl () {}

    public GenericDynamicControl (String tagName) {
        this.htmlTagName = tagName;
    }

    public GenericDynamicControl(Tag tag) {
        this.htmlTagName = tag.getName ();
        String[] names = tag.getAttributeNames ();
        for (String name : names) {
            String value = tag.getAttribute (name);
            if (value != null) value = value.trim ();

            // The length check needs more than two characters so that charAt(2) is in range. A
            // value of exactly "<%#" counts as dynamic, and a null value stays static.
            if (value != null && value.length () > 2 &&
                    value.charAt (0) == '<' && value.charAt (1) == '%' && value.charAt (2) == '#') {
                // dynamic attribute
                setDynamicAttribute (name, value);
            } else {
                // static attribute
                setAttribute (name, value);
            }
        }
    }

    @Override
    public void onDataBind (Object sender) throws EventException {
        for (String name : dynamicAttributes.keySet ()) {
            String expression = dynamicAttributes.get (name);
            logger.debug ("Name = " + name + ", Expression = " + expression);
        }
    }
}
