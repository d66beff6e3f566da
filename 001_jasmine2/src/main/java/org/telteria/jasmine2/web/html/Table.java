/*
 * Container that renders as a table element with view state off; addRow just appends each row as a
 * child control.
 */
package org.telteria.jasmine2.web.html;

import org.telteria.jasmine2.web.controls.WebContainer;

public class Table extends WebContainer {
    public Table () {
        super ();
        htmlTagName = "table";
        viewStateEnabled = false;
    }

    /**
     * @param row {@link TableRow} 要添加的行。
     */
    public void addRow (TableRow row) {
        addControl (row);
    }
}
