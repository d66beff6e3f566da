/*
 * Holds the parsed description of a browser: its type, device, OS, version and render kernel, plus
 * the raw header string. The parsers in this package create it through the package-private string
 * constructor and fill it with setters. The public request constructor instead runs
 * UserAgentParser on the User-Agent header and copies the five parsed fields. UnknownUserAgent
 * presets every field to its unknown value for headers that match no pattern.
 */
package org.telteria.jasmine2.web.client;

import javax.servlet.http.HttpServletRequest;

public class UserAgent {
    protected static class UnknownUserAgent extends UserAgent {
        protected UnknownUserAgent (String rawString) {
            super (rawString);
            this.type = BrowserType.Unknown;
            this.device = DeviceType.Unknown;
            this.os = OperationSystem.UNKNOWN;
            this.version = Version.UNKNOWN;
            this.kernel = RenderKernel.UNKNOWN;
        }
    }

    protected BrowserType type;
    protected DeviceType device;
    protected OperationSystem os;
    protected Version version;
    protected RenderKernel kernel;
    protected String rawString;

    /**
     * Package-private, so code outside this package builds instances only from a request; all
     * parsed fields stay null until a setter fills them.
     */
    UserAgent (String rawString) {
        this.rawString = rawString;
    }

    /**
     * Parses the request's User-Agent header and copies the result's fields. rawString is not
     * copied, and a request without the header gives the unknown user agent's fields.
     */
    public UserAgent (HttpServletRequest request) {
        // Servlet header names are matched without regard to case, so the lower-case name finds
        // the User-Agent header.
        String ua = request.getHeader ("user-agent");
        // The parser keeps only static patterns, so a fresh instance per request costs little.
        UserAgentParser parser = new UserAgentParser ();
        UserAgent ua_object = parser.parse (ua);
        this.type = ua_object.type;
        this.device = ua_object.device;
        this.os = ua_object.os;
        this.version = ua_object.version;
        this.kernel = ua_object.kernel;
    }

    public BrowserType getType () {
        return type;
    }

    public void setType (BrowserType type) {
        this.type = type;
    }

    public DeviceType getDevice () {
        return device;
    }

    public void setDevice (DeviceType device) {
        this.device = device;
    }

    public OperationSystem getOs () {
        return os;
    }

    public void setOs (OperationSystem os) {
        this.os = os;
    }

    public Version getVersion () {
        return version;
    }

    public void setVersion (Version version) {
        this.version = version;
    }

    public RenderKernel getKernel () {
        return kernel;
    }

    public void setKernel (RenderKernel kernel) {
        this.kernel = kernel;
    }

    /**
     * rawString is left out of the text.
     */
    @Override
    public String toString () {
        return "UserAgent{" +
                "type=" + type +
                ", kernel=" + kernel +
                ", device=" + device +
                ", os=" + os +
                ", version=" + version +
                '}';
    }
}
