/*
 * Mutable holder for an operating system's type, version and architecture, each of which starts at
 * its Unknown value; UNKNOWN is a shared instance with those defaults.
 */
package org.telteria.jasmine2.web.client;

/**
 * The operating system read from a User-Agent: its type, version and architecture.
 */
public class OperationSystem {
    /**
     * Shared and mutable, so calling a setter on this instance changes it for every code path that
     * uses UNKNOWN.
     */
    public static final OperationSystem UNKNOWN = new OperationSystem ();

    private OSType type = OSType.Unknown;
    private Version version = Version.UNKNOWN;
    private Architecture architecture = Architecture.Unknown;

    public OSType getType () {
        return type;
    }

    public void setType (OSType type) {
        this.type = type;
    }

    public Version getVersion () {
        return version;
    }

    public void setVersion (Version version) {
        this.version = version;
    }

    public Architecture getArchitecture () {
        return architecture;
    }

    public void setArchitecture (Architecture architecture) {
        this.architecture = architecture;
    }
}
