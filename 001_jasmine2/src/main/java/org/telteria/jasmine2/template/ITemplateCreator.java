package org.telteria.jasmine2.template;

import org.telteria.jasmine2.parser.ParseException;
import org.telteria.jasmine2.parser.Tag;

/**
 * Writes generated code for a template node into the class held by context.
 */
public interface ITemplateCreator
{
    /**
     * 把模块内容创建到某个类下面
     *
     * @param context 代码结构信息，通过此得到父类和处理好的类
     * @param root 当前模块节点
     * @throws org.telteria.jasmine2.parser.ParseException 解析模块内容异常
     */
    public void create (
            Class templateType,
            CodeContext context,
            Tag root,
            String currentValue) throws ParseException;
}
