/*
 * Kinds of total a grid group shows in its summary row.
 */
package org.telteria.jasmine2.web.controls.datagrid;

import org.telteria.util.StringUtil;

public enum GroupSummary {
    None, Sum, Count;
    /**
     * Blank text gives None; otherwise names match case-insensitively, so "sum" gives Sum, and
     * unknown names throw.
     */
    public static GroupSummary parse (String text) {
        if (StringUtil.isEmpty (text)) {
            return None;
        } else {
            for (GroupSummary gs: values ()) {
                if (gs.toString ().equalsIgnoreCase (text))
                    return gs;
            }

            throw new IllegalArgumentException ("Unknown summary: " + text);
        }
    }
}
