/*
 * Layout engines a parser records in a RenderKernel next to the engine's version.
 */
package org.telteria.jasmine2.web.client;

public enum RenderkernelType {
    Presto, Trident, Gecko, AppleWebKit, Unknown
}
