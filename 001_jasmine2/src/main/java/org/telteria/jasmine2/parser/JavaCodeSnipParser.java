/*
 * Splits a Java code snippet into top-level class bodies, methods, statements and variable
 * declarations by reading it one character at a time. At each ';' and '{' it tests regular
 * expressions against the text read so far, and it counts braces to find where a class or method
 * ends. Two buffers work together. sb holds the text since the last class or method header and is
 * used to recognise headers. line holds the text of the item being built and is stored in one of
 * four lists once the item ends. The lists are logged at debug level and read through the getters.
 */
package org.telteria.jasmine2.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.telteria.text.TextParser;

public class JavaCodeSnipParser extends TextParser {
    /**
     * Matches the word void, or a header of the form type name(...) { with at most one type-name
     * parameter; find is used, so a match anywhere in the text counts.
     */
    private Pattern  pattern      = Pattern.compile ("void|([a-zA-Z_$][a-zA-Z0-9_S]*)[\\s]+([a-zA-Z_$][a-zA-Z0-9_S]*)[\\s]*\\((([\\w]+[\\s]+[\\w]+),?)?\\)[\\s]*\\{", Pattern.MULTILINE);
    /**
     * Matches class with only white space before it on the line, or with text and then white space
     * before it, followed by a name and '{'.
     */
    private Pattern classPattern  = Pattern.compile ("^([\\s]*|(.*)[\\s]+)class[\\s]+(.*)[\\s]*\\{", Pattern.MULTILINE);
    /**
     * Matches for( after any non-word characters; lookingAt applies it only at the start of line.
     */
    private Pattern forPattern    = Pattern.compile ("[\\W]*for[\\s]*\\(", Pattern.MULTILINE);
    /**
     * Matches a one-line declaration with an initializer and an optional access modifier, such as
     * private int x = 1;, so int x; without '=' is not taken as a variable.
     */
    private Pattern p_variable    = Pattern.compile ("^\\s*((private|protected|public)\\s+)?[\\w$.]+\\s+[\\w$]+\\s*=\\s*.*;", Pattern.MULTILINE);
    private List<String> classes   = new ArrayList<> ();
    private List<String> functions = new ArrayList<> ();
    private List<String> stmts     = new ArrayList<> ();
    private List<String> variables = new ArrayList<> ();
    private static final Logger logger = Logger.getLogger(JavaCodeSnipParser.class);

    public JavaCodeSnipParser (String code) {
        super (code);
    }

    public void parse () {
        int c;
        StringBuffer sb = new StringBuffer ();
        StringBuffer line = new StringBuffer ();
        Matcher matcher;
        boolean inFunction = false;
        boolean inClass = false;
        // Brace depth inside the current class and method; an item ends when its count returns to
        // 0.
        int classMatch    = 0;
        int functionMatch = 0;
        for (c = nextChar (); c != -1; c = nextChar ()) {
            sb.append ((char) c);
            line.append ((char) c);
            switch (c) {
                case ';':
                    // Only top-level semicolons end items; inside a class or method the text just
                    // grows.
                    if (!inClass && !inFunction) {
                        String s = line.toString ();
                        Matcher m = p_variable.matcher(s);
                        if (m.matches ()) {
                            variables.add (s);
                            line.setLength (0);
                        } else {
                            // A line that starts with for( is not cut at its semicolons. So for
                            // (int i = 0; i < n; i++) { s += i; } stays one line until its closing
                            // '}' stores it as a statement.
                            m = forPattern.matcher (s);
                            if (!m.lookingAt ()) {
                                stmts.add (line.toString ());
                                line.setLength (0);
                            }
                        }
                    }
                    break;
                case '{':
                    // sb holds everything since the last class or method header, so a header is
                    // searched for in all of it.
                    String s = sb.toString ();
                    matcher = classPattern.matcher (s);
                    // A class header starts class mode, and its own brace is the first one
                    // counted.
                    if (matcher.find ()) {
                        inClass       = true;
                        classMatch    ++;
                        functionMatch = 0;
                        sb.setLength (0);
                    } else if (inClass) {
                        classMatch ++;
                    } else if (inFunction) {
                        functionMatch ++;
                    } else {
                        // At top level, a '{' opens a method only if a header matches and the line
                        // does not start with for(.
                        Matcher fm = forPattern.matcher (line);
                        boolean isFor = fm.lookingAt ();
                        matcher = pattern.matcher (s);
                        boolean isFunction = matcher.find ();
                        if (isFunction && !isFor) {
                            inFunction = true;
                            functionMatch ++;
                            sb.setLength (0);
                        }
                    }
                    break;
                case '}':
                    if (inClass) {
                        classMatch --;
                        // When the outermost brace closes, the whole text in line is stored as one
                        // item.
                        if (classMatch == 0) {
                            classes.add (line.toString ());
                            line.setLength (0);
                            inClass = false;
                        }
                    } else if (inFunction) {
                        functionMatch --;
                        if (functionMatch == 0) {
                            functions.add (line.toString ());
                            line.setLength (0);
                            inFunction = false;
                        }
                    } else { // statement well formated
                        // A top-level '}' outside any class or method, as at the end of a for
                        // loop, stores the line as a statement.
                        stmts.add (line.toString ());
                        line.setLength (0);
                    }

                    break;
            }
        }

        // Each list is logged at debug level, numbered from 0; method, statement and variable text
        // is trimmed first.
        logger.debug ("=========================== classes ====================================");
        for (int i = 0; i < classes.size (); i ++) {
            logger.debug (i + "\t" + classes.get (i));
            logger.debug ("--------------------------------------------------------------------");
        }

        logger.debug ("=========================== functions ====================================");
        for (int i = 0; i < functions.size (); i ++) {
            logger.debug (i + "\tfunction\t" + functions.get (i).trim ());
            logger.debug ("--------------------------------------------------------------------");
        }

        logger.debug ("=========================== statements ====================================");
        for (int i = 0; i < stmts.size (); i ++) {
            logger.debug (i + "\tStatement\t" + stmts.get (i).trim ());
            logger.debug ("--------------------------------------------------------------------");
        }

        logger.debug ("=========================== varialbes ====================================");
        for (int i = 0; i < variables.size (); i ++) {
            logger.debug (i + "\tVariable\t" + variables.get (i).trim ());
            logger.debug ("--------------------------------------------------------------------");
        }
    }

    /**
     * The getters return the lists themselves, not copies, as parse filled them.
     */
    public List<String> getClasses () {
        return classes;
    }

    public List<String> getFunctions () {
        return functions;
    }

    public List<String> getStatements () {
        return stmts;
    }

    public List<String> getVariables () {
        return variables;
    }
}
