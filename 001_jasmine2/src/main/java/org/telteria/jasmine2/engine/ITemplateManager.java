/*
 * Declares an empty interface with no members to implement.
 */
package org.telteria.jasmine2.engine;

public interface ITemplateManager {
}
