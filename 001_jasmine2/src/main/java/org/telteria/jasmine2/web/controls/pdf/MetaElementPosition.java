/*
 * Names the page areas a running element can occupy, in the hyphenated lower-case form that CSS
 * paged media uses for margin boxes. The same text serves as the CSS class name, while getId gives
 * the underscore form.
 */
package org.telteria.jasmine2.web.controls.pdf;

public enum MetaElementPosition {
    Top_Left_Corner,
    Top_Left,
    Top_Center,
    Top_Right,
    Top_Right_Corner,

    Left_Top,
    Right_Top,
    Left_Center,
    Right_Center,
    Left_Bottom,
    Right_Bottom,

    Bottom_Left_Corner,
    Bottom_Left,
    Bottom_Center,
    Bottom_Right,
    Bottom_Right_Corner;

    /**
     * Matches text against the hyphenated names, ignoring case, so "Top_Left", "top-left" and
     * "TOP-LEFT" all return Top_Left. Unknown text returns null, and null text throws at indexOf.
     */
    public static MetaElementPosition parse (String text) {
        if (text.indexOf ('_') != -1) {
            text = text.replace ('_', '-');
        }
        for (MetaElementPosition mep : values ()) {
            if (mep.toString ().equalsIgnoreCase (text)) {
                return mep;
            }
        }
        return null;
    }

    @Override
    public String toString () {
        // For example, Top_Left_Corner gives "top-left-corner", and getId turns it back into
        // "top_left_corner".
        return super.toString ().replace (SYMBOL, '-').toLowerCase ();
    }

    public String getClassName () {
        return toString ();
    }

    public String getId () {
        return toString ().replace ('-', SYMBOL);
    }

    private static final char SYMBOL = '_';
}
