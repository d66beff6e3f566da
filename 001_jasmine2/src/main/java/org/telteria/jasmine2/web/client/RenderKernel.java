/*
 * Pairs a rendering engine type with its version; both are fixed at construction.
 */
package org.telteria.jasmine2.web.client;

/**
 * The rendering engine read from a User-Agent, with its version.
 */
public class RenderKernel {
    /**
     * Neither field can be reassigned after construction, so this one instance is handed out
     * wherever no engine is known.
     */
    public static final RenderKernel UNKNOWN = new RenderKernel (RenderkernelType.Unknown, Version.UNKNOWN);

    private final RenderkernelType type;
    private final Version version;

    public RenderKernel (RenderkernelType type, Version version) {
        this.type = type;
        this.version = version;
    }

    public RenderkernelType getType () {
        return type;
    }

    public Version getVersion () {
        return version;
    }
}
