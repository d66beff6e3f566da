/*
 * Shared view of sections and attributes, so select can return both by name.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

public interface ISettingItem {
	String getName ();
}
