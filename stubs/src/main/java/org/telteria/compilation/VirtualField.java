/*
 * Stand-in for the maker's code generation library, written from this project's callers
 * (JasmineCreator2): a field of the generated class.
 */
package org.telteria.compilation;

public class VirtualField extends VirtualMember {
    private String type;

    public String getType () {
        return type;
    }

    public void setType (String type) {
        this.type = type;
    }

    public String toString () {
        return getModifierText () + type + " " + name + ";";
    }
}
