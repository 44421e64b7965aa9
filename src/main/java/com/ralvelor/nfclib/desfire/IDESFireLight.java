/*
 * Declares a standalone card interface, extending nothing, that covers ISO select and binary read
 * and update, data and record file access, value operations, transaction commit and abort, EV2 and
 * LRP authentication, PICC and file configuration setters, signature and originality checks, and
 * NDEF. Most file and record operations come in three overloads: a short form, a form taking an
 * MFPCard.CommunicationMode plus access bytes, and a form taking MFPDESFireFile.FileSettings.
 * Types from MFPCard and MFPDESFireFile are reused for modes, random ID and hardware options, and
 * file settings.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.CardType;

import core.SessionKey;
import api.TagInfoProvider;

import ndef.NdefMessage2;

public interface IDESFireLight {

    byte[] isoSelectApplicationByDFName(byte[] dfName);

    void isoSelectPICC();

    byte[] isoSelectApplicationOrFile(byte[] fileId);

    /**
     * This form takes only an offset and a length; the next overload adds a fileId.
     */
    byte[] isoReadBinary(int offset, int length);

    byte[] isoReadBinary(byte[] fileId, int offset, int length);

    byte[] getVersion();

    void formatT4T(int fileSize);

    int getTotalMemory();

    /**
     * getISOFileIDs and getFileIDs are separate methods, and both return byte arrays.
     */
    byte[] getISOFileIDs();

    void setValueFileConfiguration(ValueFileConfigurationStructure valueFileConfigurationStructure);

    void setSecureMessagingConfig(boolean enabled);

    /**
     * Takes both the old and the new key plus a key version; getKeyVersion reads a version back as
     * a single byte per key number.
     */
    void changeKey(int keyNumber, byte[] oldKey, byte[] newKey, byte keyVersion);

    byte[] getManufacturerUID();

    byte[] getCardUID();

    byte getKeyVersion(int keyNumber);

    CardType getType();

    void setUserATS(byte[] ats);

    void setPICCConfiguration(boolean enableRandomID, MFPCard.RandomIDType randomIDType);

    void setUserSAK(byte firstSakByte, byte secondSakByte);

    void setHardwareConfiguration(MFPCard.HardwareOption hardwareOption);

    byte[] getUID();

    void setFailedAuthenticationCounterConfiguration(boolean enabled, int limit, int decrement);

    /**
     * FileRenamingConfigurationStructure carries old and new file numbers and new file IDs for two
     * files; its numbers start at -1 and its IDs at null.
     */
    void setConfigRenameFile(FileRenamingConfigurationStructure fileRenamingConfigurationStructure);

    void setApplicationDFName(byte[] aid, byte[] dfName);

    void clearRecordFile(int fileNumber);

    void clearRecordFile(int fileNumber, MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess, byte readWriteAccess);

    byte[] getFileIDs();

    MFPDESFireFile.FileSettings getFileSettings(int fileNumber);

    void changeFileSettings(int fileNumber, MFPDESFireFile.FileSettings fileSettings);

    void createTransactionMACFile(int fileNumber, MFPDESFireFile.TransactionMACFileSettings transactionMACFileSettings, byte[] key);

    byte[] deleteTransactionMACFile(int fileNumber);

    void isoUpdateBinary(byte[] fileId, int offset, byte[] data);

    void setCapabilityData(boolean enabled, byte[] data);

    byte[] readData(int fileNumber, int offset, int length);

    /**
     * In this overload, access is given as separate read and read-write access bytes; the write
     * overloads take write and read-write bytes instead.
     */
    byte[] readData(int fileNumber, int offset, int length, MFPCard.CommunicationMode communicationMode, byte readAccess, byte readWriteAccess);

    byte[] readData(int fileNumber, int offset, int length, MFPDESFireFile.FileSettings fileSettings);

    void writeData(int fileNumber, int offset, byte[] data);

    void writeData(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode communicationMode, byte writeAccess, byte readWriteAccess);

    void writeData(int fileNumber, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings);

    void abortTransaction();

    /**
     * getValue returns an int, and credit, debit and limitedCredit each take an int value for a
     * file number.
     */
    int getValue(int fileNumber);

    void credit(int fileNumber, int value);

    void debit(int fileNumber, int value);

    void limitedCredit(int fileNumber, int value);

    /**
     * Its only input is returnTransactionMAC, and the declared result is a byte array in both
     * cases.
     */
    byte[] commitTransaction(boolean returnTransactionMAC);

    byte[] readRecords(int fileNumber, int recordOffset, int numberOfRecords);

    byte[] readRecords(int fileNumber, int recordOffset, int numberOfRecords, MFPCard.CommunicationMode communicationMode, byte readAccess, byte readWriteAccess);

    byte[] readRecords(int fileNumber, int recordOffset, int numberOfRecords, MFPDESFireFile.FileSettings fileSettings);

    void updateRecord(int fileNumber, int recordNumber, int offset, byte[] data, MFPCard.CommunicationMode communicationMode, byte writeAccess, byte readWriteAccess);

    void updateRecord(int fileNumber, int recordNumber, int offset, byte[] data);

    void updateRecord(int fileNumber, int recordNumber, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings);

    void writeRecord(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode communicationMode, byte writeAccess, byte readWriteAccess);

    void writeRecord(int fileNumber, int offset, byte[] data);

    void writeRecord(int fileNumber, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings);

    boolean isNXP();

    boolean isT4T();

    String getDeliveryType();

    TagInfoProvider getReader();

    byte[] readSignature();

    boolean doOriginalityCheck();

    /**
     * EV2 and LRP authentication each have a First and a NonFirst form. Only the First forms take
     * pcdCapabilities, and the LRP forms take a raw key array instead of a SessionKey.
     */
    void authenticateEV2First(int keyNumber, SessionKey sessionKey, byte[] pcdCapabilities);

    /**
     * The FileSettings overload of clearRecordFile, declared apart from the other two.
     */
    void clearRecordFile(int fileNumber, MFPDESFireFile.FileSettings fileSettings);

    void authenticateEV2NonFirst(int keyNumber, SessionKey sessionKey);

    byte[] commitReaderId(byte[] readerId);

    void authenticateLRPFirst(int keyNumber, byte[] key, byte[] pcdCapabilities);

    void authenticateLRPNonFirst(int keyNumber, byte[] key);

    NdefMessage2 readNDEF();

    void writeNDEF(NdefMessage2 message);

}
