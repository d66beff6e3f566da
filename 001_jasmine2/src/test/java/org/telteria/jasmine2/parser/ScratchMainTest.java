/*
 * Runs each scratch class's main with System.out captured and checks a fragment of what it
 * printed. JavaCodeParser is then driven by reflection, and CSSReader is called directly, to check
 * how each one splits its input. The Parser main needs an input file, which the test writes before
 * that run and deletes afterwards.
 */
package org.telteria.jasmine2.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;


/**
 * Each scratch main runs and prints its result.
 */
public class ScratchMainTest {
    @org.junit.Test
    public void eachMainPrintsItsResult () throws Exception {
        assertTrue (run ("org.telteria.jasmine2.parser.Test").contains ("\"Other.jsp?id=\" + "));
        assertTrue (run ("org.telteria.jasmine2.parser.ExpressionParser").contains ("(DataBinder.eval (dataItem, \"id\"))+\"&title=\"+"));
        assertTrue (run ("org.telteria.jasmine2.parser.CSSReader").contains ("font-size=23px"));
        assertTrue (run ("org.telteria.jasmine2.i18n.I18nUtil").contains ("(javax.servlet.context.tempdir) is context varible"));
        assertTrue (run ("JavaCodeParser").contains ("[Hebrew]"));

        // Parser reads the file "d:/test.html", a relative path outside Windows
        File html = new File ("d:/test.html");
        // mkdirs creates the parent directory of that path so the write can succeed; the finally
        // block removes both the file and its directory.
        html.getParentFile ().mkdirs ();
        Files.write (html.toPath (), "<div class=\"x\">text</div>".getBytes (StandardCharsets.UTF_8));
        try {
            String out = run ("org.telteria.jasmine2.parser.Parser");
            assertTrue (out, out.contains ("Tag (div)") && out.contains ("Content {text}"));
        } finally {
            html.delete ();
            html.getParentFile ().delete ();
        }
    }

    @org.junit.Test
    public void javaCodeParserSkipsStringAndCharLiterals () throws Exception {
        // JavaCodeParser is in the default package, which a named package cannot import, so it is
        // reached only by reflection. The input puts an escaped backslash in a string and a quote
        // in a char literal; neither may end or split a statement.
        Object parser = Class.forName ("JavaCodeParser").getConstructor (String.class)
                .newInstance ("String dir = \"c:\\\\\"; char quote = '\"'; int x = (1);");
        parser.getClass ().getMethod ("parse").invoke (parser);
        List<?> statements = (List<?>) parser.getClass ().getMethod ("getStatements").invoke (parser);
        // Each statement keeps its closing semicolon and the space that followed the previous one,
        // so the second and third start with a space.
        assertEquals (Arrays.asList ("String dir = \"c:\\\\\";", " char quote = '\"';", " int x = (1);"), statements);
    }

    @org.junit.Test
    public void cssReaderReadsEachDeclaration () throws Exception {
        assertEquals ("red", CSSReader.Parse ("color:red; ").getAttribute ("color"));
        // The second call parses a rule block and reads padding from the child for selector p.
        assertEquals ("0", new CSSReader ("p {margin:1px; padding:0}").parse ().getChild ("p").getAttribute ("padding"));
    }

    private static String run (String mainClass) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        // The capture stream autoflushes and writes UTF-8, and the buffer is decoded as UTF-8
        // below, so non-ASCII output survives the round trip.
        System.setOut (new PrintStream (out, true, "UTF-8"));
        try {
            // main is static, so the target is null. The empty array is cast to Object so that
            // invoke passes it as the single String[] argument instead of spreading it as zero
            // varargs.
            Class.forName (mainClass).getMethod ("main", String[].class).invoke (null, (Object) new String [0]);
        } finally {
            // Restored in finally, so a main that throws does not leave later output going into
            // this buffer.
            System.setOut (old);
        }
        return out.toString ("UTF-8");
    }
}
