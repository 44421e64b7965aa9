package protobuf.lite;

/**
 * The default instance of a message class, which a schema is built for.
 */
public interface MessageDefault {
}
