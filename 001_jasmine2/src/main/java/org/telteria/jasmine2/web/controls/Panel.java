/*
 * A container control whose HTML tag is div.
 */
package org.telteria.jasmine2.web.controls;

public class Panel extends WebContainer {
    public Panel () {
        htmlTagName = "div";
    }
}
