/*
 * Builds a UserAgent from a Firefox pattern match. Group 1 becomes the Gecko kernel version and
 * group 2 the Firefox version. The OS is parsed from the whole header, and the device type follows
 * from that OS's architecture.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;

public class FireFoxParser {
    public static UserAgent parse (Matcher matcher) {
        UserAgent ua = new UserAgent (matcher.group (0));
        ua.setType (BrowserType.FireFox);

        // Gecko/ is followed by digits only, so a value such as 20100101 has no dot and gives
        // major 20100101, minor 0.
        Version version = new Version (matcher.group (1));
        RenderKernel kernel = new RenderKernel (RenderkernelType.Gecko, version);
        ua.setKernel (kernel);

        OperationSystem os = OSParser.parseOS (matcher.group (0));
        ua.setOs (os);

        Architecture arch = os.getArchitecture ();
        ua.setDevice (DeviceTypeUtil.getDeviceType (arch));

        version = new Version (matcher.group (2));
        ua.setVersion (version);

        return ua;
    }
}
