/*
 * Declares an EV3C card on top of IDESFireEV3, adding file operations typed with
 * DESFireEV3CFile.EV3CFileSettings and a group of MFC operations. The MFC calls line up by type.
 * constructMFCLicense builds a license byte array from block settings, and computeMFCLicenseMAC
 * takes a license, data and a session key. createMFCMapping and both restrictMFCUpdate forms take
 * a license together with a licenseMac.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.CardType;

import core.SessionKey;

import ndef.NdefMessage2;

public interface IDESFireEV3C
        extends IDESFireEV3 {

    @Override
    boolean isNXP();

    @Override
    boolean isT4T();

    @Override
    CardType getType();

    @Override
    String getDeliveryType();

    @Override
    NdefMessage2 readNDEF();

    @Override
    void formatT4T(int fileSize);

    @Override
    void formatT4T(int fileSize, SessionKey sessionKey, byte[] data);

    @Override
    int getTotalMemory();

    void createFile(int fileNumber, byte[] isoFileId, DESFireEV3CFile.EV3CFileSettings ev3CFileSettings);

    void createFile(int fileNumber, DESFireEV3CFile.EV3CFileSettings ev3CFileSettings);

    void changeDESFireEV3CFileSettings(int fileNumber, DESFireEV3CFile.EV3CFileSettings ev3CFileSettings);

    DESFireEV3CFile.EV3CFileSettings getDESFireEV3CFileSettings(int fileNumber);

    byte[] constructMFCLicense(EV3CMFCMappingBlockSettings[] blockSettings);

    byte[] computeMFCLicenseMAC(byte[] license, byte[] data, SessionKey sessionKey);

    void enableMFCLicenseMACKey(byte[] key, byte[] keyVersion);

    void createMFCMapping(int fileNumber, EV3CMFCMappingFileSettings ev3CMFCMappingFileSettings, EV3CMFCMappingBlockSettings[] blockSettings, byte[] license, byte[] licenseMac);

    EV3CMFCState getMifareClassicCardState();

    void changeToMFCStateKilled();

    void restrictMFCUpdate(EV3CMFCMappingBlockSettings[] blockSettings, byte[] license, byte[] licenseMac);

    /**
     * Takes value pair configurations instead of block settings; the license and licenseMac
     * parameters match the block-settings form.
     */
    void restrictMFCUpdate(EV3CMFCValuePairConfiguration[] valuePairConfigurations, byte[] license, byte[] licenseMac);

    /**
     * Takes two block numbers plus two flags, one for restore and one for transfer.
     */
    void restoreTransfer(int sourceBlock, int destinationBlock, boolean restoreFlag, boolean transferFlag);

    @Override
    byte[] getFileCounters(int fileNumber);

    @Override
    void writeNDEF(NdefMessage2 message);

    @Override
    byte[] getManufacturerUID();

    @Override
    byte[] getUID();
}
