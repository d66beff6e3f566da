/*
 * Resolves dotted property paths against object graphs and adapts the result to an Iterator for
 * data binding. parseDataSource with a member first resolves the path through getValue, then
 * adapts the value it finds. getValue walks the segments from left to right, and each step
 * replaces the current object with the one it reaches.
 */
package org.telteria.jasmine2.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.telteria.util.ICollection;

public class DataBinder {
    /**
     * Empty argument array passed to every getter invocation.
     */
    private static final Object[]   args    = new Object[0];
    /**
     * Matches one or more ASCII digits with no sign, so "[-1]" is treated as a map key, not an
     * index.
     */
    private static final Pattern    pattern = Pattern.compile ("^[\\d]+$");

    private static boolean isNumber (String string) {
        return pattern.matcher (string).matches ();
    }

    public static Iterator parseDataSource (Object dataSource, String dataMember) {
        if (dataMember != null) {
            Object obj = getValue (dataSource, dataMember);
            return parseDataSource (obj);
        } else
            return parseDataSource (dataSource);
    }

    public static Iterator parseDataSource (Object dataSource) {
        // The caller's iterator is returned as is, so iterating it consumes the caller's iterator.
        if (dataSource instanceof Iterator)
            return (Iterator) dataSource;
        if (dataSource instanceof Collection)
            return ((Collection) dataSource).iterator ();
        else if (dataSource instanceof ICollection) {
            // Copies elements 0 to count()-1 into a snapshot list. Any unsupported type, including
            // null, yields null.
            List list = new ArrayList ();
            ICollection c = (ICollection) dataSource;
            for (int i = 0; i <c.count (); i ++) {
                list.add (c.get (i));
            }
            return list.iterator ();
        } else if (dataSource instanceof Object[])
            return Arrays.asList ((Object[]) dataSource).iterator ();
        else
            return null;
    }

    public static Object getValue (Object container, String expression) {
        // Brackets must form their own segment: "orders.[0].total" calls getOrders(), then get(0),
        // then getTotal(). "orders[0]" is read as a plain name. An empty segment, as in "a..b",
        // throws on charAt(0).
        String[] parts = expression.split ("\\.");
        Object current = container;
        for (int i = 0; i < parts.length; i ++) {
            String propName = parts[i];
            if (propName.charAt (0) == '[') {
                // Drops the first and last characters without checking that the last is ']'.
                propName = propName.substring (1, propName.length () - 1);
                if (!isNumber (propName)) {
                    if (propName.charAt (0) == '\'' || propName.charAt (0) == '"') {
                        // Either quote style is stripped, e.g. "['name']" and "[\"name\"]" both
                        // give the key name.
                        propName = propName.substring (1, propName.length () - 1);
                    }
                    if (current instanceof Map) {
                        current = ((Map) current).get (propName);
                    } else {
                        throw new IllegalArgumentException ("Unknown expression " + parts[i]);
                    }
                } else {
                    // An index past the end throws from List.get or the array access, and a digit
                    // string too long for an int throws NumberFormatException.
                    int index = Integer.parseInt (propName);
                    if (current instanceof List)
                        current = ((List) current).get (index);
                    else if (current instanceof Object[])
                        current = ((Object[]) current)[index];
                    else
                        throw new IllegalArgumentException ("Unknown expression " + parts[i]);
                }
            } else if (current instanceof Map) {
                // A missing key yields null. A following plain segment then fails in the bean
                // branch on current.getClass(), and that failure is wrapped.
                current = ((Map) current).get (propName);
            } else {
                try {
                    // This PropertyDescriptor constructor requires both a getter and a setter, so
                    // a read-only property throws IntrospectionException, which is wrapped below.
                    PropertyDescriptor pd = new PropertyDescriptor (propName, current.getClass ());
                    Method method = pd.getReadMethod ();
                    current = method.invoke (current, args);
                } catch (Exception ex) {
                    throw new RuntimeException (ex);
                }
            }
        }
        return current;
    }
}
