/*
 * Stand-in for the maker's code generation library, written from this project's callers
 * (JasmineCreator2, CodeContext): the name and access modifier shared by the generated class, its
 * fields and its methods.
 */
package org.telteria.compilation;

public abstract class VirtualMember {
    // modifier 0 is public, 1 package, 2 protected and 3 private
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
