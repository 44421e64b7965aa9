package protobuf.lite;

/**
 * Bytes of a message-set item that an extension schema parses.
 */
public interface ServiceWrapper {
}
