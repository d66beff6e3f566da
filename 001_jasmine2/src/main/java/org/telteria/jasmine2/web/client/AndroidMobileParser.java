/*
 * Builds a UserAgent from a match of the Android mobile pattern in UserAgentParser. The device is
 * set to Android and the browser to Chrome, and the OS is parsed from the whole header. Group 1
 * becomes the AppleWebKit version and group 3 the browser version.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;

import org.telteria.util.StringUtil;

public class AndroidMobileParser {
    public static UserAgent parse (Matcher matcher) {
        UserAgent ua = new UserAgent (matcher.group (0));
        ua.setDevice (DeviceType.Android);
        ua.setType (BrowserType.Chrome);
        OperationSystem os = OSParser.parseOS (matcher.group (0));
        ua.setOs (os);

        Version version = new Version (matcher.group (1));
        RenderKernel kernel = new RenderKernel (RenderkernelType.AppleWebKit, version);
        ua.setKernel (kernel);

        // the "Version/x.y" part is optional in the pattern
        String s_version = matcher.group (3);
        if (StringUtil.isEmpty (s_version)) {
            // This branch keeps a missing group away from new Version, whose replace call needs a
            // non-null string.
            ua.setVersion (Version.UNKNOWN);
        } else {
            ua.setVersion (new Version (matcher.group (3)));
        }

        return ua;
    }
}
