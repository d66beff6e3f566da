package org.telteria.jasmine2.web.controls.chart;

import java.util.List;

/**
 * Implementations are named by class in the DataProvider attribute and must implement this
 * interface.
 */
public interface IChartDataProvider {
    /**
     * 获取图表驱动数据
     * @param ctx 图表上下文参数
     * @return 图表数据
     * @throws ChartException
     */
    List<?> getData (ChartContext ctx) throws ChartException;
}
