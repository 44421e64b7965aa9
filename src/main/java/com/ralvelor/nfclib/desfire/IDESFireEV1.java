/*
 * Declares the operations of a DESFire EV1 card object: application and file management, key
 * handling, data, value and record access, and ISO 7816 file commands, together with the small
 * types they exchange. Many operations come in two overloads, one taking a CommunicationType and
 * one leaving it out. The settings types shown alongside supply their own encodings, so the card
 * object passes along what their toByteArray methods produce.
 */
package com.ralvelor.nfclib.desfire;

import java.util.ArrayList;

import api.TagInfoProvider;
import app.desfire.CardType;
import app.desfire.KeyType;
import core.SessionKey;
import ndef.NdefMessage2;

/**
 * The DESFire EV1 card: the commands {@link DESFireEV1} sends, and the modes they are sent in.
 */
public interface IDESFireEV1 {

    /** How a session was authenticated: native DES/3DES, ISO 3DES/3K3DES, or AES. */
    enum AuthType {
        Native, ISO, AES
    }

    /** How a command's data travels: plain, with a MAC, or enciphered (file setting byte 0, 1, 3). */
    enum CommunicationType {
        Plain, MACed, Enciphered;

        public static CommunicationType get(byte value) {
            // Only the low two bits count, so 0x00 and 0x02 give Plain, 0x01 and 0x21 give MACed,
            // and 0x03 gives Enciphered.
            switch (value & 0x03) {
                case 0x01:
                    return MACed;
                case 0x03:
                    return Enciphered;
                default:
                    return Plain;
            }
        }
    }

    /** Native DESFire frames, or the same commands wrapped in ISO 7816 APDUs (CLA 0x90). */
    enum CommandSet {
        Native, ISO
    }

    /** What getCardDetails reports. */
    class CardDetails {
        /**
         * -1 and empty strings are the starting values and so mark a field that has not been set;
         * the array fields start null and sak starts at 0.
         */
        public int vendorID = -1;
        public String cardName = "";
        public String deliveryType = "";
        public byte[] uid;
        public int maxTranscieveLength = -1;
        public int totalMemory = -1;
        public int freeMemory = -1;
        public int majorVersion = -1;
        public int minorVersion = -1;
        public byte[] atqa;
        public short sak;
        public byte[] historicalBytes;
    }

    void abortTransaction();

    void changeFileSettings(int fileNo, DESFireFile.FileSettings fileSettings);

    void changeKey(int keyNo, KeyType keyType, byte[] oldKey, byte[] newKey, byte newKeyVersion);

    /**
     * The settings object carries its own encoding: EV1PICCKeySettings gives one byte,
     * EV3ApplicationKeySettings two or three.
     */
    void changeKeySettings(EV1KeySettings keySettings);

    void clearRecordFile(int fileno, CommunicationType communication);

    void commitTransaction();

    void credit(int fileNo, int value, CommunicationType comm);

    void debit(int fileNo, int value, CommunicationType comm);

    void deleteApplication(int appno);

    void deleteFile(int fileNo);

    void format();

    void formatT4T(int fileSize, SessionKey sesKey, byte[] newKeyBytes);

    int[] getApplicationIDs();

    /**
     * Each returned record pairs an AID and an ISO file identifier with the DF name as
     * DirectoryFileNameInfo.
     */
    ArrayList<DirectoryFileNameInfo> getDFName();

    byte[] getFileIDs();

    int[] getISOFileIDs();

    /**
     * The returned settings carry the access rights that DESFireUtil compares with free access to
     * decide whether value commands can travel in plain.
     */
    DESFireFile.FileSettings getFileSettings(int fileNo);

    EV1KeySettings getKeySettings();

    byte[] getKeyVersion(int keyNumber);

    byte getKeyVersionFor(int keyNumber);

    TagInfoProvider getReader();

    int getValue(int fileNo, CommunicationType type);

    boolean isT4T();

    void isoAppendRecord(byte fid, byte offset, byte[] data);

    byte[] isoReadBinary(byte[] sfi, int offset, int length);

    byte[] isoReadRecords(byte recordNumber, byte modeP1P2, int expectedLength);

    void isoSelectFile(byte[] id, byte selector);

    void isoSelectFileEFunderDF(byte[] fid);

    void isoSelectMasterFile();

    void isoUpdateBinary(byte[] sfi, int offset, byte[] data);

    void limitedCredit(int fileNumber, int value, CommunicationType securityLevel);

    byte[] readData(int fileNumber, int offset, int length, CommunicationType commType, int totalLength);

    NdefMessage2 readNDEF();

    byte[] readRecords(int fileNumber, int recordNumber, int expectedRecordNumbers, int recordSize, CommunicationType commType, int totalLength);

    void selectApplication(int appId);

    /**
     * The payload is the option byte followed by its data, as
     * EV1PICCConfigurationSettings.toByteArray lays it out.
     */
    void setConfigurationByte(EV1PICCConfigurationSettings settings);

    void writeData(int fileNo, int offset, byte[] data, CommunicationType communicationType);

    void writeRecord(int fileNo, int offset, byte[] data, CommunicationType communicationType);

    void createApplication(byte[] appId, EV1ApplicationKeySettings keySettings);

    void deleteApplication(byte[] appId);

    void createApplication(byte[] appId, EV1ApplicationKeySettings keySettings, byte[] isoFileId, byte[] dfName);

    byte[] isoSelectFile(boolean selectPICCMasterApplication, byte selectionControl, boolean returnFci, byte[] fileIdentifier);

    void debit(int fileNo, int amount);

    void credit(int fileNo, int amount);

    void clearRecordFile(int fileNo);

    void formatT4T(int fileNo);

    void authenticate(int keyNo, AuthType authType, KeyType keyType, SessionKey key);

    void createFile(int fileNo, DESFireFile.FileSettings fileSettings);

    void createFile(int fileNo, byte[] isoFid, DESFireFile.FileSettings fileSettings);

    String getAuthStatus();

    CardDetails getCardDetails();

    CommandSet getCommandSet();

    String getDeliveryType();

    int getFreeMemory();

    byte[] getManufacturerUID();

    int getTotalMemory();

    CardType getType();

    byte[] getUID();

    int getValue(int fileNumber);

    byte[] getVersion();

    boolean isNXP();

    void isoAuthenticate(int keyNo, KeyType keyType, SessionKey sessionKeyType);

    byte[] isoReadBinary(int fileNumber, int bytesToRead);

    void limitedCredit(int fileNo, int value);

    byte[] readData(int fileNo, int offset, int length);

    byte[] readRecords(int fileNumber, int recordNumber, int numberOfRecords);

    void selectApplication(byte[] applicationId);

    /**
     * The chosen command set also decides which status check DESFireUtil applies to a
     * DESFireResponse: the SW1 SW2 trailer for ISO, the status in mSW2 for native.
     */
    void setCommandSet(CommandSet mCmdSet);

    void writeData(int fileNo, int offset, byte[] fileData);

    void writeNDEF(NdefMessage2 message);

    void writeRecord(int fileNumber, int recordNumber, byte[] recordData);
}
