/*
 * Names the four chart kinds: pie, column, line and area.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

public enum ChartType {
	Pie,
	Column,
	Line,
	Area
}
