/*
 * Static helpers that convert between objects and strings. They cover null-tolerant toString,
 * parsing text into a requested type, loose equality by string form, a time-based id and pattern
 * formatting. The helpers share no state; contains builds on equals, and format relies on isEmpty.
 */
package org.telteria.jasmine2.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class StringConverter {

    /**
     * Null becomes "", a String is returned unchanged, and anything else goes through toString.
     */
    public static String contvertToString (Object value) {
        if (value == null) {
            return "";
        } else {
            if (value.getClass () == String.class) {
                return (String) value;
            } else {
                return value.toString ();
            }
        }
    }

    /**
     * With allowNull set, null is kept rather than turned into "".
     */
    public static String asString (Object value, boolean allowNull) {
        if (value == null && allowNull) {
            return null;
        } else {
            return contvertToString (value);
        }
    }

    public static Object convertFromString (Class type, String expression) {
        // Null stays null for every target type, including primitive ones, so callers that unbox
        // the result must handle it.
        if (expression == null) return null;

        // The text is trimmed before dispatch, so " 42 " parses as 42 and String targets also
        // receive the trimmed text.
        expression = expression.trim ();

        // An Object target gets the text unchanged, with no attempt to guess a type.
        if (type == String.class || type == Object.class) {
            return expression;
        } else if (type == Integer.class || type == int.class) {
            return Integer.parseInt (expression.trim ());
        } else if (type == Double.class || type == double.class) {
            return Double.parseDouble (expression.trim ());
        } else if (type == Long.class || type == long.class) {
            return Long.parseLong (expression.trim ());
        } else if (type == Short.class || type == short.class) {
            // Malformed or out-of-range text throws NumberFormatException, here and for the other
            // numeric parsers.
            return Short.parseShort (expression);
        } else if (type == Character.class || type == char.class) {
            // The first character; an empty string throws.
            return expression.charAt (0);
        } else if (type == Byte.class || type == byte.class) {
            return Byte.parseByte (expression);
        } else if (type == Boolean.class || type == boolean.class) {
            // Only "true", in any case, gives true; any other text gives false without an error.
            return Boolean.valueOf (expression);
        } else if (java.util.Date.class.isAssignableFrom (type)) {
            try {
                // Text with date and time matches the first pattern; date-only text fails it for
                // lack of a time and falls back to the second. A plain java.util.Date is returned
                // even when type is a subclass, and the default time zone applies.
                return new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse (expression);
            } catch (Exception ex) {
                try {
                    return new SimpleDateFormat ("yyyy-MM-dd").parse (expression);
                } catch (Exception e) {
                    throw new ClassCastException ("can't cast '" + expression + "' to java.util.Date");
                }
            }
        } else if (type == BigDecimal.class) {
            return new BigDecimal (expression);
        } else if (type == BigInteger.class) {
            return new BigInteger (expression);
        } else
            throw new ClassCastException ("can't cast '" + expression + "' to " + type.getName ());
    }

    public static boolean stringEquals (Object value1, Object value2) {
        return stringEquals (value1, value2, false);
    }

    public static boolean stringEquals (Object value1, Object value2, boolean ignoreCase) {
        // Unlike equals below, two nulls compare unequal here.
        if (value1 == null || value2 == null) {
            return false;
        } else {
            if (ignoreCase) {
                return value1.toString ().equalsIgnoreCase (value2.toString ());
            } else {
                return value1.toString ().equals (value2.toString ());
            }
        }
    }

    public static boolean isEmpty (String string) {
        return string == null || string.trim ().length () == 0;
    }

    public static boolean equals (Object value1, Object value2) {
        // The same reference, including both null, counts as equal.
        if (value1 == value2) return true;
        if (value1 == null || value2 == null) return false;

        // Objects of different classes are compared by text, so Integer 5, Long 5 and "5" are all
        // equal.
        if (value1.getClass () == value2.getClass ()) {
            return value1.equals (value2);
        } else {
            String s1 = value1.toString ();
            String s2 = value2.toString ();
            return s1.equals (s2);
        }
    }

    public static boolean contains (Collection collection, Object value) {
        // The collection's own contains runs first; a linear scan with the looser equals follows,
        // so a list of Integer 1 and 2 contains "2".
        if (collection.contains (value)) return true;

        Iterator i = collection.iterator ();
        while (i.hasNext ()) {
            Object item = i.next ();
            if (equals (value, item)) return true;
        }
        return false;
    }

    /**
     * generate a pseudo-random id from the current time.
     * @return the id as a string
     */
    public static String generateUUID () {
        long timestamp = System.currentTimeMillis ();
        // Math.random() is in [0,1) and scales the timestamp before the XOR; if it returned 0, the
        // product would be 0 and the id would equal the timestamp.
        long uiid = timestamp ^ (long) (timestamp * Math.random ());
        return String.valueOf (uiid);
    }

    /**
     * format the input object with the format string
     * @param   value   the object
     * @param   format  the format string
     * @return  a formatted string
     */
    public static String format (Object value, String format) {
        if (value == null) return "";

        // A blank format falls back to toString.
        if (isEmpty (format)) {
            return value.toString ();
        }

        if (value instanceof java.util.Date) {
            SimpleDateFormat sdf = new SimpleDateFormat (format);
            return sdf.format ((java.util.Date) value);
        }
        if (value instanceof Number) {
            // With pattern "#,##0.00", the value 1234.5 gives "1,234.50" in an English locale.
            DecimalFormat df = new DecimalFormat (format);
            return df.format (value);
        }

        // Other values go to String.format, so the format needs a specifier: "[%s]" with "a" gives
        // "[a]".
        return String.format (format, value);
    }
}
