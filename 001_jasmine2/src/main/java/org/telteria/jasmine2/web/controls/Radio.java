package org.telteria.jasmine2.web.controls;

/**
 * A check box control that sets its type field to radio.
 */
public class Radio extends CheckBox {
    public Radio () {
        type = "radio";
    }
}
