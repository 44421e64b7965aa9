package protobuf.lite;

/**
 * The wire reader that an extension schema parses from.
 */
public interface ProtoReader {
}
