/*
 * Container rendered as a tr element with view state disabled; addCell appends each cell as a
 * child control, in order.
 */
package org.telteria.jasmine2.web.html;

import org.telteria.jasmine2.web.controls.WebContainer;

public class TableRow extends WebContainer {
    public TableRow () {
        super ();
        htmlTagName = "tr";
        viewStateEnabled = false;
    }

    /**
     * @param cell {@link TableCell} 要添加的单元格。
     */
    public void addCell (TableCell cell) {
        addControl (cell);
    }
}
