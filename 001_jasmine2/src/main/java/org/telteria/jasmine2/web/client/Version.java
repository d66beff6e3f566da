/*
 * Holds a dotted version number with int major and minor parts and optional Integer reversion and
 * build parts. The string constructor turns underscores into dots, strips every character except
 * digits and dots, and checks the rest against VERSION_PATTERN. It then fills up to four parts
 * from the split. toString prints major.minor and appends the later parts only while they are set.
 * UNKNOWN is a shared -1.-1 instance that prints as Unknown.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
    public int major;
    public int minor;
    public Integer reversion;
    public Integer build;

    public static final Version UNKNOWN = new Version (-1, -1) {
        @Override
        public String toString () {
            return "Unknown";
        }
    };

    /**
     * Accepts a single digit, or a run that starts and ends with a digit with digits and dots
     * between. '5.1' and '10' pass, while '5.', '.5' and an empty string fail.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile ("[\\d]|^[\\d]+([\\d\\.]*)[\\d]+$");

    public Version (int major, int minor) {
        this (major, minor, null, null);
    }

    public Version (int major, int minor, Integer reversion) {
        this (major, minor, reversion, null);
    }

    public Version (int major, int minor, Integer reversion, Integer build) {
        this.major = major;
        this.minor = minor;
        this.reversion = reversion;
        this.build = build;
    }

    public Version (String s_version) {
        // For example, '10_7_3' becomes '10.7.3' and 'v1.2b' becomes '1.2'; a null argument throws
        // NullPointerException here.
        String version = s_version.replace ('_', '.').replaceAll ("[^\\d\\.]", "");
        Matcher matcher = VERSION_PATTERN.matcher (version);
        if (!matcher.matches ()) {
            throw new IllegalArgumentException ("Illegal version expression, the expression looks like '[\\d]|^[\\d]+([\\d\\.]*)[\\d]+$'");
        }
        // Without a dot the whole string is the major part, minor stays 0 and the Integer parts
        // stay null, so '20100101' prints as 20100101.0.
        if (version.indexOf ('.') == -1) {
            major = Integer.parseInt (version);
            return;
        }

        // For example, '4.0.3' gives major 4, minor 0, reversion 3 and build null; any parts
        // beyond the fourth are ignored.
        String[] parts = version.split ("\\.");
        major = Integer.parseInt (parts[0]);
        if (parts.length > 1) {
            minor = Integer.parseInt (parts[1]);
        }

        if (parts.length > 2) {
            reversion = Integer.valueOf (parts[2]);
        }

        if (parts.length > 3) {
            build = Integer.valueOf (parts[3]);
        }
    }

    @Override
    public String toString () {
        // A build is printed only inside the reversion check, so a build set without a reversion
        // never appears.
        String version = major + "." + minor;
        if (reversion != null) {
            version += "." + reversion;
            if (build != null) {
                version += "." + build;
            }
        }
        return version;
    }
}
