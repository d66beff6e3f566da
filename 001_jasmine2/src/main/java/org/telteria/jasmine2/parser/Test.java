/*
 * Experiments with turning text that mixes literals with <%# ...%> or <%= ...%> expressions into a
 * Java string-concatenation expression. main first does this with a regex replacement and prints
 * the result. It then runs a TextParser subclass that alternates between literal and expression
 * segments.
 */
package org.telteria.jasmine2.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telteria.text.TextParser;

public class Test {
    public static void main(String[] args) throws Exception {
        // On the sample line the greedy (.*) makes one match run from the first <%# to the last
        // %>, so group 2 holds both expressions and the text between them.
        Pattern p = Pattern.compile("(<%[#=](.*)%>)", Pattern.MULTILINE);
        String s = "Other.jsp?id=<%# DataBinder.eval(obj, \"id\")%>&title=<%= DataBinder.eval (obj, \"title\")%>";

        Matcher m = p.matcher(s);
        StringBuffer buffer = new StringBuffer();

        while (m.find()) {
            buffer.append('"');
            m.appendReplacement(buffer, "\" + ");
            buffer.append(m.group(2)).append(" + ");
        }
        buffer.append('"');
        m.appendTail(buffer);
        buffer.append('"');

        System.out.println(buffer);

        TestParser parser = new TestParser(s);
        parser.parse();
    }

    private static class TestParser extends TextParser {
        public TestParser(String content) {
            super(content);
        }

        public void parse() {
            StringBuffer sb = new StringBuffer();
            String limit = "<%";
            int lastPos = cursor;
            while (cursor < stream.length - 1) {
                Segment s = skipUntil(limit);
                if (s != null) {
                    lastPos = cursor;

                    String expr = s.toString().trim();
                    if (expr.length() > 0) {
                        if (sb.length() > 0) {
                            sb.append("+");
                        }

                        // limit still holds the delimiter just searched for. After "<%" the
                        // segment is literal text and is quoted; after "%>" it is an expression
                        // whose leading # or = is stripped.
                        if (limit.equals("<%")) {
                            sb.append('"').append(s).append('"');
                        } else {
                            if (expr.charAt(0) == '#' || expr.charAt(0) == '=') {
                                expr = expr.substring(1);
                            }

                            sb.append(expr);
                        }
                    }
                } else {
                    sb.append('"').append(new String(stream, lastPos, stream.length - lastPos)).append('"');
                }

                if ("<%" .equals(limit)) {
                    limit = "%>";
                } else {
                    limit = "<%";
                }
            }

            String statement = sb.toString().replaceAll("\\\\", "\\\\");
            // Escapes every double quote, including those added around literals, before the whole
            // is wrapped in quotes.
            statement = statement.replaceAll("\\\"", "\\\\\"");
            statement = '"' + statement + '"';
        }
    }
}
