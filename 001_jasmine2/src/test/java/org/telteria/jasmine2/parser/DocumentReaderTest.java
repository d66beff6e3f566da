package org.telteria.jasmine2.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The page parser's rules for tag names, text, expressions and directives.
 */
public class DocumentReaderTest {
    /**
     * Parses a page and writes the tree back, so each expected string shows what the parser keeps
     * and drops.
     */
    private static String roundTrip (String page) throws Exception {
        return new DocumentReader (page).parse ().toString ();
    }

    @Test
    public void endsATagNameAtAnyWhiteSpaceAndKeepsTheLastText () throws Exception {
        assertEquals ("<div class=\"a\">x</div>tail", roundTrip ("<div\n\tclass=\"a\">x</div>tail"));
    }

    @Test
    public void writesTagsAndExpressionsBackAsTheyWere () throws Exception {
        // An unclosed br comes back self-closing, and the space before each %> is dropped.
        assertEquals ("<p><br/><span/><%= a%><%# b%></p>", roundTrip ("<p><br><span/><%= a %><%# b %></p>"));
        // A prefixed name such as svg:g stays whole.
        assertEquals ("<svg:g><svg:rect/></svg:g>", roundTrip ("<svg:g><svg:rect/></svg:g>"));
    }

    @Test
    public void keepsTheTreeAcrossSlashesInValuesAndImpliedEnds () throws Exception {
        // an unquoted value is dropped, but its slashes don't close the tag
        assertEquals ("<p><a>t</a>u</p>", roundTrip ("<p><a href=/x/y>t</a>u</p>"));
        // a block tag closed the paragraph, so its end tag closes nothing
        assertEquals ("<div><p>a</p><div>b</div>c</div>d", roundTrip ("<div><p>a<div>b</div></p>c</div>d"));
    }

    @Test
    public void readsTaglibAttributesByTheirNames () throws Exception {
        // Attributes are matched by their names, not by their order in the directive.
        Tag root = new DocumentReader ("<%@ taglib uri=\"controls/name-list.jscx\" prefix=\"u\" name=\"list\" %>").parse ();
        // The directive is the root's first child.
        TaglibDirective taglib = (TaglibDirective) root.getChildren () [0];
        assertEquals ("controls/name-list.jscx", taglib.getURI ());
        assertEquals ("u", taglib.getPrefix ());
        assertEquals ("list", taglib.getName ());
    }
}
