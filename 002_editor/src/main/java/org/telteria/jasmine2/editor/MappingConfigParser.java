/*
 * Builds a name-to-prefix map from a configuration section: each <mapping> element at any depth
 * needs a name attribute, which becomes the key, and its text becomes the value.
 */
package org.telteria.jasmine2.editor;

import java.util.HashMap;
import java.util.Map;

import org.telteria.config.ConfigParseException;
import org.telteria.config.IXMLConfigParser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MappingConfigParser implements IXMLConfigParser {
    public MappingConfigParser () {
    }

    @SuppressWarnings ("unchecked")
    public Map<String, String> parse (Element section) throws ConfigParseException {
        Map<String, String> mappings = new HashMap<String, String> ();

        NodeList list = section.getElementsByTagName ("mapping");
        for (int i = 0; i < list.getLength (); i ++) {
            Element e = (Element) list.item (i);
            if (!e.hasAttribute ("name")) {
                throw new ConfigParseException ("Attribute of element <mapping> must be specified!");
            }

            String key = e.getAttribute ("name");
            String url = e.getTextContent ();
            // Dots become slashes, e.g. 'org.telteria.editor' gives 'org/telteria/editor'; a
            // repeated name keeps the last value.
            mappings.put (key, url.replace ('.', '/'));
        }

        return mappings;
    }
}
