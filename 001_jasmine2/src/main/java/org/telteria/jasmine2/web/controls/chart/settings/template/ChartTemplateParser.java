/*
 * Base parser for chart setting templates. parse normalises the text so it has a settings root
 * before the inherited XML parser reads it. validateTemplate parses first, then checks the
 * resulting root element against an XSD that each subclass names as a classpath resource.
 */
package org.telteria.jasmine2.web.controls.chart.settings.template;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.telteria.jasmine2.template.impl.XMLTemplateParser;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class ChartTemplateParser extends XMLTemplateParser {
    /**
     * Absolute classpath path of the schema, loaded through getResourceAsStream on the concrete
     * subclass.
     */
    protected abstract String getXSDPath ();

    @Override
    public boolean validateTemplate (String content) {
        try {
            parse (content);
            SchemaFactory factory = SchemaFactory.newInstance (XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema;
            try (InputStream xsd = getClass ().getResourceAsStream (getXSDPath ())) {
                schema = factory.newSchema (new StreamSource (xsd));
            }
            Source source = new DOMSource (root);
            schema.newValidator ().validate (source);
            return true;
        } catch (SAXException ex) {
            throw new RuntimeException (ex.getMessage ());
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public Element parse (String content) {
        // Once root is set, later calls return it and ignore content.
        if (root != null) return root;
        content = content.trim ();
        // An XML declaration is left out. Content under another root tag has that outer tag's
        // text stripped and is rewrapped in settings, e.g. "<chart><a/></chart>" becomes
        // "<settings><a/></settings>"; a settings root, with or without attributes, is kept.
        if (content.startsWith ("<?xml")) content = content.substring (content.indexOf ("?>") + 2).trim ();
        // (?s) lets . span newlines, and [\\s>] requires the tag name to be exactly settings.
        if (!content.matches ("(?s)<settings[\\s>].*")) {
            int pos = content.indexOf (">");
            int last = content.lastIndexOf ("<");
            content = content.substring (pos + 1, last);
            content = "<settings>" + content + "</settings>";
        }
        return super.parse (content);
    }
}
