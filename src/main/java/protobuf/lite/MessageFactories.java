/*
 * Two constants only; ServiceEvent.create stores the chosen one unchanged.
 */
package protobuf.lite;

/**
 * Which runtime makes new message instances for a schema.
 */
public enum MessageFactories {
    LITE,
    FULL
}
