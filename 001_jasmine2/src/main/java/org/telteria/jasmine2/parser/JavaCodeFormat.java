/*
 * Escapes text with TextFormat.cStyleEscape for use inside a Java string literal.
 */
package org.telteria.jasmine2.parser;

import org.telteria.text.TextFormat;

public class JavaCodeFormat {
    public static String convert (String text) {
        return TextFormat.cStyleEscape (text);
    }
}
