package s2;

/** The device's NFC adapter is switched off. */
public class NfcDisabledException extends RuntimeException {
}
