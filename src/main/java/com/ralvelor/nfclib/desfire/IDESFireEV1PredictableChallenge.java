/*
 * Declares a card interface on top of IDESFireEV1 that adds setters for a VCUID and an AID, and a
 * setter and getter for an authentication counter, all as byte arrays. The rest of its methods
 * restate inherited ones.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.CardType;

import core.SessionKey;

import ndef.NdefMessage2;

public interface IDESFireEV1PredictableChallenge
        extends IDESFireEV1 {

    void setVCUID(byte[] vcuid);

    @Override
    boolean isNXP();

    @Override
    boolean isT4T();

    @Override
    CardType getType();

    @Override
    String getDeliveryType();

    @Override
    void formatT4T(int fileSize);

    @Override
    void formatT4T(int fileSize, SessionKey sessionKey, byte[] data);

    void setAID(byte[] aid);

    @Override
    NdefMessage2 readNDEF();

    @Override
    void writeNDEF(NdefMessage2 message);

    @Override
    byte[] getManufacturerUID();

    @Override
    byte[] getUID();

    void setAuthenticationCounter(byte[] counter);

    byte[] getAuthenticationCounter();

    @Override
    int getTotalMemory();
}
