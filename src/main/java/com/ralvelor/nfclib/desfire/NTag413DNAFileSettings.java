package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;

import codec.DataSerializer;

import java.util.Objects;

import app.desfire.ReaderContext;

import exceptions.ParameterException;

public final class NTag413DNAFileSettings {
    private final byte mReadAccess;
    private final byte mReadWriteAccess;
    private final byte mWriteAccess;
    private final INTag413DNA.CommunicationMode mCommunicationMode;
    private final byte mChangeAccess;
    private final boolean mSDMEnable;
    private boolean mEnablePICCDataMirroring;
    private boolean mEnableReadNfcCounter;
    private boolean mEnableVCUIDMirroring;
    private byte mEnableSDMFileReadWithKey = 15;
    private byte mEnableSDMCounterReadWithKey = 14;
    private INTag413DNA.FileType mFileType;
    private int fileSize;
    private byte mUIDOffset = -1, mNfcCtrOffset = -1, mMacInputOffset = -1, mMacOffset = -1;
    // Counters stepped by every member; their parity picks between the branches below
    private static int exchangeIndex = 0x1;
    private static int readerIndex = 0x0;
    private static char[] decodedChars;
    private static long decodeKey;

    static {
        char[] chars = new char[590];
        d_2.g("", "ISO-8859-1", chars, 0, 590);
        decodedChars = chars;
        decodeKey = -3667453011800739276L;
    }

    private static String decodeString(char key, int offset, int length) {
        int reader = readerIndex;
        int step = reader + 11;
        exchangeIndex = step % 128;
        int parity = step % 2;
        char[] chars = new char[length];
        int nextStep = reader + 57;
        exchangeIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        for (int i = 0; !(i >= length); i++) {
            chars[i] = (char) (key ^ i * decodeKey ^ decodedChars[offset + i]);
        }
        return new String(chars);
    }

    private NTag413DNAFileSettings(boolean isSDMEnable, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, INTag413DNA.CommunicationMode communicationMode) {
        mSDMEnable = isSDMEnable;
        mReadAccess = readAccess;
        mWriteAccess = writeAccess;
        mReadWriteAccess = readWriteAccess;
        mChangeAccess = changeAccess;
        mCommunicationMode = communicationMode;
    }

    private static void validateAccessValues(byte value) {
        if (value != (byte) 0x00 && value != (byte) 0x01 && value != (byte) 0x02) {
            int exchange = exchangeIndex;
            int step = exchange + 75;
            readerIndex = step % 128;
            if (step % 2 == 0 ? value != (byte) 0x0e : value != (byte) 0x54) {
                exchange += 99;
                readerIndex = exchange % 128;
                if (exchange % 2 != 0 ? value != (byte) 0x44 : value != (byte) 0x0f) {
                    throw new ParameterException(decodeString('\u0000', 53, 31).intern());
                }
            }
        }
        int step = exchangeIndex + 3;
        readerIndex = step % 128;
        int parity = step % 2;
    }

    private static void checkForNull(INTag413DNA.CommunicationMode communicationMode) {
        int step = readerIndex + 47;
        int exchange = step % 128;
        exchangeIndex = exchange;
        int parity = step % 2;
        if (communicationMode == null) {
            throw new ParameterException(decodeString('\u3cc2', 0, 53).intern());
        }
        exchange += 97;
        readerIndex = exchange % 128;
        if (exchange % 2 != 0) {
            try {
                int trap = 27 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public static NTag413DNAFileSettings getInstance(boolean isSDMEnable, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess, INTag413DNA.CommunicationMode communicationMode) {
        validateAccessValues(readAccess);
        validateAccessValues(writeAccess);
        validateAccessValues(readWriteAccess);
        validateAccessValues(changeAccess);
        checkForNull(communicationMode);
        NTag413DNAFileSettings nTag413DNAFileSettings = new NTag413DNAFileSettings(isSDMEnable, readAccess, writeAccess, readWriteAccess, changeAccess, communicationMode);
        int step = readerIndex + 111;
        exchangeIndex = step % 128;
        int parity = step % 2;
        return nTag413DNAFileSettings;
    }

    private byte[] generateAccessRightsBitMap() {
        int step = readerIndex + 117;
        exchangeIndex = step % 128;
        int parity = step % 2;
        byte readAndWriteAccessRight = (byte) ((byte) (getReadWriteAccess() << 4 & 0xF0) | (getChangeAccess() & 0xF));
        byte readAccessRight = (byte) ((byte) (getReadAccess() << 4 & 0xF0) | (getWriteAccess() & 0xF));
        int nextStep = exchangeIndex + 103;
        readerIndex = nextStep % 128;
        if (nextStep % 2 == 0) {
            return new byte[]{readAndWriteAccessRight, readAccessRight};
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    private byte[] generateSDMAccessRightsBitMap() {
        byte sdmFileReadAccessRight = getEnableSDMFileReadWithKey();
        byte accessRight = 0xf;

        if (sdmFileReadAccessRight != (byte) 0x00) {
            int exchange = exchangeIndex;
            int step = exchange + 75;
            readerIndex = step % 128;
            if (sdmFileReadAccessRight != (byte) 0x01 && sdmFileReadAccessRight != (byte) 0x02) {
                exchange += 123;
                readerIndex = exchange % 128;
                if (exchange % 2 != 0 ? sdmFileReadAccessRight != (byte) 0x3b : sdmFileReadAccessRight != (byte) 0x0f) {
                    throw new ParameterException(decodeString('\0', 84, 82).intern());
                }
            }
        }
        byte sdmCounterReadAccessRight = getEnableSDMCounterReadWithKey();
        if (sdmCounterReadAccessRight != (byte) 0x00 && sdmCounterReadAccessRight != (byte) 0x01) {
            int step = readerIndex + 125;
            exchangeIndex = step % 128;
            if (sdmCounterReadAccessRight != (byte) 0x02 && sdmCounterReadAccessRight != (byte) 0x0f && sdmCounterReadAccessRight != (byte) 0x0e) {
                throw new ParameterException(decodeString('\ueacf', 166, 88).intern());
            }
        }

        if (mEnablePICCDataMirroring) {
            int step = readerIndex + 125;
            exchangeIndex = step % 128;
            int parity = step % 2;
            accessRight = 0xe;
        }

        byte readAndWriteAccessRight = (byte) (sdmFileReadAccessRight | (byte) (accessRight << 4));
        byte readSdmCounterAccessRight = (byte) ((byte) (sdmCounterReadAccessRight | 0xF0));

        return new byte[]{readSdmCounterAccessRight, readAndWriteAccessRight};
    }

    private byte[] generateUIDOffsetBytes() {
        if (isEnableVCUIDMirroring()) {
            int step = exchangeIndex + 115;
            readerIndex = step % 128;
            int parity = step % 2;
            if (parity != 0) {
                boolean piccDataMirroringEnable = isPICCDataMirroringEnable();
                boolean mirroringDisabled;
                try {
                    int trap = 24 / 0;
                    mirroringDisabled = !piccDataMirroringEnable;
                } catch (Throwable th) {
                    throw th;
                }
                if (mirroringDisabled) {
                    return null;
                }
            } else if (!isPICCDataMirroringEnable()) {
                return null;
            }
            byte[] uidOffsetBytes = ((DataSerializer) ReaderContext.getProvider()).encodeOffset(getUIDOffset(), 3);
            int nextStep = exchangeIndex + 5;
            readerIndex = nextStep % 128;
            if (nextStep % 2 == 0) {
                return uidOffsetBytes;
            }
            try {
                int trap = 48 / 0;
                return uidOffsetBytes;
            } catch (Throwable th) {
                throw th;
            }
        }
        return null;
    }

    private byte[] generateNfcCtrOffsetBytes() {
        int step = readerIndex + 31;
        exchangeIndex = step % 128;
        int parity = step % 2;
        counterCheck:
        {
            if (parity == 0) {
                boolean enableReadNfcCounter = isEnableReadNfcCounter();
                try {
                    int trap = 80 / 0;
                } catch (Throwable th) {
                    throw th;
                }
                if (!enableReadNfcCounter) {
                    break counterCheck;
                }
            } else if (!isEnableReadNfcCounter()) {
                break counterCheck;
            }
            int nextStep = exchangeIndex + 125;
            readerIndex = nextStep % 128;
            int nextParity = nextStep % 2;
            if (isPICCDataMirroringEnable()) {
                return ((DataSerializer) ReaderContext.getProvider()).encodeOffset(getNfcCtrOffset(), 3);
            }
        }
        int lastStep = exchangeIndex + 33;
        readerIndex = lastStep % 128;
        if (lastStep % 2 == 0) {
            return null;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    private byte generateSDMOptionsBitMap() {
        int step = readerIndex + 77;
        int exchange = step % 128;
        exchangeIndex = exchange;
        int parity = step % 2;
        byte sdmUiNfcTagModeBitMap;

        if (!mEnableReadNfcCounter) {
            sdmUiNfcTagModeBitMap = (byte) 0x1;
        } else {
            exchange += 79;
            readerIndex = exchange % 128;
            if (exchange % 2 != 0) {
                sdmUiNfcTagModeBitMap = (byte) 0x07;
            } else {
                sdmUiNfcTagModeBitMap = (byte) 0x41;
            }
        }

        if (isEnableVCUIDMirroring()) {
            int nextStep = readerIndex + 55;
            exchangeIndex = nextStep % 128;
            int nextParity = nextStep % 2;
            sdmUiNfcTagModeBitMap |= 0x80;
        }
        return sdmUiNfcTagModeBitMap;
    }

    private byte[] generateMacInputOffset() {
        int step = readerIndex + 89;
        exchangeIndex = step % 128;
        int parity = step % 2;
        byte[] offset = ((DataSerializer) ReaderContext.getProvider()).encodeOffset(getMacInputOffset(), 3);
        int nextStep = exchangeIndex + 67;
        readerIndex = nextStep % 128;
        if (nextStep % 2 == 0) {
            return offset;
        }
        try {
            int trap = 11 / 0;
            return offset;
        } catch (Throwable th) {
            throw th;
        }
    }

    private byte[] generateMacOffset() {
        int step = exchangeIndex + 51;
        readerIndex = step % 128;
        int parity = step % 2;
        byte[] offset = ((DataSerializer) ReaderContext.getProvider()).encodeOffset(getMacOffset(), 3);
        int nextStep = exchangeIndex + 37;
        readerIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return offset;
    }

    public final byte[] toByteArray() {
        byte[] orgBytes = generateAccessRightsBitMap();
        if (isSecureDynamicMessagingEnable()) {
            int step = exchangeIndex + 3;
            readerIndex = step % 128;
            int parity = step % 2;
            byte[] finalBytes = generateBitMapForChangeFileSettings(orgBytes);
            int nextStep = readerIndex + 7;
            exchangeIndex = nextStep % 128;
            if (nextStep % 2 != 0) {
                return finalBytes;
            }
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            return new byte[]{mCommunicationMode.getValue(), orgBytes[0], orgBytes[1]};
        }
    }

    // Appends SDM options, SDM access rights and the enabled offsets to the access rights
    private byte[] generateBitMapForChangeFileSettings(byte[] orgBytes) {
        byte[] secondaryBytes = {(byte) (mCommunicationMode.getValue() & 0xFF | 64), orgBytes[0], orgBytes[1]};
        byte sdmByte = generateSDMOptionsBitMap();
        byte[] sdmOptions = ((DataSerializer) ReaderContext.getProvider()).appendOption(secondaryBytes, sdmByte);
        byte[] sdmAccessRights = generateSDMAccessRightsBitMap();
        byte[] byteArray = ((DataSerializer) ReaderContext.getProvider()).concatAll(new byte[][]{sdmOptions, sdmAccessRights});
        byte[] uidByteArray = generateUIDOffsetBytes();

        if (uidByteArray != null) {
            int step = exchangeIndex + 67;
            readerIndex = step % 128;
            int parity = step % 2;
            byteArray = ((DataSerializer) ReaderContext.getProvider()).concatAll(new byte[][]{byteArray, uidByteArray});
        }

        byte[] nfcCTrByteArray = generateNfcCtrOffsetBytes();
        if (nfcCTrByteArray != null) {
            int step = readerIndex + 55;
            exchangeIndex = step % 128;
            int parity = step % 2;
            byteArray = ((DataSerializer) ReaderContext.getProvider()).concatAll(new byte[][]{byteArray, nfcCTrByteArray});
        }
        if (getEnableSDMFileReadWithKey() != 0xf) {
            int step = exchangeIndex + 23;
            readerIndex = step % 128;
            int parity = step % 2;
            byte[] macInputOffsetByteArray = generateMacInputOffset();
            byteArray = ((DataSerializer) ReaderContext.getProvider()).concatAll(new byte[][]{byteArray, macInputOffsetByteArray});
            byte[] macArray = generateMacOffset();
            byteArray = ((DataSerializer) ReaderContext.getProvider()).concatAll(new byte[][]{byteArray, macArray});
            int nextStep = exchangeIndex + 7;
            readerIndex = nextStep % 128;
            int nextParity = nextStep % 2;
        }

        int step = readerIndex + 81;
        exchangeIndex = step % 128;
        if (step % 2 != 0) {
            return byteArray;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final INTag413DNA.FileType getFileType() {
        int reader = readerIndex;
        int step = reader + 77;
        exchangeIndex = step % 128;
        int parity = step % 2;
        INTag413DNA.FileType fileTypeCopy = mFileType;
        int nextStep = reader + 101;
        exchangeIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return fileTypeCopy;
    }

    public final byte getWriteAccess() {
        byte writeAccessValueCopy;
        int step = exchangeIndex + 29;
        readerIndex = step % 128;
        if (step % 2 != 0) {
            writeAccessValueCopy = mWriteAccess;
            try {
                int trap = 65 / 0;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            writeAccessValueCopy = mWriteAccess;
        }
        return writeAccessValueCopy;
    }

    public final byte getReadWriteAccess() {
        int step = exchangeIndex + 103;
        readerIndex = step % 128;
        if (step % 2 == 0) {
            return mReadWriteAccess;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final byte getChangeAccess() {
        int step = exchangeIndex + 91;
        int reader = readerIndex = step % 128;
        int parity = step % 2;
        byte changeAccessValueCopy = mChangeAccess;
        int nextStep = reader + 29;
        exchangeIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return changeAccessValueCopy;
    }

    public final byte getReadAccess() {
        int step = exchangeIndex + 73;
        readerIndex = step % 128;
        if (step % 2 == 0) {
            return mReadAccess;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final void enablePICCDataMirroring(boolean enablePICCDataMirroring) {
        int reader = readerIndex;
        int step = reader + 75;
        exchangeIndex = step % 128;
        int parity = step % 2;
        mEnablePICCDataMirroring = enablePICCDataMirroring;
        int nextStep = reader + 51;
        exchangeIndex = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    public final void enableReadNfcCounter(boolean enableReadNfcCounter) {
        int step = exchangeIndex + 39;
        readerIndex = step % 128;
        boolean oddStep = step % 2 != 0;
        mEnableReadNfcCounter = enableReadNfcCounter;
        if (!oddStep) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final void enableVCUIDMirroring(boolean enableVCUIDMirroring) {
        int step = readerIndex + 61;
        int exchange = step % 128;
        exchangeIndex = exchange;
        boolean evenStep = step % 2 == 0;
        mEnableVCUIDMirroring = enableVCUIDMirroring;
        if (evenStep) {
            try {
                int trap = 42 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        exchange += 5;
        readerIndex = exchange % 128;
        int parity = exchange % 2;
    }

    public final byte getNfcCtrOffset() {
        int exchange = exchangeIndex;
        int step = exchange + 59;
        readerIndex = step % 128;
        int parity = step % 2;
        byte nfcCtrOffsetCopy = mNfcCtrOffset;
        int nextStep = exchange + 121;
        readerIndex = nextStep % 128;
        if (nextStep % 2 != 0) {
            try {
                int trap = 14 / 0;
                return nfcCtrOffsetCopy;
            } catch (Throwable th) {
                throw th;
            }
        }
        return nfcCtrOffsetCopy;
    }

    public final void enableSDMCounterReadWithKey(byte enableSDMCounterReadWithKey) {
        int step = readerIndex + 35;
        exchangeIndex = step % 128;
        boolean oddStep = step % 2 != 0;
        mEnableSDMCounterReadWithKey = enableSDMCounterReadWithKey;
        if (!oddStep) {
            try {
                int trap = 63 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public final byte getEnableSDMCounterReadWithKey() {
        int step = exchangeIndex + 105;
        int reader = step % 128;
        readerIndex = reader;
        if (step % 2 == 0) {
            byte counterReadWithKey = mEnableSDMCounterReadWithKey;
            reader += 33;
            exchangeIndex = reader % 128;
            if (reader % 2 != 0) {
                return counterReadWithKey;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final void setNfcCtrOffset(byte nfcCtrOffset) {
        int exchange = exchangeIndex;
        int step = exchange + 41;
        readerIndex = step % 128;
        int parity = step % 2;
        mNfcCtrOffset = nfcCtrOffset;
        int nextStep = exchange + 61;
        readerIndex = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    public final void enableSDMFileReadWithKey(byte enableSDMFileReadWithKey) {
        int step = readerIndex + 73;
        int exchange = exchangeIndex = step % 128;
        int parity = step % 2;
        mEnableSDMFileReadWithKey = enableSDMFileReadWithKey;
        int nextStep = exchange + 5;
        readerIndex = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    public final byte getEnableSDMFileReadWithKey() {
        int exchange = exchangeIndex;
        int step = exchange + 15;
        readerIndex = step % 128;
        int parity = step % 2;
        byte sdmFileReadWithKey = mEnableSDMFileReadWithKey;
        int nextStep = exchange + 109;
        readerIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return sdmFileReadWithKey;
    }

    public final void setMacInputOffset(byte macInputOffset) {
        int reader = readerIndex;
        int step = reader + 97;
        exchangeIndex = step % 128;
        boolean oddStep = step % 2 != 0;
        mMacInputOffset = macInputOffset;
        if (oddStep) {
            reader += 117;
            exchangeIndex = reader % 128;
            int parity = reader % 2;
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final void setMacOffset(byte macOffset) {
        int step = readerIndex + 43;
        exchangeIndex = step % 128;
        boolean evenStep = step % 2 == 0;
        mMacOffset = macOffset;
        if (evenStep) {
            try {
                int trap = 55 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public final byte getMacInputOffset() {
        int step = readerIndex + 103;
        int exchange = exchangeIndex = step % 128;
        int parity = step % 2;
        byte macOffsetCopy = mMacInputOffset;
        int nextStep = exchange + 1;
        readerIndex = nextStep % 128;
        if (nextStep % 2 != 0) {
            try {
                int trap = 20 / 0;
                return macOffsetCopy;
            } catch (Throwable th) {
                throw th;
            }
        }
        return macOffsetCopy;
    }

    public final byte getMacOffset() {
        int step = readerIndex + 115;
        int exchange = exchangeIndex = step % 128;
        int parity = step % 2;
        byte macOffsetCopy = mMacOffset;
        int nextStep = exchange + 95;
        readerIndex = nextStep % 128;
        if (nextStep % 2 == 0) {
            return macOffsetCopy;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final void setFileSize(int fileSize) {
        int step = readerIndex + 73;
        int exchange = exchangeIndex = step % 128;
        int parity = step % 2;
        this.fileSize = fileSize;
        int nextStep = exchange + 117;
        readerIndex = nextStep % 128;
        if (nextStep % 2 == 0) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final int getFileSize() {
        int step = exchangeIndex + 107;
        int reader = readerIndex = step % 128;
        int parity = step % 2;
        int fileSizeCopy = fileSize;
        int nextStep = reader + 19;
        exchangeIndex = nextStep % 128;
        if (nextStep % 2 == 0) {
            try {
                int trap = 60 / 0;
                return fileSizeCopy;
            } catch (Throwable th) {
                throw th;
            }
        }
        return fileSizeCopy;
    }

    public final void setUIDOffset(byte UIDOffset) {
        int step = readerIndex + 65;
        exchangeIndex = step % 128;
        boolean oddStep = step % 2 != 0;
        mUIDOffset = UIDOffset;
        if (oddStep) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final byte getUIDOffset() {
        int step = readerIndex + 105;
        exchangeIndex = step % 128;
        byte UIDOffsetCopy;
        if (step % 2 != 0) {
            UIDOffsetCopy = mUIDOffset;
        } else {
            UIDOffsetCopy = mUIDOffset;
            try {
                int trap = 82 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return UIDOffsetCopy;
    }

    public final void setFileType(INTag413DNA.FileType fileType) {
        int step = exchangeIndex + 65;
        int reader = readerIndex = step % 128;
        int parity = step % 2;
        mFileType = fileType;
        int nextStep = reader + 27;
        exchangeIndex = nextStep % 128;
        if (nextStep % 2 != 0) {
            return;
        }
        try {
            int trap = 28 / 0;
            return;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final String toString() {
        String description = decodeString('\ua678', 254, 34).intern()
                + mSDMEnable
                + decodeString('\u0d7f', 288, 14).intern()
                + mReadAccess
                + decodeString('\u0000', 302, 15).intern()
                + mWriteAccess
                + decodeString('\u0000', 317, 19).intern()
                + mReadWriteAccess
                + decodeString('\u0000', 336, 16).intern()
                + mChangeAccess
                + decodeString('\u0000', 352, 21).intern()
                + mCommunicationMode
                + decodeString('\ud075', 373, 12).intern()
                + mFileType
                + decodeString('\u5310', 385, 24).intern()
                + mEnableVCUIDMirroring
                + decodeString('\u5b8a', 409, 24).intern()
                + mEnableReadNfcCounter
                + decodeString('\ub48a', 433, 27).intern()
                + mEnablePICCDataMirroring
                + decodeString('\uaf2a', 460, 28).intern()
                + mEnableSDMFileReadWithKey
                + decodeString('\u0000', 488, 31).intern()
                + mEnableSDMCounterReadWithKey
                + decodeString('\u4bac', 519, 13).intern()
                + mUIDOffset
                + decodeString('\u0000', 532, 16).intern()
                + mNfcCtrOffset
                + decodeString('\u0000', 548, 18).intern()
                + mMacInputOffset
                + decodeString('\u0000', 566, 13).intern()
                + mMacOffset
                + decodeString('\ua65a', 579, 11).intern()
                + fileSize
                + '}';
        int step = readerIndex + 41;
        exchangeIndex = step % 128;
        int parity = step % 2;
        return description;
    }

    public final boolean isEnableReadNfcCounter() {
        int reader = readerIndex;
        int step = reader + 47;
        exchangeIndex = step % 128;
        if (step % 2 != 0) {
            boolean enableReadNfcCounterValue = mEnableReadNfcCounter;
            reader += 117;
            exchangeIndex = reader % 128;
            int parity = reader % 2;
            return enableReadNfcCounterValue;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final boolean isSecureDynamicMessagingEnable() {
        int step = exchangeIndex + 93;
        readerIndex = step % 128;
        if (step % 2 == 0) {
            return mSDMEnable;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final boolean isPICCDataMirroringEnable() {
        int step = exchangeIndex + 109;
        int reader = readerIndex = step % 128;
        int parity = step % 2;
        boolean piccDataValue = mEnablePICCDataMirroring;
        int nextStep = reader + 113;
        exchangeIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return piccDataValue;
    }

    public final INTag413DNA.CommunicationMode getCommunicationMode() {
        int step = exchangeIndex + 55;
        int reader = step % 128;
        readerIndex = reader;
        if (step % 2 == 0) {
            INTag413DNA.CommunicationMode communicationModeValue = mCommunicationMode;
            reader += 9;
            exchangeIndex = reader % 128;
            if (reader % 2 != 0) {
                return communicationModeValue;
            }
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final boolean isEnableVCUIDMirroring() {
        int step = readerIndex + 67;
        int exchange = exchangeIndex = step % 128;
        int parity = step % 2;
        boolean enableVCUIDMirroring = mEnableVCUIDMirroring;
        int nextStep = exchange + 41;
        readerIndex = nextStep % 128;
        if (nextStep % 2 == 0) {
            return enableVCUIDMirroring;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }
}
