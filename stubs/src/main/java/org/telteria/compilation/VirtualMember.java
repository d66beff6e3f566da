/*
 * Stand-in for the maker's code generation library, written from this project's callers
 * (JasmineCreator2, CodeContext): the name and access modifier shared by the generated class, its
 * fields and its methods.
 */
package org.telteria.compilation;

public abstract class VirtualMember {
    public static final int PUBLIC = 0;
    public static final int PACKAGE = 1;
    public static final int PROTECTED = 2;
    public static final int PRIVATE = 3;

    private static final String[] MODIFIERS = {"public ", "", "protected ", "private "};

    protected int modifier;
    protected String name;

    public int getModifier () {
        return modifier;
    }

    public void setModifier (int modifier) {
        this.modifier = modifier;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    protected String getModifierText () {
        return MODIFIERS [modifier];
    }
}
