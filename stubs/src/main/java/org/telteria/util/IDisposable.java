/*
 * Stand-in for the maker's util library, written from this project's callers (IWebControl).
 */
package org.telteria.util;

public interface IDisposable {
    void dispose () throws Throwable;
}
