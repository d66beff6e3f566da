/*
 * Builds a node tree from HTML-like markup that may hold JSP scriptlets, directives, comments,
 * CDATA and declarations. parse reads the inherited character stream one char at a time. The flags
 * intag, recordtag, recordattr and quot tell it where it is, and a Segment marks where the pending
 * text started. At each boundary the segment goes to a process_ method, which adds a node to
 * current and resets the segment. Opening a tag pushes current onto stack and makes the tag
 * current, and closing pops back, so stack holds the ancestors of current. Prefixed tags are also
 * indexed by prefix in namespace.
 */
package org.telteria.jasmine2.parser;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.telteria.text.TextParser;

public class DocumentReader extends TextParser {
    /**
     * True from the '<' that opens a tag until the '>' that ends it; markup characters outside
     * this span are read as text.
     */
    boolean intag       = false;
    /**
     * True while the tag name is read, from the '<' to the first white space or '>'.
     */
    boolean recordtag   = false;
    /**
     * True after the tag name, while the attribute text up to '>' or '/>' is read.
     */
    boolean recordattr  = false;
    /**
     * Holds '"' or '\'' while inside a quoted attribute value; '>' and '/' do not end the tag
     * while it is set.
     */
    int     quot        = -1; // quotation ' or "
    /**
     * Name of the last opening tag as read, so a name like br/ keeps its slash; process_script
     * sets it back to the parent's name.
     */
    String  currentTag;
    /**
     * Node that new children are added to.
     */
    Tag     current;
    /**
     * Ancestors of current. Root is pushed by parse and again when the first tag opens, so one
     * extra root entry stays below the rest.
     */
    Stack <Tag> stack   = new Stack <Tag> ();
    ArrayList taglib    = new ArrayList ();
    /**
     * Maps a tag prefix to the prefixed tags in document order; process_tag fills it.
     */
    Hashtable <String, List <Tag>> namespace = new Hashtable <String, List <Tag>> ();

    public ArrayList getTaglib () {
        return this.taglib;
    }

    /**
     * Returns null when no tag used the prefix; the lists are created as ArrayList in process_tag,
     * which the cast relies on.
     */
    public ArrayList getTagsByNamespace (String namespace) {
        return (ArrayList) this.namespace.get (namespace);
    }

    public DocumentReader (File file) throws IOException {
        super (file);
    }

    public DocumentReader (URL url) throws IOException {
        super (url);
    }

    public DocumentReader (InputStream in) throws IOException {
        super (in);
    }

    public DocumentReader (String src) {
        super (src);
    }

    public DocumentReader (Reader reader) throws IOException {
        super (reader);
    }

    public Tag parse () throws ParseException, IOException {
        Tag root = Tag.createRoot ();
        current = root;
        stack.push (root);
        // The segment starts at the position skipSpace returns, after leading white space, so that
        // white space does not become a text node.
        TextParser.Segment segment = new Segment (this, skipSpace (), 0);
        // After nextChar, the character just read is at cursor - 1 and stream[cursor] is the next
        // one, which is why the lengths below subtract 1 and the look-ahead tests read
        // stream[cursor].
        for (int n = nextChar (); n != -1; n = nextChar ()) {
            switch (n) {
                case ' ':
                case '\t':
                case '\r':
                case '\n':
                    // The first white space inside a tag ends the tag name, and the rest up to '>'
                    // is read as attributes.
                    if (intag && recordtag) {
                        recordtag = false;
                        recordattr = true;
                        // The name segment can begin at the '<' itself; stepping past it leaves
                        // just the name, as div for <div class="a">.
                        if (stream [segment.start] == '<') {
                            segment.start ++;
                        }
                        // The length stops before the white space just read.
                        segment.length = cursor - segment.start - 1;
                        process_tag (segment);
                    }
                    break;
                case '<':
                    if (!intag) {
                        // Text read since the last node is flushed as a text node before the '<'
                        // is handled.
                        int textLength = cursor - segment.start - 1;
                        if (textLength > 0) { // build it as a text node
                            segment.length = textLength;
                            process_content (segment);
                            segment.reset ();
                        }
                        // <!-- or  <%-- maybe comment
                        if ((stream [cursor] == '!' || stream [cursor] == '%') &&
                            stream [cursor + 1] == '-' && stream [cursor + 2] == '-') {
                            int peek = stream [cursor];
                            skip (3);
                            // After the three marker characters are skipped, the comment body runs
                            // to the matching end marker; a null segment means no end marker was
                            // found, and the parse fails.
                            segment = peek == '!' ? skipUntil("-->") : skipUntil ("--%>");

                            if (segment == null) {
                                throw new ParseException();
                            }
                            process_comment(segment);
                        } else if (peek () == '!') {    // <! a <!DOCTYPE HTML> Declaration
                            // CDATA content is trimmed and kept as its own node, not parsed as
                            // markup.
                            if ("![CDATA[".equals(new String (stream, cursor, 8))) {
                                Segment s = skipUntil("]]>");
                                s.start ++;
                                s.length ++;
                                current.addChild (new CDATANode (s.toString ().trim ()));
                                segment.reset ();
                            } else {
                                // A declaration runs to the next '>'; moving start forward and
                                // length back by one drops the '!', so <!DOCTYPE HTML> is kept as
                                // DOCTYPE HTML.
                                Segment s = skipUntil(">");
                                s.start++;
                                s.length--;
                                current.addChild (new DocDeclartion (s.toString ()));
                                segment.reset ();
                            }
                        } else if (peek () == '%') {    // <% a <%= expression or Jsp directive
                            // The '%' is consumed, so the segment holds what follows it up to %>,
                            // such as "= name " for <%= name %>.
                            nextChar ();
                            segment = skipUntil ("%>");
                            process_jsp (segment);
                            // White space after %> is dropped.
                            skipSpace ();
                            segment.reset ();
                        } else if (peek () == '?') {
                            // do not process any thing in XML declartion
                            skipUntil ("?>");
                            segment.reset ();
                        } else {
                            // Any other '<' opens a tag: the name is recorded from here and the
                            // quote state starts fresh.
                            intag = true;
                            recordtag = true;
                            quot = -1;  // reset quotation
                            int length = cursor - segment.start - 1;
                            if (length > 0) {
                                segment.length = length;
                                process_content (segment);
                            } else {
                                segment.reset ();
                            }
                        }
                    } else {
                        // Inside a tag, a <%# ... %> binding is stepped over whole, so its quotes
                        // and '>' neither toggle quot nor end the tag. Its characters stay in the
                        // attribute segment, where process_attributes copies them as one piece.
                        if (stream [cursor] == '%' && stream [cursor + 1] == '#') {
                            skipUntil ("%>");
                        }
                    }
                    break;
                case '>':
                    if (intag && quot < 0) { // out of the quotation area;
                        // The name was already taken at the first white space, so the rest is
                        // attribute text.
                        if (recordattr) {
                            segment.length = cursor - segment.start - 1;
                            process_attributes (segment);
                        } else {
                            // With no white space in the tag, the whole segment is the name, as in
                            // <br> or </div>.
                            recordtag = false;
                            if (stream [segment.start] == '<') {
                                segment.start ++;
                            }
                            segment.length = cursor - segment.start - 1;
                            process_tag (segment);
                        }
                        recordattr = false;
                        intag = false;
                        skipSpace (); // skip white space
                        segment.reset ();
                        // Script bodies are read raw up to </script>, so markup characters in the
                        // script are not parsed as tags. A self-closed script has no body.
                        if ("script".equalsIgnoreCase (currentTag) && current.name.equalsIgnoreCase (currentTag)) {
                            process_script ();
                            skipSpace (); // skip white space
                            segment.reset ();
                        }
                        // If the tag now current reports isEmptyTag, it takes no body, so current
                        // goes back to its parent.
                        if (current.isEmptyTag ()) {
                            current = stack.pop ();
                        }
                    }
                    break;
                case '/':
                    // A '/' before the '>', outside quotes in the attribute area, means a
                    // self-closing tag, as in <x a="1"/>.
                    if (intag && recordattr && quot < 0 && peek () == '>') {
                        segment.length = cursor - segment.start - 1;
                        process_attributes (segment);
                        // a empty element
                        if (!TagUtil.isEmptyTag(currentTag)) {
                            current = stack.pop ();
                        }
                    }
                    break;
                case '"':
                    if (intag) {
                        // Only the quote that opened the area closes it; a quote of the other kind
                        // inside, as in "it's", changes nothing.
                        if (quot == '"') { // as a quotation
                            // A quote after a backslash is escaped: continue goes straight to the
                            // next character and the quoted area stays open.
                            if (stream [cursor - 2] == '\\') {
                                continue;
                            }
                            quot = -1; // out of a quotation area
                        } else if (quot < 0) {
                            quot = '"'; // in a quotation area
                        }
                    }
                    break;
                case '\'':
                    if (intag) {
                        if (quot == '\'') { // as a quotation
                            if (stream [cursor - 2] == '\\') {
                                continue;
                            }
                            quot = -1; // out of a quotation area
                        } else if (quot < 0) {
                            quot = '\''; // in a quotation area
                        }
                    }
                    break;
            }
        }
        // text after the last tag
        segment.length = cursor - segment.start;
        process_content (segment);
        return root;
    }

    /**
     * Takes the text between <% and %> without the '%'. A page, taglib or include directive
     * becomes a JspDirective node. Otherwise the first non-blank character picks the node, each
     * without that character: '#' makes a binding and '=' an output expression. Anything else is
     * wrapped as a server-side script tag holding the Java code as text.
     */
    private void process_jsp (Segment seg) throws ParseException {
        JspDirective dir = JspDirective.getDirective (seg.toString ());
        if (dir != null) {
            dir.parse ();
            current.addChild (dir);
        } else {
            String s = seg.toString ();
            if (s != null) {
                s = s.trim ();
                char c = s.charAt (0);
                if (c == '#') {
                    current.addChild (new BindingExpression (s.substring (1)));
                } else if (c == '=') {
                    current.addChild (new SimpleExpression (s.substring (1)));
                } else { // a Java Script Program
                    Tag tag = new Tag ("script");
                    tag.setAttribute ("language", "java");
                    tag.setAttribute ("runat", "server");
                    tag.addChild (new TextNode (s));
                    current.addChild (tag);
                }
            }
        }
    }

    /**
     * Reads the script body raw up to </script> and adds it as one text node. It then returns
     * current to the script's parent and sets currentTag to that parent's name.
     */
    private void process_script () {
        Segment seg = skipUntilOutQuot ("</script>", true);
        // The test is >= 0, so an empty body still adds a text node and closes the script.
        if (seg.length >= 0) {
            current.addChild (new TextNode (seg.toString ()));
            current = stack.pop ();
            currentTag = current.name;
        }
    }

    /**
     * Handles a tag-name segment: a leading '/' closes, a trailing '/' adds a childless tag
     * without changing current, and any other name opens a new tag. A segment of length 0 is
     * ignored.
     */
    private void process_tag (Segment seg) {
        if (seg.length > 0) {
            String tagName = seg.toString ();
            // A closing tag pops one level without checking that its name matches the open tag,
            // unless no open tag has its name, as for a </p> after a block tag closed the <p>.
            if (tagName.startsWith ("/")) {
                // The name goes through a Tag so it is compared in the form isOpen uses for open
                // tags.
                if (isOpen (new Tag (tagName.substring (1)).name))
                    current = stack.pop ();
            } else {
                // A self-closed tag with no white space, as <br/>, is added here and never pushed.
                if (tagName.endsWith ("/")) {
                    current.addChild (new Tag (tagName.substring (0, tagName.length ()-1)));
                } else {
                    // An open <p> is closed before a block tag opens, so <p>a<div> makes the div a
                    // sibling of the p; an <option> opened inside a p also closes the p.
                    if (current.name.equalsIgnoreCase ("p")) {
                        if (TagUtil.isBlockTag (tagName)) {
                            current = stack.pop (); // restore the last opened block tag
                        }
                        if (tagName.equalsIgnoreCase ("option")) {
                            current = stack.pop (); // restore the last opened <p> tag
                        }
                    }
                    // An option opening while another is current closes it first, so
                    // <option>a<option>b gives two sibling options.
                    if (tagName.equalsIgnoreCase ("option") && current.name.equalsIgnoreCase ("option")) {
                        current = stack.pop (); // close the open option tag
                    }
                    Tag tag = new Tag (tagName);
                    current.addChild (tag);
                    // The parent is pushed before current moves down, so a pop returns to it.
                    stack.push (current);
                    current = tag;
                    if (tag.prefix != null) {
                        List <Tag> list = namespace.get (tag.prefix);
                        if (list == null) {
                            list = new ArrayList<Tag> ();
                            namespace.put (tag.prefix, list);
                        }
                        list.add (tag);
                    }
                }
                // Set for opening and self-closed tags but not for closing ones.
                currentTag = tagName;
                seg.reset();
            }
        }
    }

    /**
     * Whether the current tag or one of its parents has the name, its prefix left out.
     */
    private boolean isOpen (String name) {
        if (current.name.equalsIgnoreCase (name)) return true;
        // Any match counts, so a name open several levels up still lets a closing tag pop once.
        for (Tag tag : stack) {
            if (tag.name.equalsIgnoreCase (name)) return true;
        }
        return false;
    }

    /**
     * Empty segments add nothing; text that is only white space still becomes a node, since it is
     * not trimmed.
     */
    private void process_content (Segment seg) {
        if (seg.length > 0) {
            current.addChild (new TextNode (seg.toString ()));
            seg.reset ();
        }
    }

    /**
     * Splits the attribute text into name and value pairs, building each token in caw. An '='
     * outside quotes ends a name, and the matching closing quote ends a value. Once both are set,
     * the pair goes to current and both are cleared. For class="a b" id='x' this sets class to a b
     * and id to x. A value is stored only when its closing quote is read, so a=1 without quotes
     * sets nothing. Spaces outside quotes are dropped.
     */
    private void process_attributes (Segment seg) throws IOException {
        if (seg.length > 0) {
            CharArrayWriter caw = new CharArrayWriter ();
            int n;
            int quot_char = -1;
            String attrName = null;
            String attrValue = null;
            for (int i = 0; i < seg.length; i ++) {
                n = stream [seg.start + i];
                switch (n) {
                    case '"':
                    case '\'':
                        if (quot_char < 0) {
                            quot_char = n;
                        } else if (quot_char == n) {
                            // A backslash before the quote keeps it as part of the value and
                            // leaves the area open.
                            if (stream [seg.start + i - 1] != '\\') {
                                quot_char = -1; // out of the quotation area
                                attrValue = caw.toString ();
                                caw.reset ();
                            } else {
                                caw.write (n);
                            }
                        } else {
                            caw.write (n);
                        }
                        break;
                    case ' ':
                        if (quot_char > 0) { // in the quotation area
                            caw.write (n);
                        }
                        break;
                    case '=':
                        if (quot_char > 0) { // in the quotation area
                            caw.write (n);
                        } else {
                            attrName = caw.toString (); // a attribute be found
                            caw.reset ();
                        }
                        break;
                    // A <%...%> inside the attribute text is copied whole, so its '=' and quotes
                    // do not split the attribute; a '<' not followed by '%' is dropped.
                    case '<':
                        if (stream [seg.start + i + 1] == '%') {
                            i ++;
                            StringBuffer sb = new StringBuffer ("<%");
                            while (i < seg.length) {
                                i ++;
                                int c = stream [seg.start + i];
                                if (c == '%' && stream [seg.start + i + 1] == '>') {
                                    sb.append ("%>");
                                    i ++;
                                    caw.write (sb.toString ());
                                    break;
                                } else {
                                    sb.append ((char) c);
                                }
                            }
                        }
                        break;
                    default:
                        caw.write (n);
                        break;
                }
                if (attrName != null && attrValue != null) {
                    current.setAttribute (attrName.trim (), attrValue);
                    attrName = null;
                    attrValue = null;
                }
            }
            // A tag that reports isEmptyTag takes no body, so current returns to its parent once
            // its attributes are set.
            if (current.isEmptyTag ()) {
                current = stack.pop ();
            }
            seg.reset ();
        }
    }

    /**
     * A comment with text becomes a CommentNode and white space after it is skipped; an empty
     * comment adds nothing.
     */
    private void process_comment (Segment seg) {
        if (seg.length > 0) {
            current.addChild (new CommentNode (seg.toString ()));
            skipSpace (); // skip white space
            seg.reset ();
        }
    }
}
