/*
 * Stand-in for the maker's code generation library, written from this project's callers
 * (JasmineCreator2, CodeContext): a class whose source is written by toString.
 */
package org.telteria.compilation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VirtualClass extends VirtualMember {
    private String packageName;
    private String superClassName;
    private final Set<String> imports = new LinkedHashSet<String> ();
    private final List<VirtualField> fields = new ArrayList<VirtualField> ();
    private final List<VirtualMethod> methods = new ArrayList<VirtualMethod> ();
    private final List<String> codeSnips = new ArrayList<String> ();

    public void setPackageName (String packageName) {
        this.packageName = packageName;
    }

    public void setSuperClassName (String superClassName) {
        this.superClassName = superClassName;
    }

    public void addImport (String name) {
        imports.add (name);
    }

    public void addField (VirtualField field) {
        fields.add (field);
    }

    public void addMethod (VirtualMethod method) {
        methods.add (method);
    }

    /**
     * Code written into the class body as it is.
     */
    public void addCodeSnip (String code) {
        codeSnips.add (code);
    }

    public String toString () {
        StringBuilder buff = new StringBuilder ();
        if (packageName != null && packageName.length () > 0)
            buff.append ("package ").append (packageName).append (";\r\n\r\n");
        for (String name : imports)
            buff.append ("import ").append (name).append (";\r\n");

        buff.append ("\r\n").append (getModifierText ()).append ("class ").append (name);
        if (superClassName != null)
            buff.append (" extends ").append (superClassName);
        buff.append (" {\r\n");

        for (VirtualField field : fields)
            buff.append ('\t').append (field).append ("\r\n");
        for (String code : codeSnips)
            buff.append (code).append ("\r\n");
        for (VirtualMethod method : methods)
            buff.append (method).append ("\r\n\r\n");

        buff.append ("}\r\n");
        return buff.toString ();
    }
}
