/*
 * Declares EV3 card operations on top of IDESFireEV2: file creation and settings typed with
 * DESFireEV3File.EV3FileSettings, application creation with EV3ApplicationKeySettings, MISmart
 * application creation and its MAC, record updates, file counters, secure dynamic messaging MAC
 * checks, application deletion, DAM key derivation and a proximity check. Several operations come
 * as overload pairs. The longer form adds an ISO file ID and DF name or a communication type, or
 * the pair takes the AID as a different type.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.CardType;
import app.desfire.KeyType;

import core.SessionKey;

import ndef.NdefMessage2;

public interface IDESFireEV3
        extends IDESFireEV2 {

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

    /**
     * A third formatT4T overload, taking no file size, next to the two inherited ones.
     */
    void formatT4T();

    void createFile(int fileNumber, byte[] isoFileId, DESFireEV3File.EV3FileSettings ev3FileSettings);

    void createFile(int fileNumber, DESFireEV3File.EV3FileSettings ev3FileSettings);

    void changeDESFireEV3FileSettings(int fileNumber, DESFireEV3File.EV3FileSettings ev3FileSettings);

    DESFireEV3File.EV3FileSettings getDESFireEV3FileSettings(int fileNumber);

    void createApplication(byte[] aid, EV3ApplicationKeySettings ev3ApplicationKeySettings);

    /**
     * Same as the two-argument form, but it also takes an ISO file ID and a DF name as byte
     * arrays.
     */
    void createApplication(byte[] aid, EV3ApplicationKeySettings ev3ApplicationKeySettings, byte[] isoFileId, byte[] dfName);

    void createMISmartApplication(byte[] aid, EV3ApplicationKeySettings ev3ApplicationKeySettings, MISmartApplicationSettings mISmartApplicationSettings, byte[] mac, byte[] keyData);

    void createMISmartApplication(byte[] aid, EV3ApplicationKeySettings ev3ApplicationKeySettings, MISmartApplicationSettings mISmartApplicationSettings, byte[] mac, byte[] keyData, byte[] isoFileId, byte[] dfName);

    @Override
    NdefMessage2 readNDEF();

    @Override
    void writeNDEF(NdefMessage2 message);

    void updateRecord(int fileNumber, int recordNumber, int offset, byte[] data);

    void updateRecord(int fileNumber, int recordNumber, int offset, byte[] data, IDESFireEV1.CommunicationType communicationType);

    @Override
    byte[] getManufacturerUID();

    @Override
    byte[] getUID();

    byte[] getFileCounters(int fileNumber);

    boolean verifySecureDynamicMessagingMacWithAESMode(byte[] uid, byte[] counter, byte[] key, byte[] data, byte[] mac);

    @Override
    int getTotalMemory();

    /**
     * Here the AID is a byte array; the next overload takes it as an int.
     */
    void deleteApplication(byte[] aid, SessionKey sessionKey, KeyType keyType);

    void deleteApplication(int aid, SessionKey sessionKey, KeyType keyType);

    /**
     * Takes the same AID, key settings, MISmart settings and key data as createMISmartApplication,
     * plus a session key and key type. It returns a byte array, the same type as that method's mac
     * parameter.
     */
    byte[] generateMISmartAppMAC(byte[] aid, EV3ApplicationKeySettings ev3ApplicationKeySettings, MISmartApplicationSettings mISmartApplicationSettings, byte[] keyData, SessionKey sessionKey, KeyType keyType);

    byte[] generateMISmartAppMAC(byte[] aid, EV3ApplicationKeySettings ev3ApplicationKeySettings, MISmartApplicationSettings mISmartApplicationSettings, byte[] keyData, SessionKey sessionKey, KeyType keyType, byte[] isoFileId, byte[] dfName);

    SessionKey getDerivedNXPDAMKey(SessionKey sessionKey, byte[] diversificationInput);

    void proximityCheckEV3(SessionKey sessionKey, int numberOfRounds);
}
