/*
 * Builds a UserAgent from a Chrome pattern match. Group 1 is the AppleWebKit version and group 2
 * the Chrome version. The OS is parsed from the whole header, and the device type follows from
 * that OS's architecture.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;

public class ChromeParser {
    public static UserAgent parse (Matcher matcher) {
        UserAgent ua = new UserAgent (matcher.group (0));
        ua.setType (BrowserType.Chrome);

        OperationSystem os = OSParser.parseOS (matcher.group (0));
        ua.setOs (os);

        Version version = new Version (matcher.group (1));
        RenderKernel kernel = new RenderKernel (RenderkernelType.AppleWebKit, version);
        ua.setKernel (kernel);

        Architecture arch = os.getArchitecture ();
        ua.setDevice (DeviceTypeUtil.getDeviceType (arch));

        version = new Version (matcher.group (2));
        ua.setVersion (version);

        return ua;
    }
}
