/*
 * Cannot be instantiated: the private constructor leaves null as the only value of this type.
 */
package b;

/**
 * Marker type of a constructor argument that only tells overloads apart; always passed as null.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
