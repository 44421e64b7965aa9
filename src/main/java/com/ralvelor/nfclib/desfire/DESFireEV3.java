/*
 * Builds EV3 commands and sends them through the EV2 sendCommand, so inside an EV2 session they
 * are MACed and some answers enciphered, while outside one they go plain. File creation and file
 * settings turn settings objects into CreateFile or ChangeFileSettings bytes. ChangeFileSettings
 * first reads the current settings to pick its protection. Delegated applications share one header
 * builder between the command and the DAM MAC, so both cover the same bytes. The proximity check
 * sends its commands plain and computes its MACs with the key it is given.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import app.desfire.CardType;
import app.desfire.KeyType;
import app.desfire.ReaderContext;
import core.SessionKey;
import crypto.CipherEngine;
import exceptions.IntegrityException;

/**
 * DESFire EV3: EV3 file settings (Secure Dynamic Messaging), UpdateRecord, file counters, delegated (MI-Smart)
 * applications and their MAC, application deletion with the application master key, proximity check and SDM MACs.
 */
public class DESFireEV3 extends DESFireEV2 implements IDESFireEV3 {

    /** CreateStdDataFile, CreateBackupDataFile, CreateValueFile, CreateLinearRecordFile, CreateCyclicRecordFile, CreateTransactionMACFile. */
    static final byte[] CREATE_FILE_COMMANDS = {(byte) 0xCD, (byte) 0xCB, (byte) 0xCC, (byte) 0xC1, (byte) 0xC0, (byte) 0xCE};

    public DESFireEV3(ReaderContext readerContext) {
        super(readerContext);
        mType = CardType.DESFIRE_EV3;
    }

    /** Formats as type 4 tag with an NDEF file filling the free memory. */
    @Override
    public void formatT4T() {
        formatT4T(-1);
    }

    /** The CreateFile data of each settings class: the EV3C ones as their type builds them. */
    static byte[] createFileData(DESFireEV3File.EV3FileSettings settings) {
        // Checked from the most specific class down: any other EV3CFileSettings that reaches the
        // last test is written as a transaction MAC file. Settings outside EV3C use their own
        // toByteArray.
        if (settings instanceof DESFireEV3CFile.StdEV3CDataFileSettings) {
            return DESFireEV3CFile.StdEV3CDataFileSettings.toByteArray((DESFireEV3CFile.StdEV3CDataFileSettings) settings);
        }
        if (settings instanceof DESFireEV3CFile.BackupEV3CDataFileSettings) {
            return DESFireEV3CFile.BackupEV3CDataFileSettings.toByteArray((DESFireEV3CFile.BackupEV3CDataFileSettings) settings);
        }
        if (settings instanceof DESFireEV3CFile.ValueFileSettings) {
            return DESFireEV3CFile.ValueFileSettings.toByteArray((DESFireEV3CFile.ValueFileSettings) settings);
        }
        if (settings instanceof DESFireEV3CFile.RecordFileSettings) {
            return DESFireEV3CFile.RecordFileSettings.toByteArray((DESFireEV3CFile.RecordFileSettings) settings);
        }
        if (settings instanceof DESFireEV3CFile.EV3CFileSettings) {
            return DESFireEV3CFile.EV3CTransactionMacFileSettings.toByteArray((DESFireEV3CFile.EV3CFileSettings) settings);
        }
        return settings.toByteArray();
    }

    @Override
    public void createFile(int fileNumber, byte[] isoFileId, DESFireEV3File.EV3FileSettings settings) {
        // All validations run before anything is sent to the card.
        ParameterValidator.validateFileSettingsForDESFire(settings);
        ParameterValidator.validateFileNumberForDESFire(fileNumber);
        ParameterValidator.validateISOFileID(isoFileId);
        ParameterValidator.validateTMACFileCreationWithISOFID(settings.type);
        ParameterValidator.validateValueFileCreationWithISOFID(settings.type);
        // Header: the file number, then the two ISO identifier bytes in the order given.
        createEV3File(new byte[]{(byte) fileNumber, isoFileId[0], isoFileId[1]}, settings.type, createFileData(settings));
    }

    @Override
    public void createFile(int fileNumber, DESFireEV3File.EV3FileSettings settings) {
        ParameterValidator.validateFileSettingsForDESFire(settings);
        ParameterValidator.validateFileNumberForDESFire(fileNumber);
        createEV3File(new byte[]{(byte) fileNumber}, settings.type, createFileData(settings));
    }

    void createEV3File(byte[] header, DESFireEV3File.EV3FileType type, byte[] settings) {
        // A type whose ordinal passes the table's six entries throws
        // ArrayIndexOutOfBoundsException.
        sendCommand(CREATE_FILE_COMMANDS[type.ordinal()], header, settings, macedInSession(), macedInSession());
    }

    /** GetFileSettings (0xF5): the raw settings. */
    byte[] getRawFileSettings(int fileNumber) {
        // Sent MACed in a session, so transceive checks the answer's MAC.
        return sendCommand((byte) 0xF5, new byte[]{(byte) fileNumber}, new byte[0], macedInSession(), macedInSession());
    }

    /** ChangeFileSettings (0x5F): plain when the file's change right is free (0xE), enciphered otherwise. */
    void changeEV3FileSettings(int fileNumber, byte[] settings) {
        // This read is a command of its own, so in a session it moves the counter before
        // ChangeFileSettings is sent. A byte 2 of 0x3E (low nibble 0x0E) gives plain; 0x30 gives
        // enciphered.
        byte[] current = getRawFileSettings(fileNumber);
        CommunicationType type = (current[2] & 0x0F) == 0x0E ? CommunicationType.Plain : CommunicationType.Enciphered;
        sendCommand((byte) 0x5F, new byte[]{(byte) fileNumber}, settings, type, macedInSession());
    }

    @Override
    public void changeDESFireEV3FileSettings(int fileNumber, DESFireEV3File.EV3FileSettings settings) {
        ParameterValidator.validateFileSettingsForDESFire(settings);
        byte[] data = DESFireEV3File.EV3FileSettings.toByteArray(settings);
        if (settings instanceof DESFireEV3File.StdEV3DataFileSettings) {
            DESFireEV3File.StdEV3DataFileSettings std = (DESFireEV3File.StdEV3DataFileSettings) settings;
            if (std.additionalAccessRights != null) {
                // Bit 0x80 of the first byte announces the count and the access-right pairs
                // appended after it.
                data[0] |= (byte) 0x80;
                data = mUtility.concat(data, new byte[]{std.numberOfAdditionalAccessConditions}, std.additionalAccessRights);
            }
            if (std.isSDMEnabled()) {
                data[0] |= 0x40;
                // Option bits: 0x80 UID mirror, 0x40 read counter, 0x20 counter limit, 0x10
                // encrypted file data, and 0x01 always set; UID mirror with the read counter gives
                // 0xC1.
                byte options = (byte) ((std.isUIDMirroringEnabled() ? 0x80 : 0) | (std.isSDMReadCounterEnabled() ? 0x40 : 0)
                        | (std.isSDMReadCounterLimitEnabled() ? 0x20 : 0) | (std.isSDMEncryptFileDataEnabled() ? 0x10 : 0) | 1);
                // Second access-right byte: its high nibble is the meta-read right, and a low
                // nibble of 0x0F means no file-read right. 0xE1 gives metaRead 0xE and fileRead
                // true.
                int metaRead = (std.getSdmAccessRights()[1] >> 4) & 0x0F;
                boolean fileRead = (std.getSdmAccessRights()[1] & 0x0F) != 0x0F;
                // Each optional field is null when its condition fails, and concat skips nulls, so
                // the field then takes no bytes. UID and counter offsets need meta read 0xE, the
                // PICC data offset a meta-read key of 0 to 4, and the MAC offsets a file-read
                // right. The encryption fields need that right plus encryption, and the limit
                // needs its own flag.
                data = mUtility.concat(data, new byte[]{options}, std.getSdmAccessRights(),
                        std.isUIDMirroringEnabled() && metaRead == 0x0E ? std.getUidOffset() : null,
                        std.isSDMReadCounterEnabled() && metaRead == 0x0E ? std.getSdmReadCounterOffset() : null,
                        metaRead <= 4 ? std.getPiccDataOffset() : null,
                        fileRead ? std.getSdmMacInputOffset() : null,
                        fileRead && std.isSDMEncryptFileDataEnabled() ? std.getSdmEncryptionOffset() : null,
                        fileRead && std.isSDMEncryptFileDataEnabled() ? std.getSdmEncryptionLength() : null,
                        fileRead ? std.getSdmMacOffset() : null,
                        std.isSDMReadCounterLimitEnabled() ? std.getSdmReadCounterLimit() : null);
            }
        }
        changeEV3FileSettings(fileNumber, data);
    }

    /** A standard data file's settings as {@link DESFireEV3File.StdEV3DataFileSettings}; other types as the EV3C parser reads them. */
    @Override
    public DESFireEV3File.EV3FileSettings getDESFireEV3FileSettings(int fileNumber) {
        byte[] data = getRawFileSettings(fileNumber);
        // Only standard data files are rebuilt; every other type is returned as the EV3C parser's
        // own object.
        if (DESFireEV3File.EV3FileType.get(data[0]) != DESFireEV3File.EV3FileType.DataStandard) {
            return DESFireEV3CFileSettingsHelper.parse(data);
        }
        // The cast assumes the parser returns EV3CDataFileSettings for a standard data file; each
        // SDM field is then copied across with one setter each.
        DESFireEV3CFile.EV3CDataFileSettings parsed = (DESFireEV3CFile.EV3CDataFileSettings) DESFireEV3CFileSettingsHelper.parse(data);
        DESFireEV3File.StdEV3DataFileSettings std = new DESFireEV3File.StdEV3DataFileSettings(parsed.comSettings,
                parsed.readAccess, parsed.writeAccess, parsed.readWriteAccess, parsed.changeAccess, parsed.fileSize,
                parsed.numberOfAdditionalAccessConditions, parsed.numberOfAdditionalAccessRights);
        std.setSDMEnabled(parsed.isSDMEnabled());
        std.setUIDMirroringEnabled(parsed.isUIDMirroringEnabled());
        std.setSDMReadCounterEnabled(parsed.isSDMReadCounterEnabled());
        std.setSDMReadCounterLimitEnabled(parsed.isSDMReadCounterLimitEnabled());
        std.setSDMEncryptFileDataEnabled(parsed.isSDMEncryptFileDataEnabled());
        std.setSdmAccessRights(parsed.getSdmAccessRights());
        std.setUidOffset(parsed.getUidOffset());
        std.setSdmReadCounterOffset(parsed.getSdmReadCounterOffset());
        std.setPiccDataOffset(parsed.getPiccDataOffset());
        std.setSdmMacInputOffset(parsed.getSdmMacInputOffset());
        std.setSdmEncryptionOffset(parsed.getSdmEncryptionOffset());
        std.setSdmEncryptionLength(parsed.getSdmEncryptionLength());
        std.setSdmMacOffset(parsed.getSdmMacOffset());
        std.setSdmReadCounterLimit(parsed.getSdmReadCounterLimit());
        return std;
    }

    @Override
    public void createApplication(byte[] aid, EV3ApplicationKeySettings keySettings) {
        // The settings object must also be an EV1ApplicationKeySettings, or the cast throws
        // ClassCastException.
        super.createApplication(aid, (EV1ApplicationKeySettings) keySettings);
    }

    @Override
    public void createApplication(byte[] aid, EV3ApplicationKeySettings keySettings, byte[] isoFileId, byte[] dfName) {
        super.createApplication(aid, (EV1ApplicationKeySettings) keySettings, isoFileId, dfName);
    }

    /** The part of CreateDelegatedApplication (0xC9) the DAM MAC covers: AID, slot, key settings, ISO file ID and DF name. */
    private byte[] delegatedApplicationHeader(byte[] aid, EV3ApplicationKeySettings keySettings,
                                              MISmartApplicationSettings miSmartSettings, byte[] isoFileId, byte[] dfName) {
        // A null ISO file ID and DF name add no bytes. The command and generateMISmartAppMAC both
        // build their header here, so they cover the same bytes.
        return mUtility.concat(aid, miSmartSettings.toByteArray(), keySettings.toByteArray(), isoFileId, dfName);
    }

    @Override
    public void createMISmartApplication(byte[] aid, EV3ApplicationKeySettings keySettings,
                                         MISmartApplicationSettings miSmartSettings, byte[] mac, byte[] keyData) {
        createMISmartApplication(aid, keySettings, miSmartSettings, mac, keyData, null, null);
    }

    /** CreateDelegatedApplication (0xC9): the header, then the enciphered DAM key data and the DAM MAC. */
    @Override
    public void createMISmartApplication(byte[] aid, EV3ApplicationKeySettings keySettings,
                                         MISmartApplicationSettings miSmartSettings, byte[] mac, byte[] keyData,
                                         byte[] isoFileId, byte[] dfName) {
        // Validation applies only when an ISO file ID is given; the short overload passes null for
        // both.
        if (isoFileId != null) {
            ParameterValidator.validateCreateMISmartApplicationParameters(keySettings, isoFileId, dfName);
        }
        // Data part: the key data followed by the MAC, both as supplied by the caller.
        sendCommand((byte) 0xC9, delegatedApplicationHeader(aid, keySettings, miSmartSettings, isoFileId, dfName),
                mUtility.concat(keyData, mac), macedInSession(), macedInSession());
    }

    @Override
    public byte[] generateMISmartAppMAC(byte[] aid, EV3ApplicationKeySettings keySettings,
                                        MISmartApplicationSettings miSmartSettings, byte[] keyData,
                                        SessionKey sessionKey, KeyType keyType) {
        ParameterValidator.validateGenerateMISmartAppMAC(aid, keyData);
        // Built without ISO fields, to match a createMISmartApplication call that passes none.
        return damMac(delegatedApplicationHeader(aid, keySettings, miSmartSettings, null, null), keyData, sessionKey, keyType);
    }

    @Override
    public byte[] generateMISmartAppMAC(byte[] aid, EV3ApplicationKeySettings keySettings,
                                        MISmartApplicationSettings miSmartSettings, byte[] keyData,
                                        SessionKey sessionKey, KeyType keyType, byte[] isoFileId, byte[] dfName) {
        ParameterValidator.validateGenerateMISmartAppMACWithISO(aid, keySettings, keyData, isoFileId, dfName);
        return damMac(delegatedApplicationHeader(aid, keySettings, miSmartSettings, isoFileId, dfName), keyData,
                sessionKey, keyType);
    }

    /** The DAM MAC: the CMAC of {@code C9 || header || key data} under the DAM MAC key, its odd bytes for AES. */
    private byte[] damMac(byte[] header, byte[] keyData, SessionKey key, KeyType keyType) {
        // AES selects the AES engine; every other key type uses the DES engine.
        CipherEngine engine = keyType == KeyType.AES ? getmCbcAESCryptogram() : getmCBCdesCipher();
        byte[] cmac = engine.cmac(key, mUtility.concat(new byte[]{(byte) 0xC9}, header, keyData), null);
        // A CMAC of 8 bytes or less, as from the DES engine, is returned whole; a 16-byte AES CMAC
        // keeps its odd bytes 1, 3 .. 15.
        if (cmac.length <= 8) {
            return cmac;
        }
        byte[] mac = new byte[8];
        for (int i = 0; i < 8; i++) {
            mac[i] = cmac[2 * i + 1];
        }
        return mac;
    }

    @Override
    public void updateRecord(int fileNumber, int recordNumber, int offset, byte[] data) {
        // The communication mode is chosen from getFileSettings for the UpdateRecord command.
        updateRecord(fileNumber, recordNumber, offset, data,
                getCorrectCommunicationSettingsApplied(getFileSettings(fileNumber), DESFireCommandSet.CMD_UPDATE_RECORD));
    }

    /** UpdateRecord (0xDB): file, record number, offset and length (3 bytes each), then the data. */
    @Override
    public void updateRecord(int fileNumber, int recordNumber, int offset, byte[] data,
                             IDESFireEV1.CommunicationType communicationType) {
        ParameterValidator.validateFileNumberForRecordFile(fileNumber);
        ParameterValidator.validateDataForRecordFile(data);
        ParameterValidator.validateOffsetInRecordForRecordFile(offset);
        // Ten header bytes: file 2, record 1, offset 0 and 5 data bytes give 02 01 00 00 00 00 00
        // 05 00 00.
        byte[] header = mUtility.concat(new byte[]{(byte) fileNumber}, mUtility.intToBytes(recordNumber, 3),
                mUtility.intToBytes(offset, 3), mUtility.intToBytes(data.length, 3));
        sendCommand(DESFireCommandSet.CMD_UPDATE_RECORD, header, data, communicationType, macedInSession());
    }

    /** GetFileCounters (0xF6): the SDM read counter (3 bytes) and 2 reserved bytes. */
    @Override
    public byte[] getFileCounters(int fileNumber) {
        // The counters come back enciphered in a session and plain otherwise.
        return sendCommand((byte) 0xF6, new byte[]{(byte) fileNumber}, new byte[0], macedInSession(),
                encipheredInSession());
    }

    @Override
    public boolean verifySecureDynamicMessagingMacWithAESMode(byte[] uid, byte[] counter, byte[] key, byte[] data,
                                                              byte[] mac) {
        // The utility takes its arguments in its own order, data before uid, and gets modulesObj
        // as well.
        return SUNMessageUtility.verifySecureDynamicMessagingMacAESMode(modulesObj, data, uid, counter, key, mac);
    }

    @Override
    public void deleteApplication(byte[] aid, SessionKey sessionKey, KeyType keyType) {
        ParameterValidator.validateAppIDForDeleteAppDESFireEV3(aid);
        // The order matters: the application is selected first, then its key 0 authenticates, then
        // DeleteApplication carries the AID as its header.
        selectApplication(aid);
        if (keyType == KeyType.AES) {
            // AES keys start an EV2 session with no capabilities; other key types use native
            // authentication.
            authenticateEV2First(0, sessionKey, new byte[0]);
        } else {
            authenticate(0, AuthType.Native, keyType, sessionKey);
        }
        sendCommand((byte) 0xDA, aid, new byte[0], macedInSession(), macedInSession());
        // The selection record is reset to 0 after the delete, since the deleted application can
        // no longer be the current one.
        mSelectedApplication = 0;
    }

    @Override
    public void deleteApplication(int aid, SessionKey sessionKey, KeyType keyType) {
        // Converted to three bytes, least significant first: 0x123456 becomes 56 34 12.
        deleteApplication(mUtility.intToBytes(aid, 3), sessionKey, keyType);
    }

    /** The NXP DAM key: the AES CMAC of {@code 01 || diversification input} under the given key. */
    @Override
    public SessionKey getDerivedNXPDAMKey(SessionKey sessionKey, byte[] diversificationInput) {
        ParameterValidator.validateUIDForNXPDAMKeyDerivation(diversificationInput);
        CipherEngine aes = getmCbcAESCryptogram();
        // The 16-byte CMAC becomes the key directly.
        return aes.createKey(aes.cmac(sessionKey, mUtility.concat(new byte[]{0x01}, diversificationInput), null));
    }

    /**
     * PreparePC (0xF0), then the random challenge in {@code numberOfRounds} ProximityCheck (0xF2) rounds, then
     * VerifyPC (0xFD) with the MAC over the options, the response time and the interleaved challenges and answers.
     */
    @Override
    public void proximityCheckEV3(SessionKey sessionKey, int numberOfRounds) {
        // Only counts above 8 are rejected here; with 0, the first division below throws
        // ArithmeticException.
        if (numberOfRounds > 8) {
            throw new IllegalArgumentException("numberOfRounds");
        }
        // The first three bytes of PreparePC's answer enter both MACs below.
        byte[] prepared = sendCommand((byte) 0xF0, null, new byte[0], CommunicationType.Plain, CommunicationType.Plain);
        byte[] challenge = ((app.crypto.ChannelRegistry) modulesObj.channel).randomBytes(8);
        byte[] interleaved = new byte[0];
        int offset = 0;
        // Splits the 8 challenge bytes as evenly as integer division allows, with later rounds
        // taking the remainder: 3 rounds send 2, 3 and 3 bytes, and 8 rounds send one byte each.
        for (int round = 0; offset < 8; round++) {
            int part = (8 - offset) / (numberOfRounds - round);
            byte[] piece = Arrays.copyOfRange(challenge, offset, offset + part);
            offset += part;
            // The header byte is the length of this round's piece.
            byte[] answer = sendCommand((byte) 0xF2, new byte[]{(byte) part}, piece, CommunicationType.Plain,
                    CommunicationType.Plain);
            for (int j = 0; j < part; j++) {
                // Each answer byte is followed by the challenge byte it answers.
                interleaved = mUtility.concat(interleaved, new byte[]{answer[j], piece[j]});
            }
        }
        CipherEngine aes = getmCbcAESCryptogram();
        // The reader's MAC covers FD, the three prepared bytes and the interleaved pairs.
        byte[] macInput = mUtility.concat(new byte[]{(byte) 0xFD}, Arrays.copyOfRange(prepared, 0, 3), interleaved);
        byte[] cmac = aes.cmac(sessionKey, macInput, null);
        byte[] mac = new byte[8];
        for (int i = 0; i < 8; i++) {
            mac[i] = cmac[2 * i + 1];
        }
        byte[] cardMac = sendCommand((byte) 0xFD, null, mac, CommunicationType.Plain, CommunicationType.Plain);
        // The card's MAC uses the same data behind 90 instead of FD. Each of its 8 bytes must
        // equal an odd byte of this CMAC, or IntegrityException is thrown.
        byte[] expected = aes.cmac(sessionKey, mUtility.concat(new byte[]{(byte) 0x90}, Arrays.copyOfRange(prepared, 0, 3),
                interleaved), null);
        for (int i = 0; i < 8; i++) {
            if (cardMac[i] != expected[2 * i + 1]) {
                throw new IntegrityException(null);
            }
        }
    }
}
