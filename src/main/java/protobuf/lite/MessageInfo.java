/*
 * Holds three values fixed at construction, and ServiceEvent reads them when a schema is built.
 * Nothing is checked, so a null default instance is stored as given.
 */
package protobuf.lite;

/**
 * What a schema is built from: the message's default instance, its syntax (1 for messages that
 * carry extensions) and whether it is read as proto3.
 */
public final class MessageInfo {
    private final MessageDefault defaultInstance;
    private final int syntax;
    private final boolean proto3;

    public MessageInfo(MessageDefault defaultInstance, int syntax, boolean proto3) {
        this.defaultInstance = defaultInstance;
        this.syntax = syntax;
        this.proto3 = proto3;
    }

    public MessageDefault getDefaultInstance() {
        return defaultInstance;
    }

    public int getSyntax() {
        return syntax;
    }

    public boolean isProto3() {
        return proto3;
    }
}
