/*
 * Builds a UserAgent from an Opera pattern match. Group 1 becomes the Presto kernel version and
 * group 2 the Version/ number. The OS is parsed from the whole header, and the device type follows
 * from that OS's architecture.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;

public class OperaParser {
    public static UserAgent parse (Matcher matcher) {
        UserAgent ua = new UserAgent (matcher.group (0));
        ua.setType (BrowserType.Opera);

        OperationSystem os = OSParser.parseOS (matcher.group (0));
        ua.setOs (os);

        ua.setVersion (new Version (matcher.group (2)));

        RenderKernel kernel = new RenderKernel (RenderkernelType.Presto, new Version (matcher.group (1)));
        ua.setKernel (kernel);

        Architecture arch = os.getArchitecture ();
        ua.setDevice (DeviceTypeUtil.getDeviceType (arch));

        return ua;
    }
}
