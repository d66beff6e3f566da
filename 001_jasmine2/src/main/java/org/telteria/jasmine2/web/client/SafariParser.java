/*
 * Builds a UserAgent from a Safari pattern match and sets the device to Computer. Group 1 is the
 * AppleWebKit version and group 2 the Version/ number, and the OS is parsed from the whole header.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;

public class SafariParser {
    public static UserAgent parse (Matcher matcher) {
        UserAgent ua = new UserAgent (matcher.group (0));
        ua.setDevice (DeviceType.Computer);
        ua.setType (BrowserType.Safari);

        OperationSystem os = OSParser.parseOS (matcher.group (0));
        ua.setOs (os);

        Version version = new Version (matcher.group (1));
        RenderKernel kernel = new RenderKernel (RenderkernelType.AppleWebKit, version);
        ua.setKernel (kernel);

        version = new Version (matcher.group (2));
        ua.setVersion (version);

        return ua;
    }
}
