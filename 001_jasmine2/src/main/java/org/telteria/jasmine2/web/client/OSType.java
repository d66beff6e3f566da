/*
 * Operating-system families; OSParser picks a Windows release from the NT version number.
 */
package org.telteria.jasmine2.web.client;

public enum OSType {
    Windows, WindowsXP, WindowsVista, Windows7, Windows8, Android, IOS, Linux, OSX, Unknown
}
