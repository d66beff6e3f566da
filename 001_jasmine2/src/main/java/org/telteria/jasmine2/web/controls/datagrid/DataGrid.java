/*
 * Renders a data source as an HTML table. Columns and the caption register themselves from their
 * own init; groups come through addGroup. onDataBind parses dataSource into a list, sorts it when
 * groups exist and installs a fresh DataContainer as page.container. It then builds the header and
 * body and restores the outer container. Ungrouped data gives one row per item. Grouped data is
 * folded into a tree of Group nodes, which is walked depth first with summary rows at each group's
 * top or bottom.
 */
package org.telteria.jasmine2.web.controls.datagrid;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.telteria.jasmine2.engine.IBindable;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.util.DataContainer;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.util.WebControlCollection;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.Literal;
import org.telteria.jasmine2.web.controls.Repeater;
import org.telteria.jasmine2.web.html.GenericHtmlControl;
import org.telteria.jasmine2.web.html.Table;
import org.telteria.jasmine2.web.html.TableCell;
import org.telteria.jasmine2.web.html.TableRow;
import org.telteria.peony.DataBinder;
import org.telteria.util.ICollection;
import org.telteria.util.StringUtil;

public class DataGrid extends Table {
    /**
     * Grouping levels, outermost first: the first entry forms the top-level groups and the last
     * holds the data rows.
     */
    List<GroupControl> groups = new ArrayList<GroupControl> ();
    /**
     * Header cells and row cells follow this order.
     */
    List<Column> columns = new ArrayList<Column> ();
    Caption caption;

    /**
     * One node of the tree built by buildGroups, keyed by its values along the path from the
     * outermost level.
     */
    private static class Group {
        String name;
        Object value;
        /**
         * Holds the group-by expression of its level, not a computed value; it only feeds the
         * summary row's CSS class.
         */
        Object summaryValue;
        /**
         * Summed through BigDecimal parsed from each number's string form, so 0.1 plus 0.2 gives
         * exactly 0.3.
         */
        BigDecimal total = new BigDecimal ("0");
        GroupSummary summary;
        Position position;
        /**
         * Counted for every item under the group whenever the summary is not Sum, None included.
         */
        int count;

        /**
         * Filled only on the innermost level.
         */
        List<Object> data = new ArrayList<Object> ();

        /**
         * Child groups, in order of first appearance in the list.
         */
        List<Group> subGroup = new ArrayList<Group> ();

        /**
         * Count yields the Integer count, Sum yields the total, and anything else yields an empty
         * string.
         */
        Object getSummaryValue () {
            if (summary == GroupSummary.Count) return count;
            else if (summary == GroupSummary.Sum) return total;
            else return "";
        }

        void sum (Number number) {
            total = total.add (new BigDecimal (number.toString ()));
        }
    }

    /**
     * When true, sortData leaves the list as given, so it must already be ordered by the group
     * keys.
     */
    private boolean dataSorted = false;
    private boolean showHeader = true;
    private boolean showFooter = true;

    /**
     * Parsed data source; sortData reorders it in place.
     */
    private List<?> list;

    @Override
    public void onDataBind (Object sender) throws EventException {
        // Without a data source nothing is rebuilt and existing children stay.
        if (dataSource == null) return;
        list = DataBinder.parseDataSource (dataSource);
        sortData ();

        DataContainer container = new DataContainer ();
        // The outer container becomes the new one's parent and is saved on the stack, so cells
        // bind to this grid's items and the enclosing container is handed back afterwards.
        if (page.container != null) {
            container.parent = page.container;
            page.stack.push (page.container);
        }
        page.container = container;
        createChildControls ();

        // restore the outer data container
        if (!page.stack.isEmpty ()) {
            page.container = page.stack.pop ();
        } else {
            page.container = null;
        }
    }

    public void createChildControls () {
        // Copying to a set first lets Column entries be removed from childControls without
        // changing the collection being iterated; the definitions stay in columns.
        Collection<IWebControl> coll = new HashSet<IWebControl> ();
        coll.addAll (childControls.values ());
        for (IWebControl c : coll) {
            if (c instanceof Column) childControls.remove (c.getId ());
        }
        coll.clear ();
        coll = null;
        createHeader ();
        if (groups.size () > 0) {
            List<Group> gs = buildGroups ();
            for (Group g : gs) {
                createGroupBody (g);
            }
        } else {
            for (int i = 0; i < list.size (); i++) {
                Object container = list.get (i);
                // Index and item are set before each row, so cell expressions evaluate against the
                // current item.
                page.container.dataIndex = i;
                page.container.dataItem = container;
                createDataRow (container);
            }
        }

        childControlCreated = true;
    }

    public void addGroup (GroupControl group) {
        groups.add (group);
    }

    public void addColumn (Column column) {
        columns.add (column);
    }

    public Caption getCaption () {
        return caption;
    }

    public void setCaption (Caption caption) {
        this.caption = caption;
    }

    public boolean isDataSorted () {
        return dataSorted;
    }

    public void setDataSorted (boolean dataSorted) {
        this.dataSorted = dataSorted;
    }

    public boolean isShowHeader () {
        return showHeader;
    }

    public void setShowHeader (boolean showHeader) {
        this.showHeader = showHeader;
    }

    public boolean isShowFooter () {
        return showFooter;
    }

    public void setShowFooter (boolean showFooter) {
        this.showFooter = showFooter;
    }

    @SuppressWarnings ("unchecked")
    private void sortData () {
        if (!dataSorted && groups.size () > 0) {
            GroupControl main = groups.get (groups.size () - 1);
            Comparator c = main.getComparator ();
            Collections.sort (list, c);
            if (groups.size () > 1) {
                for (int i = groups.size () - 2; i >= 0; i --) {
                    GroupControl group = groups.get (i);
                    Collections.sort (list, group.getComparator ());
                }
            }
        }
    }

    @SuppressWarnings ("unchecked")
    private void createHeader () {
        if (columns.size () > 0) {
            TableCell th;
            GenericHtmlControl thead = new GenericHtmlControl ("thead");
            TableRow tr = new TableRow ();
            tr.setAttribute ("class", id + "-grid-header");
            thead.addControl (tr);
            for (Column column : columns) {
                th = new TableCell (true);
                th.setId (id + "-" + column.getId () + "-column");
                Iterator i = column.getAttributeNames ();
                while (i.hasNext ()) {
                    String attrName = (String) i.next ();
                    String attrValue = column.getAttribute (attrName);
                    th.setAttribute (attrName, attrValue);
                }
                i = column.getDynamicAttributeNames ();
                while (i.hasNext ()) {
                    String attrName = (String) i.next ();
                    String attrValue = column.getDynamicAttribute (attrName);
                    th.setDynamicAttribute (attrName, attrValue);
                }
                th.setInnerText (column.getHeadText ());
                tr.addCell (th);
            }
            addControl (thead);
        }
    }

    /**
     * Depth first: a Top summary row, then sub-groups, then the group's own rows (present only at
     * the innermost level), then a Bottom summary row. A group with neither position gets no
     * summary row.
     */
    private void createGroupBody (Group g) {
        if (g.position == Position.Top) createGroupSummary (g);
        for (Group sg: g.subGroup) {
            createGroupBody (sg);
        }
        // Rows are numbered in the order they are rendered.
        for (Object o: g.data) {
            page.container.dataItem = o;
            createDataRow (o);
            page.container.dataIndex ++;
        }
        if (g.position == Position.Bottom) createGroupSummary (g);
    }

    /**
     * One full-width row whose cell spans all columns, with class set to the grid id plus the
     * group-by expression; grid g1 grouped by region gives g1-region. A title div shows the group
     * title, or else its value as text, and a summary div shows the count, the total or nothing.
     */
    private void createGroupSummary (Group group) {
        TableRow tr = new TableRow ();
        String classId = id + "-" + group.summaryValue;
        tr.setAttribute ("class", classId);
        TableCell td = new TableCell ();
        td.setAttribute ("colspan", String.valueOf (columns.size ()));
        GenericHtmlControl groupTitle = new GenericHtmlControl ("div");
        groupTitle.setAttribute ("class", "group-title");
        String title = group.name;
        if (StringUtil.isEmpty (title)) {
            title = StringConverter.contvertToString (group.value);
        }
        groupTitle.addControl (new Literal (title));
        td.addControl (groupTitle);
        GenericHtmlControl groupSummary = new GenericHtmlControl ("div");
        groupSummary.setAttribute ("class", "group-summary");
        groupSummary.addControl (new Literal (StringConverter.contvertToString (group.getSummaryValue ())));
        td.addControl (groupSummary);
        tr.addCell (td);
        addRow (tr);
    }

    @SuppressWarnings ("unchecked")
    private void createDataRow (Object container) {
        TableRow tr = new TableRow ();
        for (Column column : columns) {
            TableCell td = new TableCell ();
            Iterator i = column.getAttributeNames ();
            while (i.hasNext ()) {
                String name = (String) i.next ();
                td.setAttribute (name, column.getAttribute (name));
            }
            if (!StringUtil.isEmpty (column.getValueField ())) {
                Object value = DataBinder.eval (container, column.getValueField ());
                String text;
                if (!StringUtil.isEmpty (column.getFormat ())) {
                    text = StringConverter.format (value, column.getFormat ());
                } else text = value.toString ();
                td.setInnerText (text);
            } else if (column.getChildControls ().count () > 0) {
                ICollection col = column.getChildControls ();
                for (int i1 = 0; i1 < col.count (); i1++) {
                    try {
                        bindControl (td, (IWebControl) col.get (i1));
                    } catch (Throwable throwable) {
                        // Checked exceptions from binding are rethrown unchecked.
                        throw new RuntimeException (throwable);
                    }
                }
            } else td.setInnerText ("&nbsp;");
            tr.addCell (td);
        }
        addRow (tr);
    }

    /**
     * Each dynamic attribute other than datasource is evaluated against the current item and
     * written as a static attribute on the template control itself, so each row overwrites it. The
     * control is then materialised into parent: a Repeater is copied, bound and its generated
     * children moved in; another container is copied, with its children bound recursively into the
     * copy; an IBindable is bound and rendered into a Literal; anything else is copied.
     */
    private void bindControl (IWebContainer parent, IWebControl control) throws Throwable {
        Iterator iter = control.getDynamicAttributeNames ();
        while (iter.hasNext ()) {
            String attrName = (String) iter.next ();
            if (attrName.equalsIgnoreCase ("datasource")) continue;
            String expression = control.getDynamicAttribute (attrName);
            Object value = page.eval (expression);
            control.setAttribute (attrName, String.valueOf (value));
        }

        IWebControl copy = null;
        // Tested before IWebContainer, so a Repeater takes this branch whatever else it
        // implements.
        if (control instanceof Repeater) {
            Repeater repeater = (Repeater) ((Repeater) control).copy ();
            repeater.dataBind ();

            for (int w = 0; w < repeater.getChildControls ().count (); w++) {
                IWebControl c = (IWebControl) repeater.getChildControls ().get (w);
                parent.addControl (c);
            }
        } else if (control instanceof IWebContainer) {
            IWebContainer container = (IWebContainer) control;
            IWebContainer ret = (IWebContainer) container.copy ();

            WebControlCollection child = (WebControlCollection) container.getChildControls ();
            for (int i = 0; i < child.count (); i++) {
                bindControl (ret, child.getControl (i));
            }
            copy = ret;
        } else if (control instanceof IBindable) {
            // The row index keeps ids distinct across rows; id qty on row 2 becomes qty_2.
            control.setClientId (control.getId () + "_" + page.container.dataIndex);
            ((IBindable) control).dataBind ();
            StringWriter sw = new StringWriter ();
            control.render (new PrintWriter (sw));
            copy = new Literal (sw.getBuffer ());
        } else {
            copy = control.copy ();
            copy.setId (control.getId () + "_" + page.container.dataIndex);
        }

        if (copy != null) {
            parent.addControl (copy);
        }
    }

    /**
     * For each item, walks the levels outermost first and builds a dotted key from the group
     * values, such as East and then East.Rome. The parent is looked up under the key before the
     * dot is added. A key seen for the first time creates a group, attached to its parent or to
     * the top-level list. Every level adds the item to its summary: Sum adds the getTo value and
     * other summaries count. Only the innermost level keeps the item. Groups are found by key, so
     * items join their group even in unsorted data, and group order follows first appearance.
     */
    private List<Group> buildGroups () {
        List<Group> ret = new ArrayList<Group> ();
        Map<String, Group> gs = new HashMap<String, Group> ();
        GroupControl lastGroup = groups.get (groups.size () - 1);

        for (Object container : list) {
            StringBuilder sb = new StringBuilder ();
            for (GroupControl gc : groups) {
                Object o = DataBinder.eval (container, gc.getBy ());
                Group parent = null;
                if (sb.length () > 0) {
                    parent = gs.get (sb.toString ());
                    sb.append ('.');
                }
                sb.append (o);
                Group g = gs.get (sb.toString ());
                if (g == null) {
                    g = new Group ();
                    g.name = gc.getTitle ();
                    g.position = gc.getPosition ();
                    g.value = o;
                    g.summary = gc.getSummary ();
                    g.summaryValue = gc.getBy ();
                    gs.put (sb.toString (), g);
                    if (parent != null) parent.subGroup.add (g);
                    if (parent == null) ret.add (g);
                }

                if (gc.getSummary () == GroupSummary.Sum) {
                    g.sum ((Number) DataBinder.eval (container, gc.getTo ()));
                } else {
                    g.count ++;
                }

                if (gc == lastGroup) {
                    g.data.add (container);
                }
            }
        }

        return ret;
    }
}
