/*
 * Builds a paging bar out of nested div panels. The left panel shows the localised total-row and
 * page-size text. The right panel holds a list of page links, a page-number box, a hidden
 * page-size field and an optional Go button. Calls run in this order: postbackData reads the
 * posted page and size, onDataBind may set totalRows, createChildControls computes the page window
 * and builds the children, and onPrerender applies CSS classes and decides whether the page box is
 * visible. getPaggingInfos keeps the link list to max entries by collapsing far pages into "..."
 * entries.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.html.GenericHtmlControl;
import org.telteria.util.NameValueCollection;
import org.telteria.util.ResourceManager;

public class Pagging2 extends Panel implements IPostbackHandler {
    /**
     * One entry in the link list. pageNo is the target page, and -1 marks a non-clickable "..."
     * gap.
     */
    private static class PaggingInfo {
        String label;
        int pageNo;

        private PaggingInfo (String label, int pageNo) {
            this.label = label;
            this.pageNo = pageNo;
        }
    }

    /**
     * max caps how many entries the link list shows, and setMax never lets it go below 10.
     */
    private int totalRows, totalPages, pageSize = 10, pageNo = 1, max = 10;
    private boolean useDefaultCss = true, showGoto = false;
    private Panel left, right;
    private GenericHtmlControl ul;
    private TextBox pageNoBox;
    private Button button;
    /**
     * Name of a client-side function used instead of __jump when autoPostback is off.
     */
    private String handler;

    public Pagging2 () {
        // View state is off by default, so totalRows comes from binding on each request rather
        // than from saved state.
        viewStateEnabled = false;
        autoPostback = true;
    }

    public String getHandler () {
        return handler;
    }

    public void setHandler (String handler) {
        this.handler = handler;
    }

    public int getTotalRows () {
        return totalRows;
    }

    public void setTotalRows (int totalRows) {
        this.totalRows = totalRows;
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
        // Values below 1 become 1. For example, setPageNo(0) stores 1.
        this.pageNo = (pageNo < 1) ? 1 : pageNo;
    }

    public int getMax () {
        return max;
    }

    public void setMax (int max) {
        // Values below 10 are raised to 10.
        this.max = max < 10 ? 10 : max;
    }

    public boolean isUseDefaultCss () {
        return useDefaultCss;
    }

    public void setUseDefaultCss (boolean useDefaultCss) {
        this.useDefaultCss = useDefaultCss;
    }

    public boolean isShowGoto () {
        return showGoto;
    }

    public void setShowGoto (boolean showGoto) {
        this.showGoto = showGoto;
    }

    @Override
    public void init () {
        super.init ();
        // The __jump script is needed only in postback mode. Otherwise the custom handler is
        // expected to exist on the page.
        if (autoPostback) {
            page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/pagging.js");
        }

        if (useDefaultCss) {
            page.registerStyleFile (InternalJS.class, "org/telteria/jasmine2/resource/css/pagging.css");
        }

        if (viewStateEnabled) {
            stateManager.put ("totalRows", totalRows);
        }
    }

    @Override
    public void postbackData (NameValueCollection props) {
        // In handler mode the posted fields are ignored, and pageNo and pageSize keep the values
        // that were set.
        if (!autoPostback) return;
        String pageNoId   = id + ".pageNo";
        String pageSizeId = id + ".pageSize";
        String s_page_no = props.getValue (pageNoId);
        String s_page_size = props.getValue (pageSizeId);

        // An absent or unparsable field leaves the current value, because parseInt throws and the
        // exception is swallowed.
        try {
            this.pageNo = Integer.parseInt (s_page_no);
        } catch (Exception ex) {
            // ignore this
        }

        try {
            this.pageSize = Integer.parseInt (s_page_size);
        } catch (Exception ex) {
            // ignore this
        }

        if (viewStateEnabled) {
            stateManager.put ("totalRows", totalRows);
        }
    }

    @Override
    public void onDataBind (Object sender) throws EventException {
        String expression = getDynamicAttribute ("totalRows");
        if (expression != null) {
            try {
                Object value = page.eval (expression);
                if (value != null) {
                    // Casting through Number accepts any numeric result, for example a Long count.
                    // A failed evaluation or a non-numeric result aborts with an EventException.
                    totalRows = ((Number) value).intValue ();
                    if (viewStateEnabled) {
                        stateManager.put ("totalRows", totalRows);
                    }
                }
            } catch (Exception e) {
                throw new EventException (e);
            }
        }
    }

    @Override
    public void createChildControls () {
        ResourceManager res = ResourceManager.instance (
                "org.telteria.jasmine2.web.controls.Pagging",
                context.getRequest().getLocale());

        left = new Panel ();
        StringBuilder builder = new StringBuilder (res.getStringPattern ("pagging.total-rows",
                new Object [] {Integer.valueOf (totalRows)}));
        builder.append (" ").append (res.getStringPattern ("pagging.page-size", new Object [] {Integer.valueOf (pageSize)}));
        left.addControl (new Literal (builder));
        addControl (left);

        right = new Panel ();

        // This is the JavaScript function that every link and the Go button call.
        final String handler = autoPostback ? "__jump" : this.handler;

        ul = new GenericHtmlControl ("ul");
        List<PaggingInfo> labels = getPaggingInfos ();
        for (PaggingInfo info : labels) {
            builder = new StringBuilder ("<li><a href=\"javascript:");
            // The current page and the gaps get href void(null), so clicking them does nothing.
            // Only their class differs.
            if (info.pageNo == pageNo) {// current page, disable click event
                builder.append ("void(null);\" class=\"pagging-current\"");
            } else if (info.pageNo == -1) {// dot line, disable click event
                builder.append ("void(null);\" class=\"pagging-dot\"");
            } else {
                // For example, with id "p" and page 4 the href becomes javascript:__jump('p',
                // '4').
                builder.append (handler).append ("('").append (id).append ("', '").append (info.pageNo).append ("')\"");
            }
            builder.append (">").append (info.label).append ("</a></li>\r\n");
            ul.addControl (new Literal (builder.toString ()));
        }
        right.addControl (ul);
        addControl (right);

        // a clear panel
        Panel clear = new Panel ();
        clear.setAttribute ("class", "default-padding-clear");
        addControl (clear);

        String pageNoId   = id + ".pageNo";
        String pageSizeId = id + ".pageSize";
        // The id matches the name postbackData reads. The box's input type is decided later in
        // onPrerender.
        pageNoBox   = new TextBox ();
        pageNoBox.setId (pageNoId);
        pageNoBox.setText (String.valueOf (pageNo));
        right.addControl (pageNoBox);

        Hidden pageSizeBox = new Hidden ();
        pageSizeBox.setId (pageSizeId);
        pageSizeBox.setText (String.valueOf (pageSize));
        right.addControl (pageSizeBox);

        if (showGoto) {
            button = new Button ();
            button.setText (res.getString ("pagging.go"));
            // The button passes only the control id, not a page number.
            button.setAttribute ("onclick", handler + "('" + id + "')");
            right.addControl (button);
        }
    }

    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        if (useDefaultCss) {
            // This needs ul, left and right, which only createChildControls creates, so it must
            // have run before prerender.
            ul.setAttribute ("class", "default-pagging-class");
            left.setAttribute ("class", "default-pagging-left");
            right.setAttribute ("class", "default-pagging-right");
        }

        if (showGoto) {
            button.setVisible (true);
            pageNoBox.setAttribute ("type", "text");

            // The box width equals the number of digits in totalPages. For example, 120 pages
            // gives size and maxlength "3".
            String length = String.valueOf (String.valueOf (totalPages).length ());
            pageNoBox.setAttribute ("size", length);
            pageNoBox.setAttribute ("maxlength", length);
        } else {
            pageNoBox.setAttribute ("type", "hidden");
        }
    }

    @Override
    protected void loadViewState (Object savedState) throws IOException {
        stateManager.loadViewState (savedState);
        // Only totalRows is restored. If the key is missing, the current value is kept.
        Integer totalRowsState = (Integer) stateManager.get ("totalRows");
        if (totalRowsState != null) totalRows = totalRowsState;
    }

    private void calculateTotalPages () {
        // Same normalisation as the table version. For example, 0 rows at size 10 gives 1 page,
        // and pageNo 7 of 3 pages drops to 3.
        if (pageSize <= 0)  pageSize = 10;
        if (pageNo   <= 0)  pageNo   =  1;
        totalPages = totalRows / pageSize;
        if (totalRows % pageSize != 0)  totalPages ++;
        if (totalPages == 0)  totalPages ++;

        // pageNo is also capped at the last page.
        if (pageNo > totalPages) {
            pageNo = totalPages;
        }
    }

    /**
     * Builds the link list: all pages when there are at most max, otherwise page 1, a window, and
     * the last page. Example with max 10 and 50 pages: page 3 gives 1, 2..8, ..., 50. Page 47
     * gives 1, ..., 43..49, 50. Page 20 gives 1, ..., 17..22, ..., 50. Each of these lists has 10
     * entries.
     */
    private List<PaggingInfo> getPaggingInfos () {
        calculateTotalPages ();
        List<PaggingInfo> labels = new ArrayList<PaggingInfo> ();

        if (totalPages <= max) {
            for (int i = 1; i <= totalPages; i ++) {
                labels.add (new PaggingInfo (String.valueOf (i), i));
            }
        } else {
            labels.add (new PaggingInfo ("1", 1));
            if (pageNo <= max / 2) {
                int i;
                // After the loop i is max - 1, the first page not listed. The gap is added only
                // when pages remain between it and the last page.
                for (i = 2; i <= max - 2; i ++) {
                    labels.add (new PaggingInfo (String.valueOf (i), i));
                }

                if (i < totalPages - 1) {
                    labels.add (new PaggingInfo ("...", -1));
                }
            } else if (totalPages - pageNo <= max / 2) {
                // The tail window ends just before the last page. For example, 50 pages and max 10
                // gives start 43, covering 43..49.
                int start = totalPages - max + 3;

                if (start > 2) {
                    labels.add (new PaggingInfo ("...", -1));
                }
                if (start <= 2) start = 2;
                for (int i = start; i < totalPages; i ++) {
                    labels.add (new PaggingInfo (String.valueOf (i), i));
                }
            } else {
                labels.add (new PaggingInfo ("...", -1));
                // The middle window spans (max - 4) / 2 pages on each side, with end exclusive.
                // For example, page 20 and max 10 gives 17..22.
                int start = pageNo - (max - 4) / 2,
                    end   = pageNo + (max - 4) / 2;
                for (int i = start; i < end; i ++) {
                    labels.add (new PaggingInfo (String.valueOf (i), i));
                }
                labels.add (new PaggingInfo ("...", -1));
            }
            labels.add (new PaggingInfo (String.valueOf (totalPages), totalPages));
        }

        return labels;
    }
}
