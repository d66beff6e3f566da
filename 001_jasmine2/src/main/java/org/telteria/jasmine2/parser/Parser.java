/*
 * Scans an HTML file character by character and prints each tag name, attribute text and piece of
 * text content to standard output, without building a tree. buff collects the current token.
 * intag, recordtag and recordattr tell whether that token is a tag name, attribute text or
 * content. After a <script> tag, inscript keeps '<' from opening a tag until the script ends.
 */
package org.telteria.jasmine2.parser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class Parser {
    boolean intag       = false;
    boolean inscript    = false;
    boolean recordtag   = false;
    boolean recordattr  = false;
    StringBuffer buff   = new StringBuffer ();
    String  currentTag;
    /**
     * Last character in buff before the one being read, or 0 when buff is empty; a '@' here keeps
     * a directive name such as <@ page whole.
     */
    char lastchar = 0;
    

    public void parse (String file) throws IOException {
        Reader reader = new FileReader (file);
        int n;
        while ((n = reader.read ()) != -1) {
            lastchar = buff.length () > 0 ? buff.charAt (buff.length ()-1) : 0;
            char ch = (char) n;
            switch (ch) {
                case '<':
                    // Outside tags and scripts, '<' starts a tag name and prints any non-blank
                    // text read before it.
                    if (!intag && !inscript) {
                        intag = true;
                        recordtag = true;
                        if (buff.toString ().trim ().length () > 0) {
                            System.out.println ("Content {" + buff.toString ().trim () + "}");
                            buff = new StringBuffer ();
                        }
                        break;
                    } else {
                        // In a script body, '<' prints the body read so far as content and ends
                        // script mode; elsewhere it is kept in the token.
                        if (currentTag.equalsIgnoreCase ("script")) {
                            if (buff.toString ().trim ().length () > 0) {
                                System.out.println ("Content {" + buff.toString ().trim () + "}");
                                buff = new StringBuffer ();
                            }
                            inscript = false;
                        } else {
                            buff.append (ch);
                        }
                    }
                    break;
                case '>':
                    // '>' prints the attribute text if any was read, or else passes the token to
                    // process_tag as the name.
                    if (intag) {
                        if (recordattr) {
                            System.out.println ("Attribute [" + buff.toString ().trim () + "]");
                        } else {
                            recordtag = false;
                            process_tag (buff.toString ());
                        }
                        recordattr = false;
                        intag = false;
                    }
                    // buff is cleared on every '>', even one in text content, which drops the text
                    // read before it.
                    buff = new StringBuffer ();
                    break;
                case ' ':
                    process_space (ch);
                    break;
                case '\t':  // tab
                    // A tab counts only right after '@'; other tabs are dropped.
                    if (lastchar == '@') {
                        process_space (ch); // <@... tab page .../>
                    }
                    break;
                // Line breaks and all other characters go into the token.
                default:
                    buff.append (ch);
                    break;
            }
        }
    }
    
    private void process_space (char ch) {
        if (!intag) {
            buff.append (ch);
        } else {
            if (lastchar == '@' && recordtag)
                return;
            if (lastchar != '@' && recordtag) {
                recordtag = false;
                recordattr = true;
                process_tag (buff.toString ());
                buff = new StringBuffer ();
            } else if (recordattr) {
                buff.append (ch);
            }
        }
    }
    
    /**
     * Lowercases and trims the name, switches script mode on for <script> and off for </script>,
     * and prints the name.
     */
    private void process_tag (String tagName) {
        tagName = tagName.toLowerCase ().trim ();
        if (tagName.equalsIgnoreCase ("script")) {
            inscript = true;
        } else if (tagName.equalsIgnoreCase ("/script")) {
            inscript = false;
        }
        currentTag = tagName;
        System.out.println ("Tag (" + tagName + ")");
    }
    
    /**
     * Runs the scanner on one fixed file path.
     */
    public static void main (String[] args) throws Exception {
        new Parser ().parse ("d:/test.html");
    }
}
