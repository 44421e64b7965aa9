package ndef;

/**
 * An NDEF message as the card products hand it in and out; {@code protobuf.lite.FlagStore} plays it.
 */
public interface NdefMessage2 {
}
