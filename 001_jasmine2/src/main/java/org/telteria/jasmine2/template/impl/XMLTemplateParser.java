/*
 * Parses template text into a DOM and keeps its document element. The result is cached in the
 * instance, so a second call returns the same root whatever content is passed. validateTemplate
 * reports success by attempting that same parse.
 */
package org.telteria.jasmine2.template.impl;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.telteria.jasmine2.template.ITemplateParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLTemplateParser implements ITemplateParser {
    /**
     * Once set, root is never cleared, so an instance parses at most one document.
     */
    protected Element root;

    public boolean validateTemplate (String content) {
        // After a successful parse, validation returns true for any content, even malformed text.
        if (root != null)
            return true;
        try {
            parse (content);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public Element parse (String content) {
        if (root == null) {
            try {
                DocumentBuilderFactory  f = DocumentBuilderFactory.newInstance ();
                // do not resolve external entities or DTDs
                f.setFeature ("http://xml.org/sax/features/external-general-entities", false);
                f.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
                f.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Entity references stay as reference nodes in the tree instead of being replaced
                // by their text.
                f.setExpandEntityReferences (false);
                DocumentBuilder         b = f.newDocumentBuilder ();
                Document                d = b.parse (new InputSource (new StringReader (content)));
                root = d.getDocumentElement ();
                return root;
            } catch (Exception ex) {
                // Any parse failure is rethrown unchecked; validateTemplate turns it into false.
                throw new RuntimeException (ex);
            }
        } else
            return root;
    }
}
