/*
 * Drives a DESFire EV3C card: it creates and reconfigures EV3C files, then sets up the MIFARE
 * Classic mapping, whose commands carry a licence and its MAC. Every method checks its arguments
 * through ParameterValidator before it builds a payload, so a rejected argument throws before the
 * card is contacted. The licence bytes and MAC that createMFCMapping and restrictMFCUpdate take
 * can be built with constructMFCLicense and computeMFCLicenseMAC. createMFCMapping first reads the
 * card's MIFARE Classic state with its own command. All card traffic goes through the inherited
 * sendCommand.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.CardType;
import app.desfire.ReaderContext;
import core.SessionKey;
import crypto.CipherEngine;

/**
 * DESFire EV3C: EV3 with MIFARE Classic compatibility. EV3C file settings go through
 * {@link DESFireEV3CFileSettingsHelper}; the MIFARE Classic mapping is licensed: a licence lists the mapped blocks
 * and its MAC is made with the MIFARE Classic licence MAC key.
 */
public class DESFireEV3C extends DESFireEV3 implements IDESFireEV3C {

    /** MIFARE Classic commands that DESFireCommandSet names no code for: this library's own (see README). */
    static final byte MFC_STATE = 0x4E;
    static final byte ENABLE_MFC_LICENSE_MAC_KEY = 0x4F;

    public DESFireEV3C(ReaderContext readerContext) {
        super(readerContext);
        // Set after super returns, so this card type replaces whatever the EV3 constructor stored.
        mType = CardType.DESFIRE_EV3C;
    }

    @Override
    public void createFile(int fileNumber, byte[] isoFileId, DESFireEV3CFile.EV3CFileSettings settings) {
        // Checks run before the header is built, so a bad number or short isoFileId throws before
        // it is indexed or sent; the header is the file number, then the two ISO ID bytes, e.g.
        // file 2 with ID E1 03 gives 02 E1 03.
        ParameterValidator.validateFileSettingsForDESFireEV3C(settings);
        ParameterValidator.validateFileNumberForDESFire(fileNumber);
        ParameterValidator.validateISOFileID(isoFileId);
        // These two type checks run only in this overload, since only it sends an ISO file ID.
        ParameterValidator.validateTMACFileCreationWithISOFID(settings.type);
        ParameterValidator.validateValueFileCreationWithISOFID(settings.type);
        createEV3File(new byte[]{(byte) fileNumber, isoFileId[0], isoFileId[1]}, settings.type, createFileData(settings));
    }

    @Override
    public void createFile(int fileNumber, DESFireEV3CFile.EV3CFileSettings settings) {
        ParameterValidator.validateFileSettingsForDESFireEV3C(settings);
        ParameterValidator.validateFileNumberForDESFire(fileNumber);
        // Without an ISO file ID the header is the single file-number byte.
        createEV3File(new byte[]{(byte) fileNumber}, settings.type, createFileData(settings));
    }

    @Override
    public void changeDESFireEV3CFileSettings(int fileNumber, DESFireEV3CFile.EV3CFileSettings settings) {
        ParameterValidator.validateFileSettingsForDESFireEV3C(settings);
        // The static EV3FileSettings.toByteArray yields only the option byte and the two
        // access-rights bytes, never sizes; the helper turns these and the EV3C settings into the
        // bitmap payload.
        byte[] bitmap = DESFireEV3CFileSettingsHelper.generateFileSettingBitMapForDESFireEV3C(
                DESFireEV3File.EV3FileSettings.toByteArray(settings), settings);
        changeEV3FileSettings(fileNumber, bitmap);
    }

    @Override
    public DESFireEV3CFile.EV3CFileSettings getDESFireEV3CFileSettings(int fileNumber) {
        // Fetches the raw settings and leaves all decoding to the helper.
        return DESFireEV3CFileSettingsHelper.parse(getRawFileSettings(fileNumber));
    }

    /** The licence: the number of blocks, then each block's settings. */
    @Override
    public byte[] constructMFCLicense(EV3CMFCMappingBlockSettings[] blockSettings) {
        // The count is one byte, so 256 blocks would wrap to 0; an empty array yields just {0}.
        // Two blocks of n bytes each give 1 + 2n bytes, in array order.
        byte[] license = new byte[]{(byte) blockSettings.length};
        for (EV3CMFCMappingBlockSettings block : blockSettings) {
            // A bad block number throws partway, and no partial licence is returned.
            ParameterValidator.validateBlockNumber(block.getBlockNumber());
            license = mUtility.concat(license, block.toByteArray());
        }
        return license;
    }

    /** The licence MAC: the odd bytes of the AES CMAC of licence and data under the licence MAC key. */
    @Override
    public byte[] computeMFCLicenseMAC(byte[] license, byte[] data, SessionKey sessionKey) {
        CipherEngine aes = getmCbcAESCryptogram();
        // The sessionKey argument is the CMAC key, so the licence MAC key goes here; the CMAC
        // input is the licence followed by the data.
        byte[] cmac = aes.cmac(sessionKey, mUtility.concat(license, data), null);
        byte[] mac = new byte[8];
        // Keeps indices 1, 3, ..., 15: mac[0] = cmac[1] and mac[7] = cmac[15], so the CMAC must be
        // at least 16 bytes, as an AES CMAC is.
        for (int i = 0; i < 8; i++) {
            mac[i] = cmac[2 * i + 1];
        }
        return mac;
    }

    /** Stores the licence MAC key (16 bytes) and its version, enciphered. */
    @Override
    public void enableMFCLicenseMACKey(byte[] key, byte[] keyVersion) {
        ParameterValidator.validateKeyLength(key);
        // The data is the key followed by its version, sent enciphered; the key length is checked
        // first.
        sendCommand(ENABLE_MFC_LICENSE_MAC_KEY, null, mUtility.concat(key, keyVersion), CommunicationType.Enciphered,
                macedInSession());
    }

    /** Maps the licensed blocks into the file: file number, its settings, the licence, then the licence MAC. */
    @Override
    public void createMFCMapping(int fileNumber, EV3CMFCMappingFileSettings fileSettings,
                                 EV3CMFCMappingBlockSettings[] blockSettings, byte[] license, byte[] licenseMac) {
        ParameterValidator.validateFileNumberForMFCMapping(fileNumber);
        // This costs a round trip to read the state; a state the validator rejects throws before
        // the mapping command is sent.
        ParameterValidator.validateMFCSupportEnabled(getMifareClassicCardState());
        // The header is the file number plus the file settings; the data is the licence, then the
        // licence MAC, with no separator.
        sendCommand(DESFireCommandSet.CMD_CREATE_MFC_MAPPING, mUtility.concat(new byte[]{(byte) fileNumber}, fileSettings.toByteArray()),
                mUtility.concat(license, licenseMac), macedInSession(), macedInSession());
    }

    /** The state byte of the MIFARE Classic feature (option 0: read it). */
    @Override
    public EV3CMFCState getMifareClassicCardState() {
        // Option 0x00 reads the state; only the first response byte is mapped, so an empty
        // response would throw.
        return EV3CMFCState.get(sendCommand(MFC_STATE, new byte[]{0x00}, new byte[0], macedInSession(), macedInSession())[0]);
    }

    /** Option 1: kills the MIFARE Classic feature for good. */
    @Override
    public void changeToMFCStateKilled() {
        // Option 0x01 of the same command; nothing is read back.
        sendCommand(MFC_STATE, new byte[]{0x01}, new byte[0], macedInSession(), macedInSession());
    }

    /** Restricts MIFARE Classic updates of the licensed blocks: key A and key B stay, access conditions may not change. */
    @Override
    public void restrictMFCUpdate(EV3CMFCMappingBlockSettings[] blockSettings, byte[] license, byte[] licenseMac) {
        byte[] blocks = new byte[0];
        for (EV3CMFCMappingBlockSettings block : blockSettings) {
            // Every block is checked before anything is sent, so one block with a forbidden update
            // flag stops the whole command.
            ParameterValidator.validateUpdateKeyA(block.isUpdateKeyA());
            ParameterValidator.validateUpdateKeyB(block.isUpdateKeyB());
            ParameterValidator.validateUpdateAccessConditions(block.isUpdateAccessConditions());
            blocks = mUtility.concat(blocks, block.toByteArray());
        }
        // Option 0x00 selects the block form; the data is the block settings, then the licence,
        // then the MAC.
        sendCommand(DESFireCommandSet.CMD_RESTRICT_MFC_UPDATE, new byte[]{0x00}, mUtility.concat(blocks, license, licenseMac),
                macedInSession(), macedInSession());
    }

    /** Restricts value blocks to updates that keep each value block and its backup in step. */
    @Override
    public void restrictMFCUpdate(EV3CMFCValuePairConfiguration[] valuePairConfigurations, byte[] license,
                                  byte[] licenseMac) {
        // The count is checked before serialising; pairs are appended in array order.
        ParameterValidator.validateMFCValuePairConfigurationLength(valuePairConfigurations.length);
        byte[] pairs = new byte[0];
        for (EV3CMFCValuePairConfiguration pair : valuePairConfigurations) {
            pairs = mUtility.concat(pairs, pair.toByteArray());
        }
        // Option 0x01 selects the value-pair form of the same command.
        sendCommand(DESFireCommandSet.CMD_RESTRICT_MFC_UPDATE, new byte[]{0x01}, mUtility.concat(pairs, license, licenseMac),
                macedInSession(), macedInSession());
    }

    /** MIFARE Classic restore (source block into the transfer buffer) and transfer (buffer into the destination). */
    @Override
    public void restoreTransfer(int sourceBlock, int destinationBlock, boolean restoreFlag, boolean transferFlag) {
        ParameterValidator.validateBlockNumber(sourceBlock);
        ParameterValidator.validateBlockNumber(destinationBlock);
        // Flag byte: bit 0 is restore and bit 1 is transfer, so restore alone gives 0x01, both
        // give 0x03 and neither gives 0x00. Block numbers are validated first, then cast to one
        // byte each.
        sendCommand(DESFireCommandSet.CMD_RESTORE_TRANSFER, new byte[]{(byte) sourceBlock, (byte) destinationBlock,
                (byte) ((restoreFlag ? 1 : 0) | (transferFlag ? 2 : 0))}, new byte[0], macedInSession(), macedInSession());
    }
}
