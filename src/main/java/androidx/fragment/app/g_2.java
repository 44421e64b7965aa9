package androidx.fragment.app;

import api.TagInfoProvider;

/**
 * Wraps the reader transport that a reader context keeps: {@code c(bytes)} sends a command through {@code b}.
 */
public class g_2 {
    public final Object b;
    public final int a;

    public g_2(Object transport, int kind) {
        this.b = transport;
        this.a = kind;
    }

    public byte[] c(byte[] command) {
        return ((TagInfoProvider) b).transceive(command);
    }
}
