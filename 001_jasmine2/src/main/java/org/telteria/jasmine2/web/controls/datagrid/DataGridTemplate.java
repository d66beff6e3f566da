/*
 * Template marker for data grids; the annotation routes its text to DataGridTemplateParser.
 */
package org.telteria.jasmine2.web.controls.datagrid;

import org.telteria.jasmine2.annotation.TemplateParser;
import org.telteria.jasmine2.template.impl.BaseTemplate;

@TemplateParser(DataGridTemplateParser.class)
public class DataGridTemplate extends BaseTemplate {
}
