package protobuf.lite;

/**
 * The wire writer that an extension schema serializes to.
 */
public interface ProtoOutput {
}
