/*
 * Stand-in for the maker's config library, written from this project's callers (JasmineConfig,
 * EditorResourceServlet): reads a config XML into dotted keys. Below the root element, each
 * element is a key named by the path of element names (i18n.resource), each attribute one more
 * key under its element; an element without child elements has its text as value. A section
 * handed to a parser class gets that parser's result as value instead.
 */
package org.telteria.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ApplicationConfigParser {
    private final URL url;
    private final Map<String, Object> values = new HashMap<String, Object> ();
    private final Map<String, Class<? extends IXMLConfigParser>> parsers = new HashMap<String, Class<? extends IXMLConfigParser>> ();

    public ApplicationConfigParser (URL url) {
        this.url = url;
    }

    public void addParserClass (String section, Class<? extends IXMLConfigParser> parser) {
        parsers.put (section, parser);
    }

    public void parse () throws IOException, SAXException {
        Element root;
        try (InputStream in = url.openStream ()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
            factory.setFeature ("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder ().parse (in).getDocumentElement ();
        } catch (ParserConfigurationException ex) {
            throw new IOException (ex);
        }
        parseChildren (root, "");
    }

    private void parseChildren (Element parent, String prefix) {
        NodeList list = parent.getChildNodes ();
        for (int i = 0; i < list.getLength (); i ++) {
            Node node = list.item (i);
            if (node.getNodeType () == Node.ELEMENT_NODE)
                parseElement ((Element) node, prefix + node.getNodeName ());
        }
    }

    private void parseElement (Element e, String key) {
        Class<? extends IXMLConfigParser> parser = parsers.get (key);
        if (parser != null) {
            try {
                values.put (key, parser.newInstance ().parse (e));
            } catch (InstantiationException | IllegalAccessException ex) {
                throw new ConfigParseException (ex.toString ());
            }
            return;
        }

        NamedNodeMap attributes = e.getAttributes ();
        for (int i = 0; i < attributes.getLength (); i ++) {
            Node attr = attributes.item (i);
            values.put (key + '.' + attr.getNodeName (), attr.getNodeValue ());
        }

        boolean leaf = e.getElementsByTagName ("*").getLength () == 0;
        values.put (key, leaf ? e.getTextContent ().trim () : e);
        if (!leaf)
            parseChildren (e, key + '.');
    }

    public boolean contains (String key) {
        return values.containsKey (key);
    }

    /**
     * The text of a leaf element or attribute, the parser's result for a section handed to one,
     * the Element itself for any other section, or null.
     */
    public Object getValue (String key) {
        return values.get (key);
    }
}
