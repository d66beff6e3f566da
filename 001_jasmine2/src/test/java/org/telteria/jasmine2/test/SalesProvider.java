package org.telteria.jasmine2.test;

import java.util.List;

import org.telteria.jasmine2.web.controls.chart.ChartContext;
import org.telteria.jasmine2.web.controls.chart.ChartException;
import org.telteria.jasmine2.web.controls.chart.IChartDataProvider;

/**
 * The chart data of the chart page: the rows, with the amounts scaled by the "scale" parameter.
 */
public class SalesProvider implements IChartDataProvider {
    public List<?> getData (ChartContext ctx) throws ChartException {
        // A missing or non-numeric scale throws NumberFormatException. With scale=2 the amounts
        // become 20, 40 and 60.
        int scale = Integer.parseInt ((String) ctx.getParameter ("scale"));
        List<Row> rows = Row.list ();
        // Changes the rows in place. They are fresh on each call to Row.list.
        for (Row row : rows)
            row.setAmount (row.getAmount () * scale);
        return rows;
    }
}
