/*
 * Splits Java source text into outermost brace blocks, semicolon-ended statements and modifier-led
 * declarations with one character scan that tracks bracket depth. parse reads characters through
 * the inherited TextParser cursor and skips comments and string or char literals. It cuts a
 * segment whenever a '{' closes back to depth zero or a ';' appears at depth zero. processMethod
 * and processStatement then sort each segment by regular expression into the three lists the
 * getters expose. The static methods at the end try out placeholder substitution, locale listing
 * and resource lookup, and never touch the parser.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telteria.i18n.IResourceAdapter;
import org.telteria.i18n.manager.XMLResourceManager;
import org.telteria.text.TextParser;

public class JavaCodeParser extends TextParser {
    /**
     * Outermost brace blocks whose text contains none of the control keywords in p_non_method.
     */
    private List<String> methods;
    /**
     * Depth-zero ';' segments that p_gv does not match, plus outermost blocks that do contain a
     * control keyword.
     */
    private List<String> statements;
    /**
     * Depth-zero ';' segments where some line opens with a modifier matched by p_gv, e.g. "private
     * int x = 1".
     */
    private List<String> globalVars;

    /**
     * Every constructor hands the source to TextParser and then creates the three lists. They must
     * exist before parse runs, because processMethod and processStatement append to them directly.
     */
    public JavaCodeParser (File file) throws IOException {
        super (file);
        methods = new ArrayList<String> ();
        statements = new ArrayList<String> ();
        globalVars = new ArrayList<String> ();
    }

    public JavaCodeParser (URL url) throws IOException {
        super (url);
        methods = new ArrayList<String> ();
        statements = new ArrayList<String> ();
        globalVars = new ArrayList<String> ();
    }

    public JavaCodeParser (InputStream in) throws IOException {
        super (in);
        methods = new ArrayList<String> ();
        statements = new ArrayList<String> ();
        globalVars = new ArrayList<String> ();
    }

    public JavaCodeParser (InputStream in, String charset) throws IOException {
        super (in, charset);
        methods = new ArrayList<String> ();
        statements = new ArrayList<String> ();
        globalVars = new ArrayList<String> ();
    }

    public JavaCodeParser (String src) {
        super (src);
        methods = new ArrayList<String> ();
        statements = new ArrayList<String> ();
        globalVars = new ArrayList<String> ();
    }

    public JavaCodeParser (Reader reader) throws IOException {
        super (reader);
        methods = new ArrayList<String> ();
        statements = new ArrayList<String> ();
        globalVars = new ArrayList<String> ();
    }

    public void parse () {
        // Holds each open '(' or '{'; segments are cut only when it is empty, that is, outside
        // every bracket.
        Stack<Character> stack = new Stack<Character> ();
        // Marks where the current segment starts; it is reset after each cut so the next segment
        // starts from there.
        Segment segment = new Segment (this, cursor, 0);
        int comment = 0;
        for (int ch = nextChar (); ch != -1; ch = nextChar ()) {
            switch (ch) {
                case '/':
                    // This only peeks, so a lone '/' such as a division falls through with nothing
                    // skipped.
                    int next = peek ();
                    if (next == '*') {
                        // Skipping comments keeps brackets, quotes and semicolons inside them off
                        // the stack and out of segment cuts.
                        skipUntil ("*/");
                    } else if (next == '/') {
                        skipUntil ("\n");
                    }
                    break;
                case '(':
                    if (comment == 0) {
                        stack.push ((char) ch);
                    }
                    break;
                case '{':
                    if (comment == 0) {
                        stack.push ((char) ch);
                    }
                    break;
                case ')':
                    if (comment == 0) {
                        // The popped char is not compared, so ')' only lowers depth; on an empty
                        // stack Stack.pop throws EmptyStackException and the parse stops.
                        stack.pop ();
                    }
                    break;
                case '}':
                    if (comment == 0) {
                        int current = stack.pop ();
                        // In "void f() { g(); }" the parentheses balance, the ';' at depth one is
                        // ignored, and the final '}' pops '{' to depth zero, so the whole text
                        // becomes one block.
                        if (stack.size () == 0 && current == '{') {
                            // Unlike the ';' case, one extra char is added to the length here.
                            segment.length = cursor - segment.start + 1;
                            processMethod (segment.toString ());
                            segment.reset ();
                        }
                    }
                    break;
                case '"':
                case '\'':
                    // skip the string or char literal, stepping over quotes escaped by an odd run
                    // of backslashes
                    skipUntil (String.valueOf ((char) ch));
                    // cursor - 1 is checked as the quote just reached; the length bound stops the
                    // rescan when the input ends inside a literal.
                    while (cursor < stream.length && isEscaped (cursor - 1)) {
                        skipUntil (String.valueOf ((char) ch));
                    }
                    break;
                case ';':
                    // A ';' inside parentheses or braces, as in a for header or a method body,
                    // does not cut a segment.
                    if (comment == 0 && stack.size () == 0) {
                        segment.length = cursor - segment.start;
                        processStatement (segment.toString ());
                        segment.reset ();
                    }
                    break;
            }
        }
    }

    /**
     * Whether the char at pos follows an odd number of backslashes.
     */
    private boolean isEscaped (int pos) {
        int n = 0;
        while (pos - n > 0 && stream [pos - n - 1] == '\\') n ++;
        return n % 2 == 1;
    }

    /**
     * Returns the parser's own list, not a copy, so callers see and can change its contents.
     */
    public List<String> getMethods () {
        return methods;
    }

    public List<String> getStatements () {
        return statements;
    }

    public List<String> getGlobalVars () {
        return globalVars;
    }
    
    private void processStatement (String text) {
        // find is used with a MULTILINE pattern, so a match at the start of any line inside the
        // segment is enough.
        Matcher m = p_gv.matcher (text);
        if (m.find ()) {
            globalVars.add (text);
        } else {
            statements.add (text);
        }
    }
    
    private void processMethod (String text) {
        // The search covers the whole block, body included, so a method whose body holds " if ("
        // also goes to statements. A keyword at the very first char cannot match, because \W+ must
        // come before it.
        Matcher m = p_non_method.matcher (text);
        boolean non_method = m.find ();
        if (non_method) {
            statements.add (text);
        } else {
            methods.add (text);
        }
    }

    /**
     * "final static int N" matches through final then static, and "static int n" through static
     * alone. "final int n" fails, because final must be followed by one of the four modifiers.
     */
    private static final Pattern p_gv = Pattern.compile ("(^\\W*(final\\s+)?(public|protected|private|static))\\W+", Pattern.MULTILINE);
    private static final Pattern p_non_method = Pattern.compile ("\\W+(try|catch|finally|for|if|else|while|do|switch)\\W+", Pattern.MULTILINE);

    public static void main (String[] args) throws Exception {
        // Only localeTest runs; regTest and resourceTest are not called from anywhere shown.
        localeTest ();
    }

    private static void regTest () {
        // The lazy group captures the trimmed body of each ${...} separately, even when several
        // share a line.
        Pattern p = Pattern.compile ("\\$\\{\\s*(.*?)\\s*\\}");
        String text = "${message, 'jane'}";
        Matcher m = p.matcher (text);
        StringBuffer buff = new StringBuffer ();
        Map<String, String> map = new HashMap<String, String> ();
        map.put ("message", "Hello {0}!");
        map.put ("total.rows", "100");
        map.put ("page.no", "2");
        map.put ("page.size", "20");

        String key, value;
        while (m.find ()) {
            key = m.group (1);
            value = null;
            // A comma after the first char marks arguments. "${message, 'jane'}" gives key
            // "message" and one argument "'jane'", which MessageFormat inserts unchanged as "Hello
            // 'jane'!".
            if (key.indexOf (',') > 0) {
                String [] parts = key.split (",");
                key = parts [0].trim ();
                value = map.get (key);
                Object[] parameters = new Object[parts.length - 1];
                for (int i = 1; i < parts.length; i ++) {
                    parameters[i - 1] = parts[i].trim ();
                }
                value = MessageFormat.format (value, parameters);
            } else {
                value = map.get (key);
            }
            // appendReplacement gives '$' and '\' in the value their group-reference and escape
            // meanings.
            m.appendReplacement (buff, value);
        }
        m.appendTail (buff);
        System.out.println (buff);
    }
    
    private static void localeTest () {
        Locale en = new Locale ("en", "US");
        // For each available locale, this prints its name in its own language and its language
        // name in English, followed by its codes.
        for (Locale locale : Locale.getAvailableLocales ()) {
            System.out.printf ("[%s] %s [%s] - {language = %s, country = %s, variant = %s}%n",
                               locale, locale.getDisplayName (locale), locale.getDisplayLanguage (en),
                               locale.getLanguage (), locale.getCountry (), locale.getVariant ());
        }
    }
    
    /**
     * Builds an XML resource manager over a local directory, creates the "test-resource" adapter,
     * and prints the "file.open" lookup under four locales for comparison.
     */
    public static void resourceTest() {
        Locale en = new Locale ("en", "US");
        Locale zh = new Locale ("zh");
        Locale ru = new Locale ("ru", "RU");
        Locale hk = new Locale ("zh", "HK");

        XMLResourceManager manager  = new XMLResourceManager ("D:/tmp/resources", en);

        manager.createResourceAdapter ("test-resource", en);
        IResourceAdapter adapter    = manager.getResourceAdapter ("test-resource");

        System.out.println (adapter.getString (en, "file.open"));
        System.out.println (adapter.getString (zh, "file.open"));
        System.out.println (adapter.getString (ru, "file.open"));
        System.out.println (adapter.getString (hk, "file.open"));
    }
}
