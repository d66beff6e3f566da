package org.telteria.jasmine2.engine;

/**
 * This interface indicates that a compontent is a container which can be used
 * to hold data temporarily. the similar container is <code>ViewState</code>,
 * but it isn't secure(and can't under this interface).
 */
public interface IDataContainer {
}
