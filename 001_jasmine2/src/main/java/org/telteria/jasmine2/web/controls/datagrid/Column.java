/*
 * Column definition for a DataGrid, carrying a format and head text. init adds it to the parent
 * grid's columns, and the grid then reads its attributes, valueField, format and child controls
 * for each row.
 */
package org.telteria.jasmine2.web.controls.datagrid;

import org.telteria.jasmine2.web.controls.WebContainer;

public class Column extends WebContainer {
    private String format;
    private String headText;

    public String getFormat () {
        return format;
    }

    public void setFormat (String format) {
        this.format = format;
    }

    public String getHeadText () {
        return headText;
    }

    public void setHeadText (String headText) {
        this.headText = headText;
    }

    public void init () {
        super.init ();
        ((DataGrid) parent).columns.add (this);
    }
}
