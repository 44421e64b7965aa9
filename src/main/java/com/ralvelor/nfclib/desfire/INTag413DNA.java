/*
 * Declares the operations of an NTAG 413 DNA tag object: originality and signature checks,
 * EV2-style authentication, key changes, file settings, plain or protected data access through
 * native and ISO commands, and NDEF. It also checks the MACs the tag places in dynamic messages.
 * Its CommunicationMode and CardDetails are separate types from those of IDESFireEV1.
 */
package com.ralvelor.nfclib.desfire;

import api.TagInfoProvider;
import app.desfire.CardType;
import core.SessionKey;
import ndef.NdefMessage2;

/** NTAG 413 DNA: EV2 authentication, standard data files with SDM, NFC counters, signature and configuration. */
public interface INTag413DNA {

    /** File communication modes, by their file-option value. */
    enum CommunicationMode {
        /**
         * getValue returns the code written into file settings; no constant uses 0x02.
         */
        Plain((byte) 0x00), MACed((byte) 0x01), FULL((byte) 0x03);

        private final byte value;

        CommunicationMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    enum FileType {
        StandardData, UNKNOWN
    }

    /**
     * Like the EV1 card details but without freeMemory; -1 and empty strings mean a field has not
     * been set.
     */
    class CardDetails {
        public int vendorID = -1;
        public String cardName = "";
        public String deliveryType = "";
        public byte[] uid;
        public int maxTranscieveLength = -1;
        public int totalMemory = -1;
        public int majorVersion = -1;
        public int minorVersion = -1;
        public byte[] atqa;
        public short sak;
        public byte[] historicalBytes;
    }

    boolean doAsymmetricOriginalityCheck(byte[] randomBytes);

    boolean doOriginalityCheck();

    TagInfoProvider getReader();

    byte[] readData(int fileNo, int offset, int length);

    void writeData(int fileNo, int offset, byte[] data);

    void writeNDEF(NdefMessage2 ndefMessage);

    NdefMessage2 readNDEF();

    byte[] readData(int fileNo, int offset, int length, CommunicationMode communicationMode, int expectedLength);

    void writeData(int fileNo, int offset, byte[] data, CommunicationMode communicationMode);

    void authenticateFirst(int keyNo, SessionKey sessionKey, byte[] pcdCapabilities);

    void authenticateNonFirst(int keyNo, SessionKey sessionKey);

    @Deprecated
    void authenticateNonFirst(int keyNo, SessionKey sessionKey, byte[] pcdCapabilities);

    void changeFileSettings(int fileNo, NTag413DNAFileSettings fileSettings);

    void changeKey(int keyNo, byte[] oldKey, byte[] newKey, byte newKeyVersion);

    CardDetails getCardDetails();

    String getDeliveryType();

    NTag413DNAFileSettings getFileSettings(int fileNo);

    byte getKeyVersion(int keyNo);

    byte[] getManufacturerUID();

    int getNFCCounters(int fileNo);

    int getTotalMemory();

    CardType getType();

    byte[] getUID();

    byte[] getVersion();

    boolean isNXP();

    byte[] readBinary(byte[] fileId, int offset, int length);

    byte[] readSignature();

    void select(byte control, boolean option, byte[] identifier);

    void setConfiguration(NTAG413DNAConfigurationSettings configurationSettings);

    void updateBinary(byte[] fileId, int offset, byte[] data);

    boolean verifySecureDynamicMessagingMac(byte[] key, byte[] uid, byte[] counter, byte[] macInput, byte[] mac);
}
