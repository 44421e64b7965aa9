package util;

/**
 * The byte utility's type as the reader context hands it out; {@code codec.DataSerializer} implements it.
 */
public interface BlockOps {
}
