/*
 * Parses a User-Agent string once with UserAgentParser and keeps the parsed parts, together with
 * precomputed boolean flags, as final fields. The flags come from four inputs: the browser type,
 * its major version, the render kernel type and the device type. The constructor is
 * package-private, so only the engine package creates instances.
 */
package org.telteria.jasmine2.engine;

import org.telteria.jasmine2.web.client.BrowserType;
import org.telteria.jasmine2.web.client.DeviceType;
import org.telteria.jasmine2.web.client.OperationSystem;
import org.telteria.jasmine2.web.client.RenderKernel;
import org.telteria.jasmine2.web.client.RenderkernelType;
import org.telteria.jasmine2.web.client.UserAgent;
import org.telteria.jasmine2.web.client.UserAgentParser;
import org.telteria.jasmine2.web.client.Version;

/**
 * multi-browser support
 *
 */
public class Browser {
    public final boolean isIE, isIE6, isIE7, isIE8, isIE9, isIE10, isGecko,
                         isFirefox, isWebKit, isChrome, isSafari, isOpera,
                         isPresto;
    public final String userAgent;
    public final Version version;
    public final DeviceType device;
    public final OperationSystem os;
    public final BrowserType type;
    public final RenderKernel kernel;
    public final UserAgent agent;
    public final boolean isIPhone, isIPad, isAndroid, isMobileDevice;

    Browser (String userAgent) {
        this.userAgent = userAgent;
        UserAgentParser parser = new UserAgentParser ();
        agent = parser.parse (userAgent);

        version = agent.getVersion ();
        device  = agent.getDevice ();
        os      = agent.getOs ();
        type    = agent.getType ();
        kernel  = agent.getKernel ();

        // The IE flags cover only major versions 6 to 10; an InternetExplorer agent with major 11
        // sets all of them, and isIE, to false.
        isIE6           = type == BrowserType.InternetExplorer && version.major == 6;
        isIE7           = type == BrowserType.InternetExplorer && version.major == 7;
        isIE8           = type == BrowserType.InternetExplorer && version.major == 8;
        isIE9           = type == BrowserType.InternetExplorer && version.major == 9;
        isIE10          = type == BrowserType.InternetExplorer && version.major == 10;
        isIE            = isIE6 || isIE7 || isIE8 || isIE9 || isIE10;
        isChrome        = type == BrowserType.Chrome;
        isFirefox       = type == BrowserType.FireFox;
        // Kernel flags come from the render kernel and name flags from the browser type, so
        // isGecko and isFirefox, or isWebKit and isChrome, can differ for one agent.
        isGecko         = kernel.getType () == RenderkernelType.Gecko;
        isSafari        = type == BrowserType.Safari;
        isWebKit        = kernel.getType () == RenderkernelType.AppleWebKit;
        isOpera         = type == BrowserType.Opera;
        isPresto        = kernel.getType () == RenderkernelType.Presto;
        isIPad          = device == DeviceType.IPAD;
        isIPhone        = device == DeviceType.IPHONE;
        isAndroid       = device == DeviceType.Android;
        // Only iPad, iPhone and Android devices count as mobile.
        isMobileDevice  = isIPad || isIPhone || isAndroid;
    }
}
