/*
 * Mutable holder for state shared while code is generated: the superclass, the class and
 * initComponents method being built, page and file info, and the creator. ITemplateCreator.create
 * receives it to reach these. The setters perform no checks, and each field stays null until set.
 */
package org.telteria.jasmine2.template;

import org.telteria.compilation.VirtualClass;
import org.telteria.compilation.VirtualMethod;
import org.telteria.jasmine2.javac.JasmineCreator2;
import org.telteria.jasmine2.javac.JasmineFileInfo;
import org.telteria.jasmine2.javac.JasminePageInfo;

public class CodeContext
{
    /**
     * Holds a loaded Class, unlike current and initComponents, which are VirtualClass and
     * VirtualMethod objects from the compilation library.
     */
    private Class<?>    superClass;
    private VirtualClass    current;
    private VirtualMethod    initComponents;

    private JasminePageInfo    pageInfo;

    private JasmineFileInfo    fileInfo;

    private JasmineCreator2    creator;

    public Class<?> getSuperClass ()
    {
        return superClass;
    }

    public void setSuperClass (Class<?> superClass)
    {
        this.superClass = superClass;
    }

    public VirtualClass getCurrent ()
    {
        return current;
    }

    public void setCurrent (VirtualClass current)
    {
        this.current = current;
    }

    public VirtualMethod getInitComponents ()
    {
        return initComponents;
    }

    public void setInitComponents (VirtualMethod initComponents)
    {
        this.initComponents = initComponents;
    }

    public JasminePageInfo getPageInfo ()
    {
        return pageInfo;
    }

    public void setPageInfo (JasminePageInfo pageInfo)
    {
        this.pageInfo = pageInfo;
    }

    public JasmineFileInfo getFileInfo ()
    {
        return fileInfo;
    }

    public void setFileInfo (JasmineFileInfo fileInfo)
    {
        this.fileInfo = fileInfo;
    }

    public JasmineCreator2 getCreator ()
    {
        return creator;
    }

    public void setCreator (JasmineCreator2 creator)
    {
        this.creator = creator;
    }
}
