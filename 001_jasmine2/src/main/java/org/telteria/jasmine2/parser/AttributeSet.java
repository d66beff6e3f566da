/*
 * Holds an ArrayList and a HashMap created empty; getAttribute returns null for every name and
 * setAttribute changes nothing.
 */
package org.telteria.jasmine2.parser;

import java.util.ArrayList;
import java.util.HashMap;

public class AttributeSet {
    protected ArrayList   list ;
    protected HashMap     map  ;

    public AttributeSet () {
        list = new ArrayList ();
        map = new HashMap ();
    }

    public Attribute getAttribute (String name) {
        return null;
    }

    public void setAttribute (Attribute attr) {
        
    }
}
