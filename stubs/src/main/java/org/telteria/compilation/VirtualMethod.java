/*
 * Stand-in for the maker's code generation library, written from this project's callers
 * (JasmineCreator2, CodeContext): a method of the generated class without parameters, built from
 * statements.
 */
package org.telteria.compilation;

import java.util.ArrayList;
import java.util.List;

public class VirtualMethod extends VirtualMember {
    private String returnType;
    private final List<String> statements = new ArrayList<String> ();

    public String getReturnType () {
        return returnType;
    }

    /**
     * null makes a void method.
     */
    public void setReturnType (String returnType) {
        this.returnType = returnType;
    }

    /**
     * A statement that doesn't end in ';', '{' or '}' gets a ';'.
     */
    public void addStatement (String statement) {
        String s = statement.trim ();
        if (!s.endsWith (";") && !s.endsWith ("{") && !s.endsWith ("}"))
            statement += ";";
        statements.add (statement);
    }

    public String toString () {
        StringBuilder buff = new StringBuilder (getModifierText ());
        buff.append (returnType == null ? "void" : returnType).append (' ').append (name).append (" () {\r\n");
        for (String statement : statements)
            buff.append ('\t').append (statement).append ("\r\n");
        buff.append ("}");
        return buff.toString ();
    }
}
