/*
 * Renders a one-row paging bar as an HTML table. The left cell shows localised text with the total
 * rows, the current page out of the total pages, and the page size. The right cell holds first,
 * previous, next and last links, followed by two hidden inputs. The links call __jump from the
 * script that init registers. On postback, postbackData reads the hidden inputs back into pageNo
 * and pageSize. onDataBind can fill totalRows from a dynamic attribute. onPrerender normalises the
 * numbers and then builds the cells.
 */
package org.telteria.jasmine2.web.controls;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.html.Table;
import org.telteria.jasmine2.web.html.TableCell;
import org.telteria.jasmine2.web.html.TableRow;
import org.telteria.util.NameValueCollection;
import org.telteria.util.ResourceManager;

public class Pagging extends Table implements IPostbackHandler {
    /**
     * Defaults are page 1 and 10 rows per page. totalPages is not meant to be set by callers in
     * practice, because calculateTotalPages overwrites it during prerender.
     */
    private int totalRows, totalPages, pageSize = 10, pageNo = 1;
    /**
     * The two CSS class names start as null, so the inline styles are used until a class is set.
     */
    private String disableCss, disableStyle = "color:#CCCCCC; cursor: default",
            enableCss, enableStyle = "color:blue; cursor: pointer";
    /**
     * Localised message bundle, loaded in onPrerender and read by both cell builders. It is null
     * before prerender.
     */
    private ResourceManager res;

    public Pagging () {
        setAttribute ("cellpadding", "0");
        setAttribute ("cellspacing", "0");
        setAttribute ("width", "100%");
    }

    public int getTotalRows () {
        return totalRows;
    }

    public void setTotalRows (int totalRows) {
        this.totalRows = totalRows;
    }

    public int getTotalPages () {
        return totalPages;
    }

    public void setTotalPages (int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPageSize () {
        return pageSize;
    }

    public void setPageSize (int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo () {
        return pageNo;
    }

    public void setPageNo (int pageNo) {
        this.pageNo = pageNo;
    }

    public String getDisableCss () {
        return disableCss;
    }

    public void setDisableCss (String disableCss) {
        this.disableCss = disableCss;
    }

    public String getDisableStyle () {
        return disableStyle;
    }

    public void setDisableStyle (String disableStyle) {
        this.disableStyle = disableStyle;
    }

    public String getEnableCss () {
        return enableCss;
    }

    public void setEnableCss (String enableCss) {
        this.enableCss = enableCss;
    }

    public String getEnableStyle () {
        return enableStyle;
    }

    public void setEnableStyle (String enableStyle) {
        this.enableStyle = enableStyle;
    }

    @Override
    public void postbackData (NameValueCollection props) {
        // These names must match the hidden inputs written in buildRightCell, so the values can
        // round-trip through the form.
        String pageNoId   = id + ".pageNo",
                pageSizeId= id + ".pageSize";
        String s_page_no = props.getValue (pageNoId);
        String s_page_size = props.getValue (pageSizeId);

        // A missing or non-numeric value makes parseInt throw, and the catch keeps the previous
        // value. For example, a null field leaves pageNo at its default of 1.
        try {
            this.pageNo = Integer.parseInt (s_page_no);
        } catch (Exception ex) {
        }

        try {
            this.pageSize = Integer.parseInt (s_page_size);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDataBind (Object sender) throws EventException {
        // The totalRows dynamic attribute is evaluated as an expression on the page. A non-Integer
        // result fails the cast and is only printed, so totalRows stays unchanged.
        String expression = this.getDynamicAttribute ("totalRows");
        if (expression != null) {
            try {
                Object value = page.eval (expression);
                if (value != null)  totalRows = (Integer) value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        // The bundle follows the request locale, so the labels match the client's language.
        res = ResourceManager.instance ("org.telteria.jasmine2.web.controls.Pagging", context.getRequest().getLocale());
        TableRow row = new TableRow ();
        addRow (row);

        // Must run before the cells are built. Both builders read totalPages, and they rely on
        // pageNo already being clamped into 1..totalPages.
        calculateTotalPages ();
        row.addCell (buildLeftCell());
        row.addCell (buildRightCell ());
    }

    private TableCell buildLeftCell () {
        TableCell left = new TableCell ();
        left.setAttribute ("align", "left");
        left.setAttribute ("nowrap", "nowrap");

        StringBuffer sb = new StringBuffer ();
        sb.append (res.getStringPattern ("pagging.total-rows", new Object [] {Integer.valueOf (totalRows)}));
        sb.append (" ");
        // pageNo and totalPages are autoboxed. The pattern receives the current page first and the
        // total second.
        String current = res.getStringPattern ("pagging.page-no", new Object [] {pageNo, totalPages});
        sb.append (current).append (' ');
        sb.append (res.getStringPattern ("pagging.page-size", new Object [] {Integer.valueOf (pageSize)}));

        left.addControl (new Literal (sb));
        return left;
    }

    private TableCell buildRightCell () {
        TableCell right = new TableCell ();
        right.setAttribute ("align", "right");
        right.setAttribute ("nowrap", "nowrap");

        StringBuffer sb = new StringBuffer ();
        String first = res.getString ("pagging.first"),
                prev  = res.getString ("pagging.prev"),
                next  = res.getString ("pagging.next"),
                last  = res.getString ("pagging.last");
        // On the first page, "first" and "previous" are rendered as inert spans with the disabled
        // look and no onclick.
        if (pageNo == 1) {
            sb.append ("<span ");
            // A non-null disableCss wins even when it is empty. Otherwise the style is used only
            // if it is non-empty, and if neither applies the span gets no attribute.
            if (disableCss != null)
                sb.append ("class=\"").append (disableCss).append ("\"");
            else if (!StringConverter.isEmpty (disableStyle))
                sb.append ("style=\"").append (disableStyle).append ("\"");
            sb.append ('>').append (first).append ("</span> | \r\n");

            sb.append ("<span ");
            if (disableCss != null)
                sb.append ("class=\"").append (disableCss).append ("\"");
            else if (!StringConverter.isEmpty (disableStyle))
                sb.append ("style=\"").append (disableStyle).append ("\"");
            sb.append ('>').append (prev).append ("</span> | \r\n");
        } else {
            // The enabled look falls back from class, to style, to a bare pointer cursor. This way
            // a clickable span always shows a pointer.
            sb.append ("<span onclick=\"__jump('").append (id).append ("', 1)\" ");
            if (!StringConverter.isEmpty (enableCss))
                sb.append ("class=\"").append (enableCss).append ("\"");
            else if (!StringConverter.isEmpty (enableStyle))
                sb.append ("style=\"").append (enableStyle).append ("\"");
            else
                sb.append ("style=\"cursor:pointer\"");
            sb.append ('>').append (first).append ("</span> | \r\n");

            // Previous jumps to pageNo - 1. For example, on page 3 this emits __jump('id', 2).
            sb.append ("<span onclick=\"__jump('").append (id).append ("', ").append (pageNo - 1).append (")\" ");
            if (!StringConverter.isEmpty (enableCss))
                sb.append ("class=\"").append (enableCss).append ("\"");
            else if (!StringConverter.isEmpty (enableStyle))
                sb.append ("style=\"").append (enableStyle).append ("\"");
            else
                sb.append ("style=\"cursor:pointer\"");
            sb.append ('>').append (prev).append ("</span> | \r\n");
        }
        // On the last page, next and last are disabled. With only one page, all four links are
        // disabled.
        if (pageNo == totalPages) {
            sb.append ("<span ");
            if (disableCss != null)
                sb.append ("class=\"").append (disableCss).append ("\"");
            else if (!StringConverter.isEmpty (disableStyle))
                sb.append ("style=\"").append (disableStyle).append ("\"");
            sb.append ('>').append (next).append ("</span> | \r\n");

            sb.append ("<span ");
            if (disableCss != null)
                sb.append ("class=\"").append (disableCss).append ("\"");
            else if (!StringConverter.isEmpty (disableStyle))
                sb.append ("style=\"").append (disableStyle).append ("\"");
            sb.append ('>').append (last).append ("</span>\r\n");
        } else {
            sb.append ("<span onclick=\"__jump('").append (id).append ("', ").append (pageNo + 1).append (")\"");
            if (!StringConverter.isEmpty (enableCss))
                sb.append ("class=\"").append (enableCss).append ("\"");
            else if (!StringConverter.isEmpty (enableStyle))
                sb.append ("style=\"").append (enableStyle).append ("\"");
            else
                sb.append ("style=\"cursor:pointer\"");
            sb.append ('>').append (next).append ("</span> | \r\n");

            // Last jumps to totalPages. For example, 25 rows at size 10 gives __jump('id', 3).
            sb.append ("<span onclick=\"__jump('").append (id).append ("', ").append (totalPages).append (")\" ");
            if (!StringConverter.isEmpty (enableCss))
                sb.append ("class=\"").append (enableCss).append ("\"");
            else if (!StringConverter.isEmpty (enableStyle))
                sb.append ("style=\"").append (enableStyle).append ("\"");
            else
                sb.append ("style=\"cursor:pointer\"");
            sb.append ('>').append (last).append ("</span>\r\n");
        }

        String pageNoId   = id + ".pageNo",
               pageSizeId = id + ".pageSize";

        // The hidden fields carry the current page and size back on postback, where postbackData
        // parses them.
        sb.append ("<input type='hidden' id='").append (pageNoId)
          .append ("' name='").append (pageNoId)
          .append ("' value='").append (pageNo).append ("'/>\r\n");

        sb.append ("<input type='hidden' id='").append (pageSizeId)
          .append ("' name='").append (pageSizeId)
          .append ("' value='").append (pageSize).append ("'/>");

        right.addControl (new Literal (sb));
        return right;
    }

    /**
     * Normalises inputs and rounds up: 25 rows at size 10 gives 2 full pages plus 1, so 3 pages.
     * With 0 rows there is still 1 page. pageNo is capped at the last page.
     */
    private void calculateTotalPages () {
        // Non-positive values are reset before dividing. Without this, a pageSize of 0 would throw
        // a division by zero.
        if (pageSize <= 0)  pageSize = 10;
        if (pageNo   <= 0)  pageNo   =  1;
        totalPages = totalRows / pageSize;
        if (totalRows % pageSize != 0)  totalPages ++;
        if (totalPages == 0)  totalPages ++;
        if (pageNo > totalPages)  pageNo = totalPages;
    }

    @Override
    public void init() {
        super.init();
        // Loads the pagging.js script, which provides the __jump function the links call.
        page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/pagging.js");
    }
}
