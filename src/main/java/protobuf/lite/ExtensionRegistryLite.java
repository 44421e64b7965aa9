/*
 * A single mutable map from a pair of containing default instance and field number to the
 * extension. The record key compares by its components, so a lookup needs no shared key instance.
 */
package protobuf.lite;

import java.util.HashMap;
import java.util.Map;

/**
 * The extensions known when parsing, by containing message and field number.
 */
public final class ExtensionRegistryLite {
    public final Map<ExtensionKey, GeneratedMessageLite.GeneratedExtension<?, ?>> extensions = new HashMap<>();

    public record ExtensionKey(MessageDefault containing, int fieldNumber) {
    }
}
