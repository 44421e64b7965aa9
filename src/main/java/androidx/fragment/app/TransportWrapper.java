/*
 * Holds a transport object and an int kind, and forwards transceive calls to the transport as a
 * TagInfoProvider.
 */
package androidx.fragment.app;

import api.TagInfoProvider;

/**
 * Wraps the reader transport that a reader context keeps: {@code transceive(bytes)} sends a command through
 * {@code transport}.
 */
public class TransportWrapper {
    public final Object transport;
    public final int kind;

    public TransportWrapper(Object transport, int kind) {
        this.transport = transport;
        this.kind = kind;
    }

    public byte[] transceive(byte[] command) {
        // The cast throws ClassCastException when transport is not a TagInfoProvider.
        return ((TagInfoProvider) transport).transceive(command);
    }
}
