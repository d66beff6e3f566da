/*
 * Turns bound data items and context parameters into chart XML text.
 */
package org.telteria.jasmine2.web.controls.chart.format;

import java.util.List;

import org.telteria.jasmine2.web.controls.chart.ChartContext;

public interface IChartDataFormat {

    String format (List<?> items, ChartContext context);

}
