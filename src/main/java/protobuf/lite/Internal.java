/*
 * Both stream classes encode and decode strings with this one UTF-8 charset.
 */
package protobuf.lite;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Constants of the protobuf-lite runtime.
 */
public final class Internal {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private Internal() {
    }
}
