package protobuf.lite;

/**
 * How the messages of one class are read and written; SchemaRegistry hands out one per class.
 */
public interface Schema<T> {
}
