/*
 * Extends the EV1 card interface, so an EV2 object also offers every EV1 command. The EV2
 * additions start or resume authentication, commit with a transaction MAC or a reader ID, and
 * select a virtual card by its IID.
 */
package com.ralvelor.nfclib.desfire;

import core.SessionKey;

/** DESFire EV2: EV2 authentication and secure messaging, transaction MAC, reader ID and virtual cards. */
public interface IDESFireEV2 extends IDESFireEV1 {

    void authenticateEV2First(int keyNo, SessionKey sessionKey, byte[] pcdCapabilities);

    void authenticateEV2NonFirst(int keyNo, SessionKey sessionKey);

    byte[] commitAndGetTransactionMac();

    byte[] commitReaderId(byte[] readerId);

    byte[] selectVirtualCard(byte[] iid, SessionKey macKey, SessionKey encryptionKey);
}
