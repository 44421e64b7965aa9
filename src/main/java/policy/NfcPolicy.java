/*
 * All five checks read the same static flag, NfcReader.licensed, on every call without caching it.
 * Their answers are therefore always equal and change together whenever that flag changes.
 */
package policy;

/**
 * The licence policy the card factory and the reader helpers ask. It answers from the licence state that
 * {@code NfcReader.initialize} leaves: nothing is allowed before a licence was validated.
 */
public class NfcPolicy {
    public static boolean isAvailable() {
        return app.desfire.NfcReader.licensed;
    }

    public static boolean allowsFactory() {
        return app.desfire.NfcReader.licensed;
    }

    public static boolean allowsEv1() {
        return app.desfire.NfcReader.licensed;
    }

    public static boolean allowsEv2() {
        return app.desfire.NfcReader.licensed;
    }

    public static boolean allowsNtag() {
        return app.desfire.NfcReader.licensed;
    }
}
