package protobuf.lite;

/**
 * How a schema keeps the unknown fields of a message: UT is the kept set, UB the one being built.
 */
public interface UnknownFieldHandler<UT, UB> {
}
