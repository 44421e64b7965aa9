/*
 * The steps chain together: the part 1 command is built and sent, its answer is handled to produce
 * the part 2 command, and the part 2 answer is checked with both random numbers, from which the
 * session keys are derived.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Runs an EV2 authentication in two passes with the card and sets up the secure messaging of its session.
 */
interface ISecureMessagingTypeInitializer {

    void initialize(byte keyNumber, byte[] data, Object authKey);

    CommandAPDU generateSecureMessagingPart1Command(byte keyNumber, byte[] data, Object authKey);

    Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command(ResponseAPDU responseAPDU);

    void handleSecureMessagingPart2Response(byte[] rndA, byte[] rndB, ResponseAPDU responseAPDU);

    byte[] generateSessionKeysForSecureMessaging(byte[] rndA, byte[] rndB);
}
