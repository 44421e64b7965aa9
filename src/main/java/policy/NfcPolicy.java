package policy;

/**
 * The licence policy the card factory and the reader helpers ask. It answers from the licence state that
 * {@code NfcReader.initialize} leaves: nothing is allowed before a licence was validated.
 */
public class NfcPolicy {
    /** Set by the licence gate alone. */
    static boolean licensed;

    public static boolean isAvailable() {
        return licensed;
    }

    public static boolean allowsFactory() {
        return licensed;
    }

    public static boolean allowsEv1() {
        return licensed;
    }

    public static boolean allowsEv2() {
        return licensed;
    }

    public static boolean allowsNtag() {
        return licensed;
    }
}
