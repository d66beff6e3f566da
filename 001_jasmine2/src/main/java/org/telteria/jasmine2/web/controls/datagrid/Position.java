/*
 * Where a group's summary row goes. parse matches names case-insensitively and throws on anything
 * else, null included.
 */
package org.telteria.jasmine2.web.controls.datagrid;

public enum Position {
    Top, Bottom;
    public static Position parse (String text) {
        if (Top.toString ().equalsIgnoreCase (text)) {
            return Top;
        } else if (Bottom.toString ().equalsIgnoreCase (text)) {
            return Bottom;
        } else throw new IllegalArgumentException ("Unknown Position: " + text);
    }
}
