/*
 * Processor or device families that OSParser assigns to an operating system.
 */
package org.telteria.jasmine2.web.client;

public enum Architecture {
    X86, X86_64, Android, IPhone, IPad, Unknown
}
