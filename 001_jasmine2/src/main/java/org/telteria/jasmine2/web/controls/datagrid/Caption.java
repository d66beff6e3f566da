/*
 * Grid caption rendered as a caption tag with view state off. init stores it as the parent
 * DataGrid's caption, so its parent must be a DataGrid.
 */
package org.telteria.jasmine2.web.controls.datagrid;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.controls.Literal;
import org.telteria.jasmine2.web.controls.WebContainer;
import org.telteria.peony.DataBinder;
import org.telteria.util.StringUtil;

public class Caption extends WebContainer {
    private Position position = Position.Top;
    private String text;

    public Caption () {
        htmlTagName = "caption";
        viewStateEnabled = false;
    }

    public void init () {
        super.init ();
        ((DataGrid) parent).caption = this;
    }

    public Position getPosition () {
        return position;
    }

    public void setPosition (Position position) {
        this.position = position;
    }

    @Override
    public void onDataBind (Object sender) throws EventException {
        WebContainer p = (WebContainer) parent;
        if (p == null || p.getDataSource () == null || StringUtil.isEmpty (valueField)) return;
        if (childControls.count () != 0) return;
        Object value = DataBinder.eval (p.getDataSource (), valueField);
        if (value != null) text = value.toString ();
        createChildControls (true);
    }

    private void createChildControls (boolean onDataBind) {
        if (!onDataBind) super.createChildControls ();
        else {
            childControls.clear ();
            addControl (new Literal (text));
        }
        childControlCreated = true;
    }
}
