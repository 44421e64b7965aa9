package s2;

/** The device has no NFC adapter. */
public class NfcUnavailableException extends RuntimeException {
}
