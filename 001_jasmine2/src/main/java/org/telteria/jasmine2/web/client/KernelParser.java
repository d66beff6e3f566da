/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package org.telteria.jasmine2.web.client;

public class KernelParser {

}
