/*
 * Accepts grid templates as plain XML; validateTemplate passes any content without parsing it.
 */
package org.telteria.jasmine2.web.controls.datagrid;

import org.telteria.jasmine2.template.impl.XMLTemplateParser;

public class DataGridTemplateParser extends XMLTemplateParser {
    @Override
    public boolean validateTemplate (String content) {
        // 不对 grid 模板做 xsd 校验
        return true;
    }
}
