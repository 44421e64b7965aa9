/*
 * With a single lookup method, an implementation can be a lambda over any settings store.
 */
package protobuf.lite;

/**
 * Reads a flag's value by name; FlagStore reads them from Gservices.
 */
public interface FlagReader {
    Object readGservice(String key);
}
