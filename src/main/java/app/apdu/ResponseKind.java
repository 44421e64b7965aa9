/*
 * Sorts a card's answer to the type probe into one of three kinds.
 */
package app.apdu;

/** How a card answered the type probe of {@code IsoDepTypeResolver}. */
public enum ResponseKind {
    PRIMARY, SECONDARY, UNKNOWN
}
