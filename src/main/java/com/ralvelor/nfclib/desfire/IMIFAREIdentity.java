/*
 * Declares operations of an identity card application: selection, authentication, offline
 * transaction issue, read and write, commit, virtual card selection, secure token and application
 * UID reads, and card details. Two nested classes carry data. CardDetails holds card facts with
 * default values, and IssueTransactionParams bundles four byte arrays in final fields.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;
import java.util.List;

import app.desfire.CardType;

import core.SessionKey;
import api.TagInfoProvider;

public interface IMIFAREIdentity {

    boolean isNXP();

    byte[] issueTransaction(IssueTransactionParams transactionParams);

    void authenticate(int keyNumber, SessionKey sessionKey);

    byte[] selectMIFAREIdentityAppAndReturnFCI();

    List<byte[]> readOfflineTransaction();

    void writeOfflineTransaction(IssueTransactionParams transactionParams);

    /**
     * commitTranscation and commitTransaction are two separate methods with the same shape, so an
     * implementation has to provide both.
     */
    byte[] commitTranscation();

    byte[] commitTransaction();

    byte[] selectVirtualCard(byte[] iid, SessionKey macKey, SessionKey encryptionKey);

    byte[] readMIFARESecureToken(SessionKey sessionKey, int offset, int length);

    byte[] getApplicationUID(SessionKey sessionKey);

    CardDetails getCardDetails();

    /**
     * Combines inputs used elsewhere: transaction params as in issueTransaction, MAC and
     * encryption keys as in selectVirtualCard, and offset and length as in readMIFARESecureToken.
     */
    MIFAREIdentityValidationAttributes getMIFAREIdentityValidationAttributes(IssueTransactionParams transactionParams, SessionKey macKey, SessionKey encryptionKey, int offset, int length);

    TagInfoProvider getReader();

    byte[] getUID();

    int getTotalMemory();

    CardType getType();

    byte[] getManufacturerUID();

    String getDeliveryType();

    /**
     * All fields are public and settable. The constructor starts the ints at -1, the strings
     * empty, the arrays null and sak at 0, so a reader should check for these defaults before
     * trusting a value.
     */
    class CardDetails {
        public int vendorID;
        public String cardName;
        public String deliveryType;
        public byte[] uid;
        public int maxTranscieveLength;
        public int totalMemory;
        public int majorVersion;
        public int minorVersion;
        public byte[] atqa;
        public short sak;
        public byte[] historicalBytes;

        public CardDetails() {
            this.vendorID = -1;
            this.cardName = "";
            this.deliveryType = "";
            this.uid = null;
            this.maxTranscieveLength = -1;
            this.totalMemory = -1;
            this.majorVersion = -1;
            this.minorVersion = -1;
            this.atqa = null;
            this.sak = 0;
            this.historicalBytes = null;
        }
    }

    class IssueTransactionParams {
        private final byte[] transactionSummary;
        private final byte[] gpsCoordinates;
        private final byte[] posId;
        private final byte[] unixTime;

        /**
         * Each array is copied in full with Arrays.copyOfRange, so later changes to the caller's
         * arrays do not reach this object. A null argument throws NullPointerException when its
         * length is read.
         */
        public IssueTransactionParams(byte[] posIdArray, byte[] unixTimeArray, byte[] gpsCoordinateArray, byte[] transactionSummaryArray) {
            this.posId = Arrays.copyOfRange(posIdArray, 0, posIdArray.length);
            this.unixTime = Arrays.copyOfRange(unixTimeArray, 0, unixTimeArray.length);
            this.gpsCoordinates = Arrays.copyOfRange(gpsCoordinateArray, 0, gpsCoordinateArray.length);
            this.transactionSummary = Arrays.copyOfRange(transactionSummaryArray, 0, transactionSummaryArray.length);
        }

        /**
         * Getters return the stored copies themselves, so any change a caller makes to a returned
         * array shows in later reads.
         */
        public byte[] getGpsCoordinates() {
            return this.gpsCoordinates;
        }

        public byte[] getPosId() {
            return this.posId;
        }

        public byte[] getTransactionSummary() {
            return this.transactionSummary;
        }

        public byte[] getUnixTime() {
            return this.unixTime;
        }
    }

}
