/*
 * Models a named style set as a tree node holding attributes and child sets. Attributes and
 * children are each stored twice: once under their original name and once under the upper-cased
 * name. getChild and getAttribute read the upper-case copies, so their lookups ignore case.
 * getChildren, getChildNames and getAttributes return the original-name copies.
 */
package org.telteria.jasmine2.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class CSS {
    protected String name;
    protected CSS parent;
    protected Properties attributes = new Properties ();
    protected Properties attributesIgnoreCase = new Properties ();
    protected HashMap<String, CSS> children = new HashMap<String, CSS> ();
    protected HashMap<String, CSS> childrenIgnoreCase = new HashMap<String, CSS> ();

    public CSS (String name) {
        this.name = name;
    }

    public void addChild (CSS css) {
        children.put (css.name, css);
        // Two children whose names differ only in case both stay in children, but only the later
        // one is kept in childrenIgnoreCase.
        childrenIgnoreCase.put (css.name.toUpperCase (), css);
    }

    /**
     * 获取指定的下级样式集
     * @param  name 样式集名称，支持连表查询，比如 "A.B.C",意义是从此类中
     * 查找 <code>A</code> 下的 <code>B</code> 下的 <code>C</code> 样式集
     * @return      指定的样式集或 <code>null</code>
     */
    public CSS getChild (String name) {
        // The whole name is tried first, so a child literally named "A.B" wins over the path A
        // then B.
        CSS css = childrenIgnoreCase.get (name.toUpperCase ());
        if (css != null) return css;

        // indexOf > 0 means a name starting with a dot is not treated as a path; "a.b" splits into
        // ["a","b"], and b is looked up under a.
        if (name.indexOf (".") > 0) {
            CSS current = this;
            String[] names = name.split ("\\.");
            for (int i = 0; i < names.length; i ++) {
                String key = names[i];
                CSS next = current.childrenIgnoreCase.get (key.toUpperCase ());
                if (next == null) return null;
                if (i == names.length - 1) return next;
                current = next;
            }
        }
        return null;
    }

    public CSS[] getChildren () {
        ArrayList<CSS> list = new ArrayList<CSS> (children.size ());
        // The array follows HashMap order, not the order children were added.
        list.addAll (children.values ());
        CSS[] child = new CSS[list.size ()];
        return list.toArray (child);
    }

    public String[] getChildNames () {
        ArrayList<String> list = new ArrayList<String> (children.size ());
        list.addAll (children.keySet ());
        String[] names = new String[list.size ()];
        return list.toArray (names);
    }

    public void setAttribute (String name, String value) {
        // Properties rejects a null value with a NullPointerException, so value must not be null.
        attributes.setProperty (name, value);
        attributesIgnoreCase.setProperty (name.toUpperCase (), value);
    }

    /**
     * 从当前的样式集中获取指定的值，等同于 <code>getAttributes ().getProperty (name);</code>
     * @param  name 属性名
     * @return 属性值，大小写不敏感
     */
    public String getAttribute (String name) {
        return attributesIgnoreCase.getProperty (name.toUpperCase ());
    }

    /**
     * This is the live original-case map; entries changed through it are not seen by getAttribute.
     */
    public Properties getAttributes () {return attributes;}
}
