/*
 * Browser families set by the parsers; Unknown marks headers that match no pattern.
 */
package org.telteria.jasmine2.web.client;

public enum BrowserType {
    InternetExplorer, FireFox, Chrome, Safari, Opera, Unknown
}
