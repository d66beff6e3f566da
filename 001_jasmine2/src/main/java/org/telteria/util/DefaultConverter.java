/*
 * Stand-in for the maker's util library, written from this project's callers (AjaxServlet,
 * @AjaxMethod, @AjaxParameter); it sits in this module because it hands on to
 * org.telteria.jasmine2.util.StringConverter.
 */
package org.telteria.util;

import org.telteria.jasmine2.util.StringConverter;

public class DefaultConverter implements IConverter {
    public DefaultConverter () {
    }

    @SuppressWarnings ("unchecked")
    public Object cast (Class type, String text) {
        // An unknown enum name throws IllegalArgumentException. Only enums and floats are trimmed
        // here; other types reach StringConverter with their text as given.
        if (type.isEnum ())
            return Enum.valueOf (type, text.trim ());
        if (type == Float.class || type == float.class)
            return Float.parseFloat (text.trim ());
        return StringConverter.convertFromString (type, text);
    }
}
