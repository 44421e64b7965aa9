/*
 * Two constants only; ServiceEvent.create stores the chosen one unchanged.
 */
package protobuf.lite;

/**
 * Which runtime checks and merges the map fields of a schema's messages.
 */
public enum FieldValidator {
    LITE,
    FULL
}
