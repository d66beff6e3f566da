/*
 * Checks how JasmineConfig.parse reads a config XML written to a temporary file: the debug flag,
 * the i18n section with its defaults, and the keys each section requires. Each parse overwrites
 * the static fields, so results depend on the last file parsed.
 */
package org.telteria.jasmine2.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/**
 * The config keys JasmineConfig reads from the config XML.
 */
public class JasmineConfigTest {
    /**
     * Wraps the body in a jasmine root element, writes it as UTF-8 to a temp file that is deleted
     * at JVM exit, and returns the file's URL for parse.
     */
    private static URL config (String body) throws Exception {
        File file = File.createTempFile ("jasmine", ".xml");
        file.deleteOnExit ();
        Files.write (file.toPath (), ("<jasmine>" + body + "</jasmine>").getBytes (StandardCharsets.UTF_8));
        return file.toURI ().toURL ();
    }

    @Test
    public void readsDebugAndTheI18nSectionWithItsDefaults () throws Exception {
        JasmineConfig.parse (config ("<debug>true</debug><i18n resource='/WEB-INF/i18n'><default-locale>zh_CN</default-locale></i18n>"));
        assertTrue (JasmineConfig.debug);
        assertEquals ("/WEB-INF/i18n", JasmineConfig.i18n.resource);
        assertEquals (new Locale ("zh", "CN"), JasmineConfig.i18n.defaultLocale);
        assertEquals ("org.telteria.jasmine2.i18n.WebXmlResourceManagerFactory", JasmineConfig.i18n.resourceManager);
        assertFalse (JasmineConfig.i18n.loadOnStartup);

        // An empty config reads debug back as false, so parse does not keep the value from the
        // earlier file.
        JasmineConfig.parse (config (""));
        assertFalse (JasmineConfig.debug);
    }

    @Test
    public void requiresTheKeysOfASection () throws Exception {
        // Each body leaves out something its section needs and must raise
        // IllegalArgumentException; if one parses anyway, fail reports that body.
        for (String body : new String[] {"<i18n><default-locale>en</default-locale></i18n>", "<i18n><resource>r</resource></i18n>",
                "<io/>", "<editor><private-folder-supported>true</private-folder-supported></editor>"}) {
            try {
                JasmineConfig.parse (config (body));
                fail (body);
            } catch (IllegalArgumentException expected) {
            }
        }
        // An editor section with only private-folder-fetcher parses, while one with only
        // private-folder-supported was refused above.
        JasmineConfig.parse (config ("<editor><private-folder-fetcher>x.Fetcher</private-folder-fetcher></editor>"));
    }
}
