/*
 * Declares a class with no fields or methods.
 */
package org.telteria.jasmine2.parser;

public class BaseNode {
}
