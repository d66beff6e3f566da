/*
 * Stand-in for the maker's util library, written from this project's callers (AjaxServlet,
 * @AjaxMethod, @AjaxParameter): turns request text into a parameter's type.
 */
package org.telteria.util;

public interface IConverter {
    Object cast (Class type, String text);
}
