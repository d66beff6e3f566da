package org.telteria.jasmine2.web.controls.datagrid;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;

import org.telteria.jasmine2.web.controls.WebControl;
import org.telteria.peony.DataBinder;

/**
 * Groups the rows of its DataGrid by the field "by", with a title row and a count or the sum of
 * the field "to"; it must be a direct child of a DataGrid and renders nothing itself.
 */
public class GroupControl extends WebControl {
    private String by;
    private String to;
    private String title;
    /**
     * Default to Top and None until set.
     */
    private Position position = Position.Top;
    private GroupSummary summary = GroupSummary.None;

    public String getBy () {
        return by;
    }

    public void setBy (String by) {
        this.by = by;
    }

    public String getTo () {
        return to;
    }

    public void setTo (String to) {
        this.to = to;
    }

    public String getTitle () {
        return title;
    }

    public void setTitle (String title) {
        this.title = title;
    }

    public Position getPosition () {
        return position;
    }

    public void setPosition (Position position) {
        this.position = position;
    }

    public GroupSummary getSummary () {
        return summary;
    }

    public void setSummary (GroupSummary summary) {
        this.summary = summary;
    }

    /**
     * Orders rows by the value of their "by" field; nulls come first.
     */
    @SuppressWarnings ("unchecked")
    public Comparator<Object> getComparator () {
        // Both rows are read through DataBinder.eval on each comparison. The field's values must
        // be Comparable with one another, or the cast or compareTo throws.
        return new Comparator<Object> () {
            public int compare (Object a, Object b) {
                Comparable x = (Comparable) DataBinder.eval (a, by), y = (Comparable) DataBinder.eval (b, by);
                // A null sorts before any value and two nulls are equal. For example, 3, null, 1
                // sorts to null, 1, 3.
                if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                return x.compareTo (y);
            }
        };
    }

    /**
     * Registers on the parent grid in init, in declaration order.
     */
    public void init () {
        // super.init runs first. The cast then fails with ClassCastException unless the parent is
        // a DataGrid.
        super.init ();
        ((DataGrid) parent).addGroup (this);
    }

    @Override
    public void render (PrintWriter writer) throws IOException {
    }
}
