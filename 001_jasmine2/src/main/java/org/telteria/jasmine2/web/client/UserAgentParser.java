/*
 * Classifies a User-Agent string by trying seven browser patterns in a fixed order. The first
 * whole-string match goes to that browser's parser, which builds the UserAgent from the capture
 * groups. The order settles headers that fit several patterns. Chrome headers also name Safari, so
 * CHROME_PATTERN runs before SAFARI_PATTERN. Android and iPhone headers also carry Version/ and
 * Safari/, so their patterns also run before the generic Safari one. The parser holds no state of
 * its own.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAgentParser {
    /**
     * Groups: 1 the MSIE version, 2 the optional ' NT ', 3 the Windows version, 4 the optional
     * WOW64, 5 the Trident version. A header without Trident/ does not match.
     */
    public static final Pattern IE_PATTERN  = Pattern.compile ("^Mozilla\\/.*?\\(compatible; MSIE ([\\d\\.]+);\\sWindows( NT )?\\s*([\\d\\.]+);(\\sWOW64;)?.*?\\sTrident\\/([\\d\\.]+).*$");
    /**
     * Only headers starting with 'Opera/' fit; group 1 is the Presto version and group 2 the
     * Version/ number.
     */
    public static final Pattern OPERA_PATTERN = Pattern.compile ("^Opera\\/.*?Presto\\/([\\d\\.]+)\\sVersion\\/([\\d\\.]+).*$");
    /**
     * Group 1 is the digits after Gecko/ and group 2 the Firefox version.
     */
    public static final Pattern FIREFOX_PATTERN = Pattern.compile ("^Mozilla\\/.*?Gecko\\/([\\d]+).*?Firefox\\/([\\d\\.]+).*$");
    /**
     * Group 1 is the WebKit version, which may contain '+' (Version drops it), group 2 the Chrome
     * version and group 3 the Safari version.
     */
    public static final Pattern CHROME_PATTERN = Pattern.compile ("^Mozilla\\/.*?\\(.*?AppleWebKit\\/([\\d\\.\\+]+)\\s*\\(KHTML, like Gecko\\).*?Chrome\\/([\\d\\.]+).*?Safari\\/([\\d\\.]+).*$");
    /**
     * Group 1 is the WebKit version, group 2 the optional 'Version/x.y' part and group 3 its
     * number, null when that part is absent. The pattern has no end anchor, but matches() still
     * makes the trailing .*? cover the rest of the header.
     */
    public static final Pattern ANDROID_MOBILE_PATTERN = Pattern.compile ("^Mozilla\\/.*?\\(Linux; U; Android.*?AppleWebKit\\/([\\d\\.\\+]+)\\s*\\(KHTML, like Gecko\\).*?(Version\\/([\\d\\.]+))? Mobile Safari\\/[\\d\\.]+.*?", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is iPhone or iPad, group 2 the WebKit version and group 3 the Version/ number.
     * Headers without 'Version/x Mobile/' do not match.
     */
    public static final Pattern IPHONE_PATTERN = Pattern.compile ("^Mozilla\\/.*?\\((iPhone|iPad).*?AppleWebKit\\/([\\d\\.]+)\\s*\\(KHTML, like Gecko\\).*?Version\\/([\\d\\.]+) Mobile\\/.*?Safari\\/[\\d\\.]+.*?", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the WebKit version and group 2 the Version/ number. This pattern also fits
     * Android and iOS headers, so it is tried last.
     */
    public static final Pattern SAFARI_PATTERN = Pattern.compile ("^Mozilla\\/.*?AppleWebKit\\/([\\d\\.]+)\\s*\\(KHTML, like Gecko\\).*?Version\\/([\\d\\.]+).*?Safari\\/[\\d\\.]+.*?$", Pattern.CASE_INSENSITIVE);

    /**
     * Null, from a request without the User-Agent header, and headers that match no pattern give
     * an UnknownUserAgent.
     */
    public UserAgent parse (String expression) {
        if (expression == null) return new UserAgent.UnknownUserAgent (null);

        Matcher matcher = IE_PATTERN.matcher (expression);
        if (matcher.matches ()) {
            return IEParser.parse (matcher);
        }

        matcher = OPERA_PATTERN.matcher (expression);
        if (matcher.matches ()) {
            return OperaParser.parse (matcher);
        }

        matcher = FIREFOX_PATTERN.matcher (expression);
        if (matcher.matches ()) {
            return FireFoxParser.parse (matcher);
        }

        matcher = CHROME_PATTERN.matcher (expression);
        if (matcher.matches ()) {
            return ChromeParser.parse (matcher);
        }

        matcher = ANDROID_MOBILE_PATTERN.matcher (expression);
        if (matcher.matches ()) {
            return AndroidMobileParser.parse (matcher);
        }

        matcher = IPHONE_PATTERN.matcher (expression);
        if (matcher.matches ()) {
            return IPhoneParser.parse (matcher);
        }

        matcher = SAFARI_PATTERN.matcher (expression);
        if (matcher.matches ()) {
            return SafariParser.parse (matcher);
        }

        // Keeps the unmatched header as the raw string of the unknown agent.
        return new UserAgent.UnknownUserAgent (expression);
    }

}
