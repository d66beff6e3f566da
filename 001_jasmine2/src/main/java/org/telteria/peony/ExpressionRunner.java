/*
 * Stand-in for the maker's peony library, written from this project's callers (Page): evaluates
 * a dynamic attribute by calling the generated getter of that name on the page.
 */
package org.telteria.peony;

import java.lang.reflect.Method;

public class ExpressionRunner {
    private final Object target;

    public ExpressionRunner (Object target) {
        this.target = target;
    }

    public Object eval (String name) throws Exception {
        // getMethod finds only public no-argument methods, inherited ones included. A missing one
        // throws NoSuchMethodException.
        Method method = target.getClass ().getMethod (name);
        return method.invoke (target);
    }
}
