/*
 * Builds a UserAgent reporting Safari from an iPhone or iPad pattern match. Group 1 picks the
 * device, group 2 gives the AppleWebKit version and group 3 the Version/ number. The OS is parsed
 * from the whole header.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;

public class IPhoneParser {
    public static UserAgent parse (Matcher matcher) {
        UserAgent ua = new UserAgent (matcher.group (0));
        ua.setType (BrowserType.Safari);
        String type = matcher.group (1);
        // Group 1 is never null because the pattern requires iPhone or iPad there; that pattern
        // ignores case, so this test ignores case too.
        if ("iPad".equalsIgnoreCase (type.trim ())) {
            ua.setDevice (DeviceType.IPAD);
        } else {
            ua.setDevice (DeviceType.IPHONE);
        }

        OperationSystem os = OSParser.parseOS (matcher.group (0));
        ua.setOs (os);

        Version version = new Version (matcher.group (2));
        RenderKernel kernel = new RenderKernel (RenderkernelType.AppleWebKit, version);
        ua.setKernel (kernel);

        version = new Version (matcher.group (3));
        ua.setVersion (version);

        return ua;
    }
}
