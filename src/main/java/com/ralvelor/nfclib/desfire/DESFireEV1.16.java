package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import crypto.CipherEngine;
import core.SessionKey;
import codec.DataSerializer;
import exceptions.CryptoException;
import exceptions.IntegrityException;
import exceptions.ParameterException;
import o2.ErrorReporter;
import ndef.NdefMessage2;
import app.desfire.CardType;
import app.desfire.KeyType;
import codec.DataSerializer;

/**
 * Card session state lives in these instance fields. The two static counters are shared by every
 * instance and are rewritten on most calls.
 */
class DESFireEV1 implements IDESFireEV1 {
    // Counters used by the parity checks in the methods below.
    private static int opCounter;
    private static int sequenceCounter = 1;
    public SessionKey sessionKey = null;
    public DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
    public CardType mType = CardType.DEFAULT;
    public int mSelectedApplication = -1;
    public IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
    /**
     * Chaining vector for the CBC helpers. selectApplication sets it to 8 zero bytes, and
     * tripleDes replaces it after every call.
     */
    public byte[] mIV = null;
    public boolean mIsAuthenticated = false;
    public IDESFireEV1.CommandSet mCmdSet = IDESFireEV1.CommandSet.Native;
    public final DataSerializer mUtility;

    // limitedCredit(int fileNo, int value) credits a value file; fileNo must be between 0 and 0x1F.
    @Override
    public void limitedCredit(int fileNo, int value) {
        opCounter = (sequenceCounter + 103) % 128;
        CardType mType = this.mType;
        if (mType == CardType.LEGACY) {
            opCounter = (sequenceCounter + 3) % 128;
            ErrorReporter.getInstance().report(decodeString('\0', 70, 6242).intern());
        } else if (mType == CardType.EV1) {
            ErrorReporter.getInstance().report(decodeString('\0', 70, 6312).intern());
        }
        try {
            // Only the low 7 bits are checked, so 0x80 | 5 passes as file 5 while 0x20 (32) is
            // rejected.
            if ((fileNo & 0x7F) > 31) {
                throw new ParameterException(decodeString('\0', 62, 6382).intern());
            }
            // Negative amounts are rejected here, before any file settings are fetched.
            if (value < 0) {
                throw new ParameterException(decodeString('\0', 63, 6118).intern());
            }
            DESFireFile.FileSettings settings = getFileSettings(fileNo);
            if (settings == null) {
                throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
            }
            // Limited credit applies only to value files. Any other file type is refused before a
            // command is built.
            if (settings.type != DESFireFile.FileType.Value) {
                throw new ParameterException(decodeString('\ueb50', 44, 5521).intern());
            }
            // The communication mode sent comes from the file's own settings, so plain, MACed or
            // enciphered files each get their matching framing.
            limitedCredit(fileNo, value, getCorrectCommunicationSettingsApplied(settings, (byte) 28));
            return;
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
            throw new IntegrityException(decodeString('\0', 19, 1180).intern());
        }
    }

    /**
     * Only key 0 of the PICC level (application 0) is changed. For every other application or key
     * number, keyNo is returned unchanged.
     */
    public byte populateKeyTypeForPiccMasterKey(byte keyNo, KeyType keyType) {
        int next = opCounter + 89;
        sequenceCounter = next % 128;
        if (mSelectedApplication == 0) {
            opCounter = (sequenceCounter + 87) % 128;
            if (keyNo == 0) {
                int check = opCounter + 13;
                sequenceCounter = check % 128;
                if (check % 2 == 0) {
                    throw new NullPointerException();
                }
                // The PICC master key carries its key type in the key number byte.
                switch (keyType) {
                    case DES:
                    case THREEDES:
                        break;
                    case THREE_KEY_THREEDES:
                        keyNo = (byte) (keyNo | 0x40);
                        break;
                    case AES128:
                        keyNo = (byte) (keyNo | 0x80);
                        break;
                    default:
                        return keyNo;
                }
            }
        }
        return keyNo;
    }

    public byte[] prepareChangeKeyCommandHeaderBuffer(byte keyNo, byte newKeyNo, KeyType keyType) {
        int next = sequenceCounter + 39;
        opCounter = next % 128;
        byte[] header;
        if (next % 2 == 0) {
            header = new byte[]{populateKeyTypeForPiccMasterKey(newKeyNo, keyType)};
        } else {
            header = new byte[0];
            header[0] = populateKeyTypeForPiccMasterKey(newKeyNo, keyType);
        }
        return header;
    }

    @Override
    public byte[] readData(int fileNo, int offset, int length) {
        int next = opCounter + 83;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            CardType mType = this.mType;
            if (mType == CardType.LEGACY) {
                sequenceCounter = (opCounter + 123) % 128;
                ErrorReporter.getInstance().report(decodeString('\u7709', 65, 4872).intern());
            } else if (mType == CardType.EV1) {
                opCounter = (sequenceCounter + 75) % 128;
                ErrorReporter.getInstance().report(decodeString('\0', 65, 4937).intern());
            }
            return readDataHelper(fileNo, offset, length);
        }
        throw new NullPointerException();
    }

    @Override
    public byte[] readRecords(int fileNumber, int recordNumber, int numberOfRecords) {
        int next = sequenceCounter + 103;
        opCounter = next % 128;
        if (next % 2 == 0) {
            CardType mType = this.mType;
            if (mType == CardType.LEGACY) {
                ErrorReporter.getInstance().report(decodeString('\u4622', 68, 6897).intern());
                sequenceCounter = (opCounter + 67) % 128;
            } else if (mType == CardType.EV1) {
                sequenceCounter = (opCounter + 9) % 128;
                ErrorReporter.getInstance().report(decodeString('\uee8a', 68, 6965).intern());
            }
            // Argument checks run before getFileSettings, so bad record numbers fail without a
            // card round trip.
            verifyReadRecordsParameters(fileNumber, recordNumber, numberOfRecords);
            try {
                DESFireFile.FileSettings settings = getFileSettings(fileNumber);
                if (settings == null) {
                    throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
                }
                DESFireFile.FileType type = settings.type;
                // The cast below relies on this check, because only cyclic and linear record files
                // carry RecordFileSettings.
                if (type != DESFireFile.FileType.RecordCyclic && type != DESFireFile.FileType.RecordLinear) {
                    throw new ParameterException(decodeString('\0', 45, 7033).intern());
                }
                DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings) settings;
                IDESFireEV1.CommunicationType commType = getCorrectCommunicationSettingsApplied(settings, (byte) -69);
                int recordSize = recordSettings.recordSize;
                // The last argument is the readable size. For example, 16-byte records with 5
                // records present give 80 bytes.
                return readRecords(fileNumber, recordNumber, numberOfRecords, recordSize, commType,
                        recordSize * recordSettings.currentNumberOfRecords);
            } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
                throw new IntegrityException(decodeString('\0', 19, 1180).intern());
            }
        }
        throw new NullPointerException();
    }

    @Override
    public void selectApplication(byte[] applicationId) {
        int next = opCounter + 85;
        sequenceCounter = next % 128;
        try {
            if (next % 2 != 0 ? applicationId.length != 3 : applicationId.length != 2) {
                throw new ParameterException(decodeString('\0', 44, 2783).intern());
            }
            // Selecting an application discards any prior session, so the chaining vector starts
            // again at 8 zero bytes and auth falls back to Native.
            mIV = new byte[8];
            mCurrentAuth = IDESFireEV1.AuthType.Native;
            // The AID bytes are turned into an int before the int overload is called.
            selectApplication(((DataSerializer) mUtility).bytesToInt(applicationId));
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
            throw new IntegrityException(decodeString('\0', 19, 1180).intern());
        }
        sequenceCounter = (opCounter + 73) % 128;
    }

    @Override
    public void setCommandSet(IDESFireEV1.CommandSet mCmdSet) {
        int counter = sequenceCounter;
        opCounter = (counter + 89) % 128;
        this.mCmdSet = mCmdSet;
        opCounter = (counter + 75) % 128;
    }

    public final byte[] tripleDes(byte[] data, DESFireConstants.CipherMode mode) {
        if (getmCBCdesCipher() == null) {
            throw new CryptoException(decodeString('\0', 22, 10687).intern());
        }
        // CBC chaining: after encryption, the next IV must be the last ciphertext block.
        if (mode == DESFireConstants.CipherMode.ENCRYPT) {
            int next = opCounter + 9;
            sequenceCounter = next % 128;
            if (next % 2 == 0) {
                byte[] output = getmCBCdesCipher().encrypt(sessionKey, mIV, data);
                mIV = Arrays.copyOfRange(output, output.length % getmCBCdesCipher().getBlockSize(), output.length);
                return output;
            }
            byte[] output = getmCBCdesCipher().encrypt(sessionKey, mIV, data);
            // For a 24-byte output with 8-byte blocks, the new IV is bytes 16..23.
            mIV = Arrays.copyOfRange(output, output.length - getmCBCdesCipher().getBlockSize(), output.length);
            return output;
        }
        // On decryption the IV comes from the input ciphertext, not the plaintext. That keeps it
        // aligned with what the card will chain on.
        byte[] output = getmCBCdesCipher().decrypt(sessionKey, mIV, data);
        mIV = Arrays.copyOfRange(data, data.length - getmCBCdesCipher().getBlockSize(), data.length);
        opCounter = (sequenceCounter + 51) % 128;
        return output;
    }

    // Native mode chaining: the ECB decipher operation is used in both directions.
    public byte[] tripleDesNative(byte[] data, DESFireConstants.CipherMode mode) {
        int next = opCounter + 103;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            if (getmECBdesCipher() == null) {
                throw new CryptoException(decodeString('\0', 22, 10687).intern());
            }
            byte[] previous = new byte[8];
            byte[] result = new byte[data.length];
            // Receive direction: each deciphered block is XORed with the previous ciphertext
            // block, which is plain CBC decryption.
            if (mode != DESFireConstants.CipherMode.ENCRYPT) {
                for (int offset = 0; offset < data.length; offset += 8) {
                    DataSerializer mUtility = this.mUtility;
                    CipherEngine cipher = getmECBdesCipher();
                    byte[] block = cipher.decrypt(sessionKey, null, Arrays.copyOfRange(data, offset, offset + 8));
                    System.arraycopy(((DataSerializer) mUtility).xor(previous, block), 0, result, offset, 8);
                    // The ciphertext block is saved before the next iteration so it can be XORed
                    // into the following block.
                    System.arraycopy(data, offset, previous, 0, 8);
                }
                return result;
            }
            opCounter = (sequenceCounter + 47) % 128;
            // Send direction: plaintext XOR previous output is passed through the decipher
            // operation, and that output becomes the chain value for the next block.
            for (int offset = 0; offset < data.length; offset += 8) {
                CipherEngine cipher = getmECBdesCipher();
                DataSerializer mUtility = this.mUtility;
                byte[] block = Arrays.copyOfRange(data, offset, offset + 8);
                System.arraycopy(cipher.decrypt(sessionKey, null, ((DataSerializer) mUtility).xor(previous, block)), 0,
                        result, offset, 8);
                System.arraycopy(result, offset, previous, 0, 8);
                sequenceCounter = (opCounter + 67) % 128;
            }
            return result;
        }
        getmECBdesCipher();
        throw new NullPointerException();
    }

    public void updateSelectedFileTypeAndAuthStatus(byte status) {
        int next = opCounter + 93;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            // Each successful select moves one level down, MF to DF to EF. An EF stays an EF.
            switch (mSelectedIsoFileType) {
                case MF:
                    mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.DF;
                    opCounter = (sequenceCounter + 97) % 128;
                    break;
                case DF:
                    mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.EF;
                    sequenceCounter = (opCounter + 27) % 128;
                    break;
                default:
                    break;
            }
            // Status 2 leaves the auth state as it is. Any other status clears authentication,
            // unless the status is 0 and an EF is now selected.
            if (status != 2) {
                int check = sequenceCounter + 55;
                opCounter = check % 128;
                if (check % 2 != 0) {
                    throw new NullPointerException();
                }
                if (status != 0 || mSelectedIsoFileType != DESFireConstants.SELECTED_ISO_FILE_TYPE.EF) {
                    mCurrentAuth = IDESFireEV1.AuthType.Native;
                    mIsAuthenticated = false;
                }
            }
            return;
        }
        mSelectedIsoFileType.ordinal();
        throw new NullPointerException();
    }

    @Override
    public void writeData(int fileNo, int offset, byte[] fileData) {
        int next = opCounter + 21;
        sequenceCounter = next % 128;
        if (next % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        // Legacy cards report a notice and return early. Both paths end in the same
        // writeDataHelper call.
        if (this.mType == CardType.LEGACY) {
            ErrorReporter.getInstance().report(decodeString('\u34cd', 66, 5324).intern());
            writeDataHelper(fileNo, offset, fileData);
            return;
        }
        if (this.mType == CardType.EV1) {
            ErrorReporter.getInstance().report(decodeString('\u4e1f', 66, 5390).intern());
            opCounter = (sequenceCounter + 77) % 128;
        }
        writeDataHelper(fileNo, offset, fileData);
    }

    @Override
    public void writeNDEF(NdefMessage2 message) {
        sequenceCounter = (opCounter + 13) % 128;
        CardType mType = this.mType;
        if (mType == CardType.LEGACY) {
            sequenceCounter = (opCounter + 65) % 128;
            ErrorReporter.getInstance().report(decodeString('\0', 66, 9592).intern());
        } else if (mType == CardType.EV1) {
            int next = sequenceCounter + 71;
            opCounter = next % 128;
            String notice;
            if (next % 2 != 0) {
                notice = decodeString('\0', 70, 10509);
            } else {
                notice = decodeString('\0', 66, 9658);
            }
            ErrorReporter.getInstance().report(notice.intern());
        }
        // NDEF data is written with the default 24-byte 3DES key as a THREEDES key, not with the
        // current session key.
        writeNDEFMessage(message, getmECBdesCipher().createKey(DESFireKeyUtils.KEY_3DES_DEFAULT_24), KeyType.THREEDES);
    }

    @Override
    public void writeRecord(int fileNumber, int recordNumber, byte[] recordData) {
        CardType mType = this.mType;
        if (mType == CardType.LEGACY) {
            ErrorReporter.getInstance().report(decodeString('\0', 68, 6521).intern());
        } else if (mType == CardType.EV1) {
            opCounter = (sequenceCounter + 3) % 128;
            ErrorReporter.getInstance().report(decodeString('\0', 68, 6589).intern());
        }
        // Record data and numbers are checked before the file settings are fetched, so invalid
        // input fails without a round trip.
        verifyWriteRecordParameters(recordData, fileNumber, recordNumber);
        try {
            DESFireFile.FileSettings settings = getFileSettings(fileNumber);
            if (settings == null) {
                throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
            }
            DESFireFile.FileType type = settings.type;
            // Record writes accept only cyclic or linear record files. Any other type is rejected
            // with a parameter error.
            if (type != DESFireFile.FileType.RecordCyclic && type != DESFireFile.FileType.RecordLinear) {
                throw new ParameterException(decodeString('\0', 45, 6657).intern());
            }
            writeRecord(fileNumber, recordNumber, recordData, getCorrectCommunicationSettingsApplied(settings, (byte) 59));
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
            throw new IntegrityException(decodeString('\0', 19, 1180).intern());
        }
        sequenceCounter = (opCounter + 101) % 128;
    }

    /**
     * Locates a native NDEF file by application and file id. isInfoValid starts false, so a fresh
     * instance must not be used until it is set.
     */
    public static class NativeNdefInfo {
        public int appId;
        public int fileid;
        public boolean isInfoValid = false;
    }
}
