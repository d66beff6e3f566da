/*
 * Builds a UserAgent from an IE pattern match. Group 1 is the MSIE version and group 5 the Trident
 * kernel version. The OS is parsed from the whole header, and the device is set to Computer.
 */
package org.telteria.jasmine2.web.client;

import java.util.regex.Matcher;

class IEParser {
    public static UserAgent parse (Matcher matcher) {
        UserAgent ua = new UserAgent (matcher.group (0));
        ua.setType (BrowserType.InternetExplorer);
        String s_browser_version = matcher.group (1);
        Version version = new Version (s_browser_version);
        ua.setVersion (version);
        OperationSystem os = OSParser.parseOS (matcher.group (0));
        ua.setOs (os);
        ua.setDevice (DeviceType.Computer);
        version = new Version (matcher.group (5));
        ua.setKernel (new RenderKernel (RenderkernelType.Trident, version));
        return ua;
    }
}
