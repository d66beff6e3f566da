/*
 * Derives an OperationSystem (type, version and architecture) from a raw User-Agent header.
 * parseOS trims the header and tries six whole-string patterns in a fixed order. The first match
 * goes to a private builder that reads its capture groups and returns a new OperationSystem. If
 * nothing matches, the shared OperationSystem.UNKNOWN is returned. Order matters: Windows is
 * tested first, and ANDROID is tested before LINUX because Android headers also contain Linux.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSParser {
    /**
     * Group 2 is the version digits right after Windows or Windows NT, and group 4 is WOW64 when
     * it follows the version after '; '. For 'Windows NT 6.1; WOW64', group 2 is 6.1 and group 4
     * is WOW64.
     */
    private static final Pattern WINDOWS = Pattern.compile (".*?Windows( NT )?([\\d\\.]+)(; )?(WOW64)?.*", Pattern.CASE_INSENSITIVE);
    /**
     * The version digits must be followed directly by ';', so 'Android 4.0.3;' gives group 1 =
     * 4.0.3.
     */
    private static final Pattern ANDROID = Pattern.compile (".*?Android\\s*([\\d\\.]+);.*", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is whatever follows Linux and its spaces, up to the next ';' or ')'. 'Linux x86_64)'
     * gives x86_64, and 'Linux;' gives an empty string.
     */
    private static final Pattern LINUX = Pattern.compile (".*?Linux\\s*(.*?)[;\\)].*", Pattern.CASE_INSENSITIVE);
    /**
     * Requires 'Macintosh;' before 'Mac OS X', so a header that mentions Mac OS X without
     * Macintosh does not match here.
     */
    private static final Pattern MAC = Pattern.compile (".*?Macintosh;.*?Mac OS X\\s*([\\d\\._]+).*", Pattern.CASE_INSENSITIVE);
    /**
     * Underscores are allowed in the version, so 'iPhone OS 5_1' gives group 1 = 5_1, which
     * Version reads as 5.1.
     */
    private static final Pattern IPHONE = Pattern.compile (".*?iPhone;.*?iPhone OS\\s*([\\d\\._]+).*?like Mac OS X.*", Pattern.CASE_INSENSITIVE);
    /**
     * Only 'OS' plus digits is needed after 'iPad;', so for 'CPU OS 5_1' group 1 is 5_1.
     */
    private static final Pattern IPAD = Pattern.compile (".*?iPad;.*?OS\\s*([\\d\\._]+).*?like Mac OS X.*", Pattern.CASE_INSENSITIVE);

    public static OperationSystem parseOS (String raw) {
        // Trimming removes edge whitespace such as a trailing line break, which '.' does not match
        // without DOTALL, so matches() could otherwise fail; a null raw throws here.
        raw = raw.trim ();

        Matcher matcher = WINDOWS.matcher (raw);
        if (matcher.matches ()) return parseWindows (matcher);

        // Must come before LINUX, since a header naming Android normally also contains Linux and
        // would otherwise be reported as plain Linux.
        matcher = ANDROID.matcher (raw);
        if (matcher.matches ()) return parseAndroid (matcher);

        matcher = LINUX.matcher (raw);
        if (matcher.matches ()) return parseLinux (matcher);

        matcher = MAC.matcher (raw);
        if (matcher.matches ()) return parseOSX (matcher);

        matcher = IPHONE.matcher (raw);
        if (matcher.matches ()) return parseIPhone (matcher);

        matcher = IPAD.matcher (raw);
        if (matcher.matches ()) return parseIPad (matcher);

        return OperationSystem.UNKNOWN;
    }

    private static OperationSystem parseWindows (Matcher matcher) {
        OperationSystem os = new OperationSystem ();
        String s_version = matcher.group (2);
        String arch = matcher.group (4);

        // For example, 6.1 gives major 6, minor 1 and so Windows7, while 10.0 gives major 10 and
        // plain Windows.
        Version version = new Version (s_version);
        os.setVersion (version);
        // Windows 5.x is XP. Under 6.x, minor 0, 1 and 2 are Vista, 7 and 8. Any other 6.x minor,
        // and any other major, becomes plain Windows.
        if (version.major == 5) {
            os.setType (OSType.WindowsXP);
        } else if (version.major == 6) {
            if (version.minor == 0) {
                os.setType (OSType.WindowsVista);
            } else if (version.minor == 1) {
                os.setType (OSType.Windows7);
            } else if (version.minor == 2) {
                os.setType (OSType.Windows8);
            } else {
                os.setType (OSType.Windows);
            }
        } else {
            os.setType (OSType.Windows);
        }

        // Group 4 is null when WOW64 did not follow the version, and then X86 is chosen.
        if (arch != null && "WOW64".equalsIgnoreCase (arch.trim ())) {
            os.setArchitecture (Architecture.X86_64);
        } else {
            os.setArchitecture (Architecture.X86);
        }

        return os;
    }

    private static OperationSystem parseAndroid (Matcher matcher) {
        OperationSystem os = new OperationSystem ();
        os.setType (OSType.Android);
        // For example, 4.0.3 gives major 4, minor 0, reversion 3.
        Version version = new Version (matcher.group (1));
        os.setVersion (version);
        os.setArchitecture (Architecture.Android);
        return os;
    }

    private static OperationSystem parseLinux (Matcher matcher) {
        OperationSystem os = new OperationSystem ();
        os.setType (OSType.Linux);
        // The Linux pattern captures no version, so the shared unknown version is used.
        os.setVersion (Version.UNKNOWN);
        String arch = matcher.group (1);
        // Group 1 is never null because its part of the pattern is not optional, but it may be
        // empty, which yields X86.
        if (arch != null && "x86_64".equalsIgnoreCase (arch.trim ())) {
            os.setArchitecture (Architecture.X86_64);
        } else {
            os.setArchitecture (Architecture.X86);
        }
        return os;
    }

    private static OperationSystem parseOSX (Matcher matcher) {
        OperationSystem os = new OperationSystem ();
        os.setType (OSType.OSX);
        // For example, 10_7_3 becomes version 10.7.3; every Mac match gets X86_64.
        Version version = new Version (matcher.group (1).trim ());
        os.setVersion (version);
        os.setArchitecture (Architecture.X86_64);
        return os;
    }

    private static OperationSystem parseIPhone (Matcher matcher) {
        OperationSystem os = new OperationSystem ();
        os.setType (OSType.IOS);

        Version version = new Version (matcher.group (1).trim ());
        os.setVersion (version);

        // DeviceTypeUtil turns this architecture into the IPHONE device type.
        os.setArchitecture (Architecture.IPhone);
        return os;
    }

    private static OperationSystem parseIPad (Matcher matcher) {
        OperationSystem os = new OperationSystem ();
        os.setType (OSType.IOS);

        Version version = new Version (matcher.group (1).trim ());
        os.setVersion (version);

        os.setArchitecture (Architecture.IPad);
        return os;
    }
}
