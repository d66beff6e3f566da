package org.telteria.jasmine2.template;

/**
 * Control that accepts a template and builds its content from it.
 */
public interface ITemplateControl
{
    /**
     * 设置控件所用的模版
     *
     * @param template 模版
     */
    public void setTemplate (ITemplate template);
    /**
     * 应用该模版
     */
    public void applyTemplate ();
}
