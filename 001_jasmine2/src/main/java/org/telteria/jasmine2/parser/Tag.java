/*
 * Represents one node of a parsed markup tree and rebuilds markup text from it. The constructor
 * splits a qualified name such as "c:out" into prefix and local name. Attributes go into two maps:
 * one keeps the original keys for output, the other is keyed by upper-cased names for
 * case-insensitive lookup. addChild links children both ways, and toString walks the tree
 * depth-first, with the "#ROOT" node contributing only its children.
 */
package org.telteria.jasmine2.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Tag
{
    protected String    prefix;
    protected String    name;
    protected HashMap<String, String> attributes;
    protected HashMap<String, String> attributesIgnoreCase;
    protected ArrayList<Tag>    children;
    protected Tag    parent;

    /**
     * Pseudo-names for non-element nodes; the is... checks below compare against them ignoring
     * case.
     */
    protected final static String    TEXT_NODE_NAME = "##TEXT";
    protected final static String    HTML_COMMENT_NODE_NAME = "##HTML-COMMENT";
    protected final static String    JSP_COMMENT_NODE_NAME = "##JSP-COMMENT";
    protected final static String    JSP_DIRECTIVE_NODE_NAME = "##JSP-DIRECTIVE";

    public static Tag createRoot ()
    {
        return new Tag("#ROOT");
    }

    public Tag(String name) {
        // A colon at index 0 is not taken as a separator, so ":x" stays the whole name, while
        // "c:out" gives prefix "c" and name "out".
        if (name.indexOf(":") > 0) {
            String[] temp = name.split(":");
            prefix = temp[0];
            this.name = temp[1];
        } else {
            this.name = name;
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return this.name;
    }

    public Tag getParent() {
        return this.parent;
    }

    public int getAttributeCount ()
    {
        return (attributes == null) ? 0 : attributes.size ();
    }

    public Map<String, String> getAttributes ()
    {
        return attributes;
    }

    public String[] getAttributeNames ()
    {
        // Returns null, not an empty array, when no attribute has been set.
        if (attributes == null || attributes.size () == 0) return null;

        ArrayList<String> list = new ArrayList<String> ();
        for (Object o : attributes.keySet ())
            list.add ((String) o);
        String[] names = new String[list.size ()];
        return list.toArray (names);
    }

    public void setAttribute (String name, String value)
    {
        if (attributes == null) attributes = new HashMap<String, String> ();
        if (attributesIgnoreCase == null) attributesIgnoreCase = new HashMap<String, String> ();
        attributes.put (name, value);
        // getAttribute reads only this upper-cased copy, so "href" and "HREF" share one entry
        // there and the later value wins, while attributes keeps both keys.
        attributesIgnoreCase.put (name.toUpperCase (), value);
    }

    public String getAttribute (String name)
    {
        return (attributesIgnoreCase == null) ? null : attributesIgnoreCase.get (name.toUpperCase ());
    }

    public void addChild (Tag tag)
    {
        if (children == null) children = new ArrayList<Tag> ();
        children.add (tag);
        // Sets the back-link that getParent returns.
        tag.parent = this;
    }

    public Tag[] getChildren ()
    {
        if (children == null) return null;
        Tag[] tags = new Tag[children.size ()];
        return children.toArray (tags);
    }

    public Tag[] getChildren (String name)
    {
        if (children == null) return null;

        ArrayList<Tag> list = new ArrayList<Tag> ();
        for (Tag tag : children)
            if (name.equalsIgnoreCase (tag.name)) list.add (tag);
        if (list.size () == 0) return null;

        Tag[] tags = new Tag[list.size ()];
        return list.toArray (tags);
    }

    public boolean isEmptyTag ()
    {
        // A prefixed tag such as "x:br" never counts as empty, whereas the block and optional
        // checks ignore the prefix.
        return prefix == null && TagUtil.isEmptyTag (name);
    }

    public boolean isBlockTag ()
    {
        return  TagUtil.isBlockTag (name);
    }

    public boolean isOptionalTag ()
    {
        return TagUtil.isOptionalTag (name);
    }

    public boolean isTextNode ()
    {
        return TEXT_NODE_NAME.equalsIgnoreCase (name);
    }

    public boolean isHTMLComment ()
    {
        return HTML_COMMENT_NODE_NAME.equalsIgnoreCase (name);
    }

    public boolean isJSPComment ()
    {
        return JSP_COMMENT_NODE_NAME.equalsIgnoreCase (name);
    }

    public boolean isJSPDirective ()
    {
        return JSP_DIRECTIVE_NODE_NAME.equalsIgnoreCase (name);
    }

    public boolean isComment ()
    {
        return isHTMLComment () || isJSPComment ();
    }

    public void removeChild (Tag child)
    {
        if (children != null && children.size() > 0) children.remove (child);
    }

    public void clearChild ()
    {
        if (children != null) children.clear ();
    }

    @Override
    public String toString ()
    {
        StringBuffer    sb = new StringBuffer();
        if (!isRoot()) {
            sb.append("<").append(prefix == null ? name : prefix + ":" + name);

            if (attributes != null && attributes.size() > 0) {
                // Attributes print in HashMap iteration order, which need not match the order they
                // were set.
                for (String attrName : attributes.keySet()) {
                    sb.append(" ").append(attrName).append("=\"").append(attributes.get(attrName)).append("\"");
                }
            }

            // Childless tags self-close unless their end tag is optional, so a bare div prints
            // "<div/>" and a bare p prints "<p></p>".
            if (isEmptyTag() || (!hasChild() && !TagUtil.isOptionalTag(name))) {
                sb.append("/>");
                return sb.toString();
            } else {
                sb.append(">");
            }
        }

        if (hasChild()) {
            for (Tag tag : children) sb.append(tag);
        }

        if (!isRoot()) {
            sb.append("</").append(prefix == null ? name : prefix + ":" + name).append(">");
        }

        return sb.toString();
    }

    private boolean isRoot ()
    {
        // The comparison ignores case, so a tag named "#root" also prints only its children.
        return name.equalsIgnoreCase("#ROOT");
    }

    private boolean hasChild ()
    {
        return children != null && children.size() > 0;
    }
}
