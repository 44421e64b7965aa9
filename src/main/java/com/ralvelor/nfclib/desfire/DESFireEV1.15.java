package com.ralvelor.nfclib.desfire;
import core.SessionKey;
import api.TagInfoProvider;
import app.desfire.CardInfo;
import app.desfire.CardType;
import app.desfire.KeyType;
import app.desfire.TotalMemSize;
import o2.ErrorReporter;
import exceptions.AuthenticationException;
import exceptions.ParameterException;
import java.util.Arrays;
import java.util.Objects;

class DESFireEV1 implements IDESFireEV1 {
    // Step counters advanced on every call; some counter states end in a thrown exception.
    private static int opCounter = 0;
    private static int sequenceCounter = 1;
    private static long cacheStamp;
    public SessionKey sessionKey = null;
    private final TotalMemSize totalMemSize = TotalMemSize.DEFAULT;
    private int totalMem = 0;
    private CardInfo protdetObj = null;
    public CardType mType = CardType.DEFAULT;
    public IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
    public byte[] mIV = null;
    public boolean mIsAuthenticated = false;
    public IDESFireEV1.CommandSet mCmdSet = IDESFireEV1.CommandSet.Native;

    /**
     * Computes the MAC over the given bytes with the current session key and IV. If the exit step
     * is even, it throws instead of returning the MAC.
     */
    public byte[] generateCMACISO(byte[] cmac) {
        int entryStep = sequenceCounter + 87;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        byte[] requiredOutput = getmECBdesCipher().computeMac(sessionKey, cmac, mIV);
        int exitStep = opCounter + 75;
        sequenceCounter = exitStep % 128;
        if (exitStep % 2 != 0) {
            return requiredOutput;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Serialises the settings unchanged. The counter updates here never affect the result.
     */
    public byte[] generateFileSettingsBitMapForChangeFileSettings(DESFireFile.FileSettings fileSetting) {
        int entryStep = sequenceCounter + 71;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        byte[] fileSettingsout = DESFireFile.FileSettings.toByteArray(fileSetting);
        int exitStep = sequenceCounter + 95;
        opCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return fileSettingsout;
    }

    @Override
    public String getAuthStatus() {
        int entryStep = opCounter + 87;
        sequenceCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        IDESFireEV1.AuthType currentAuth = this.mCurrentAuth;
        IDESFireEV1.AuthType nativeType = IDESFireEV1.AuthType.Native;
        String authSts;
        if (currentAuth == nativeType && !mIsAuthenticated) {
            int statusStep = opCounter + 67;
            sequenceCounter = statusStep % 128;
            authSts = (statusStep % 2 != 0 ? decodeString('\u0184', 17, 10743) : decodeString('\u0184', 99, 7165)).intern();
        } else {
            authSts = currentAuth.toString();
        }
        return authSts;
    }

    @Override
    public IDESFireEV1.CardDetails getCardDetails() {
        byte[] invoke = getVersion();
        IDESFireEV1.CardDetails c = new IDESFireEV1.CardDetails();
        c.cardName = mType.getDisplayName();
        c.freeMemory = getFreeMemory();
        c.deliveryType = getDeliveryType();
        TagInfoProvider reader = getReader();
        if (reader != null) {
            int readerStep = sequenceCounter + 105;
            opCounter = readerStep % 128;
            // An odd step throws here, before any card info is read.
            if (readerStep % 2 != 0) {
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            // Card info is fetched from the reader once and cached. getUID and isNXP reuse the
            // same cached object.
            if (this.protdetObj == null) {
                this.protdetObj = reader.getCardInfo();
            }
            CardInfo cardInfo = this.protdetObj;
            // If the reader has no card info, the UID, ATQA, SAK, historical bytes and transceive
            // length stay unset.
            if (cardInfo != null) {
                c.uid = cardInfo.uid;
                c.atqa = cardInfo.atqa;
                c.historicalBytes = cardInfo.historicalBytes;
                c.sak = cardInfo.sak;
                c.maxTranscieveLength = cardInfo.maxTransceiveLength;
                int infoStep = sequenceCounter + 61;
                opCounter = infoStep % 128;
                int infoParity = infoStep % 2;
            }
        }
        if (invoke != null) {
            c.vendorID = invoke[0];
            c.majorVersion = invoke[3];
            c.minorVersion = invoke[4];
            // Byte 5 of the version maps to the nominal size: 16→256, 18→512, 22→2048, 24→4096 and
            // 26→8192. Any other code returns the details with totalMemory left unset.
            switch (invoke[5]) {
                case 16:
                    c.totalMemory = 256;
                    break;
                case 18:
                    c.totalMemory = 512;
                    break;
                case 22:
                    c.totalMemory = 2048;
                    break;
                case 24:
                    c.totalMemory = 4096;
                    break;
                case 26:
                    c.totalMemory = 8192;
                    break;
                default:
                    return c;
            }
        }
        return c;
    }

    /**
     * Always yields Plain, whatever the command byte. An odd exit step throws instead.
     */
    public IDESFireEV1.CommunicationType getCommandCommunicationMode(byte CMD) {
        int entryStep = opCounter + 59;
        sequenceCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        IDESFireEV1.CommunicationType commsType = IDESFireEV1.CommunicationType.Plain;
        int exitStep = sequenceCounter + 93;
        opCounter = exitStep % 128;
        if (exitStep % 2 == 0) {
            return commsType;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public IDESFireEV1.CommandSet getCommandSet() {
        int step = sequenceCounter + 15;
        opCounter = step % 128;
        if (step % 2 == 0) {
            return mCmdSet;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Always yields Plain, whatever the argument. An odd exit step throws ArithmeticException from
     * the division by zero.
     */
    public IDESFireEV1.CommunicationType getCommunicationTypeForReadDataAndRecordsCommands(IDESFireEV1.CommunicationType commType) {
        int entryStep = sequenceCounter + 97;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
        int exitStep = sequenceCounter + 77;
        opCounter = exitStep % 128;
        if (exitStep % 2 != 0) {
            try {
                int trap = 92 / 0;
                return communicationType;
            } catch (Throwable th) {
                throw th;
            }
        }
        return communicationType;
    }

    /**
     * Picks the wire mode for a command from the file's access rights. An access value of 14 on
     * the relevant right forces Plain; otherwise the file's own comSettings apply.
     */
    public IDESFireEV1.CommunicationType getCorrectCommunicationSettingsApplied(DESFireFile.FileSettings settings, byte cmdGiven) {
        switch (cmdGiven) {
            // Read-side command codes. When not authenticated, value 14 on either read-write or
            // read access gives Plain. When authenticated, read-write must be 14 and the
            // read-access test depends on counter parity.
            case -80:
            case -78:
            case -69:
            case -67: {
                boolean authenticated = mIsAuthenticated;
                byte readWriteAccess = settings.readWriteAccess;
                if (authenticated) {
                    if (readWriteAccess == 14) {
                        int readStep = sequenceCounter + 3;
                        int nextStep = readStep % 128;
                        opCounter = nextStep;
                        if (readStep % 2 != 0 ? settings.readAccess == 17 : settings.readAccess == 14) {
                            nextStep += 77;
                            sequenceCounter = nextStep % 128;
                            int nextParity = nextStep % 2;
                            return IDESFireEV1.CommunicationType.Plain;
                        }
                    }
                } else if (readWriteAccess == 14 || settings.readAccess == 14) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return settings.comSettings;
            }
            // Write-side command codes. These mirror the read group, using writeAccess in place of
            // readAccess.
            case -42:
            case -30:
            case -21:
            case 28:
            case 59:
            case 61: {
                if (!mIsAuthenticated) {
                    if (settings.readWriteAccess == 14 || settings.writeAccess == 14) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                } else if (settings.readWriteAccess == 14) {
                    int writeStep = opCounter + 91;
                    sequenceCounter = writeStep % 128;
                    if (writeStep % 2 == 0 ? settings.writeAccess == 93 : settings.writeAccess == 14) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                }
                return settings.comSettings;
            }
            case -36: {
                if (mIsAuthenticated) {
                    if (DESFireUtil.isCommunicationTypePlainIfmIsAuthenticated(settings)) {
                        IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
                        int plainStep = opCounter + 59;
                        sequenceCounter = plainStep % 128;
                        int plainParity = plainStep % 2;
                        return communicationType;
                    }
                } else if (DESFireUtil.isCommunicationTypePlainIfmIsNotAuthenticated(settings)) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return settings.comSettings;
            }
            // Code 12 goes Plain only when read-write access is 14, whether authenticated or not.
            // An even settings step throws.
            case 12: {
                if (mIsAuthenticated) {
                    if (settings.readWriteAccess == 14) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                } else if (settings.readWriteAccess == 14) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                IDESFireEV1.CommunicationType comSettings = settings.comSettings;
                int settingsStep = opCounter + 123;
                sequenceCounter = settingsStep % 128;
                if (settingsStep % 2 != 0) {
                    return comSettings;
                }
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            // Value reads use their own rule, kept in getCommModeForGetValueCmd.
            case 108:
                return getCommModeForGetValueCmd(settings);
            default: {
                IDESFireEV1.CommunicationType comSettings = settings.comSettings;
                int defaultStep = opCounter + 105;
                sequenceCounter = defaultStep % 128;
                int defaultParity = defaultStep % 2;
                return comSettings;
            }
        }
    }

    @Override
    public String getDeliveryType() {
        int entryStep = opCounter + 97;
        sequenceCounter = entryStep % 128;
        // An even entry step always throws, after querying the type.
        if (entryStep % 2 != 0) {
            if (getType() == CardType.RESERVED_MEMORY) {
                boolean majorVersionTwo;
                if (getVersion()[3] != 2) {
                    majorVersionTwo = false;
                } else {
                    majorVersionTwo = true;
                }
                // The result is not kept. Only the ordinal of the fixed totalMemSize field picks
                // the string below.
                getTotalMemory();
                int ordinal = totalMemSize.ordinal();
                // Ordinals 7, 8 and 9 give format strings that take a suffix. That suffix is
                // filled only on major version 2. Ordinal 0 has its own string, and any other
                // ordinal gives "".
                if (ordinal != 0) {
                    String suffix = "";
                    if (ordinal != 7) {
                        if (ordinal != 8) {
                            if (ordinal != 9) {
                                return "";
                            }
                            return String.format(decodeString('\0', 10, 0).intern(), majorVersionTwo ? decodeString('\0', 1, 10).intern() : suffix);
                        }
                        String format = decodeString('\u739f', 10, 11).intern();
                        Object[] objArr = new Object[1];
                        if (majorVersionTwo) {
                            int suffixStep = sequenceCounter + 9;
                            opCounter = suffixStep % 128;
                            int suffixParity = suffixStep % 2;
                            suffix = decodeString('\0', 1, 10).intern();
                        } else {
                            int suffixStep = sequenceCounter + 9;
                            opCounter = suffixStep % 128;
                            int suffixParity = suffixStep % 2;
                        }
                        objArr[0] = suffix;
                        return String.format(format, objArr);
                    }
                    return String.format(decodeString('\0', 10, 21).intern(), majorVersionTwo ? decodeString('\0', 1, 10).intern() : suffix);
                }
                return decodeString('\u56e3', 7, 31).intern();
            }
            int otherStep = opCounter + 35;
            sequenceCounter = otherStep % 128;
            int otherParity = otherStep % 2;
            return null;
        }
        getType();
        CardType expectedType = CardType.RESERVED_MEMORY;
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public int getFreeMemory() {
        // Free memory is always queried in Plain for both directions. An even step queries the
        // card and then throws.
        int entryStep = opCounter + 79;
        sequenceCounter = entryStep % 128;
        if (entryStep % 2 != 0) {
            IDESFireEV1.CommunicationType cType = IDESFireEV1.CommunicationType.Plain;
            int freeMemoryHelper = getFreeMemoryHelper(cType, cType);
            int exitStep = sequenceCounter + 95;
            opCounter = exitStep % 128;
            int exitParity = exitStep % 2;
            return freeMemoryHelper;
        }
        IDESFireEV1.CommunicationType cType = IDESFireEV1.CommunicationType.Plain;
        getFreeMemoryHelper(cType, cType);
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] getManufacturerUID() {
        int entryStep = sequenceCounter + 63;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        byte[] cardUIDImpl = getCardUIDImpl();
        int exitStep = opCounter + 111;
        sequenceCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return cardUIDImpl;
    }

    /**
     * Returns the command code unchanged, or throws when the exit step is even.
     */
    public byte getProperFrameCommand(byte cmdCode) {
        int entryStep = sequenceCounter + 35;
        int nextStep = opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        int exitStep = nextStep + 89;
        sequenceCounter = exitStep % 128;
        if (exitStep % 2 != 0) {
            return cmdCode;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * The file number is ignored. Returns the command code unchanged, or throws when the exit step
     * is even.
     */
    public byte getProperWriteDataCommand(int fileNumber, byte cmdCode) {
        int current = opCounter;
        int entryStep = current + 99;
        sequenceCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        int exitStep = current + 101;
        sequenceCounter = exitStep % 128;
        if (exitStep % 2 != 0) {
            return cmdCode;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public int getTotalMemory() {
        int entryStep = sequenceCounter + 105;
        opCounter = entryStep % 128;
        byte[] mVer;
        if (entryStep % 2 != 0) {
            mVer = getVersion();
            if (mVer.length <= 5) {
                return totalMem;
            }
        } else {
            mVer = getVersion();
            if (mVer.length <= 5) {
                return totalMem;
            }
        }
        // RESERVED_MEMORY cards report less than the nominal size: 22 gives 2304 instead of 2560,
        // and 24 gives 4864 instead of 5120. For 26 the value is 8192, or one of two values picked
        // by counter parity. An unknown code keeps the previous cached value.
        switch (mVer[5]) {
            case 16:
                totalMem = 256;
                break;
            case 18:
                totalMem = 512;
                break;
            case 22:
                if (getType() == CardType.RESERVED_MEMORY) {
                    totalMem = 2304;
                    int typeStep = sequenceCounter + 71;
                    opCounter = typeStep % 128;
                    int typeParity = typeStep % 2;
                } else {
                    totalMem = 2560;
                }
                break;
            case 24:
                totalMem = getType() == CardType.RESERVED_MEMORY ? 4864 : 5120;
                break;
            case 26:
                if (getType() == CardType.RESERVED_MEMORY) {
                    int typeStep = opCounter + 65;
                    sequenceCounter = typeStep % 128;
                    totalMem = typeStep % 2 == 0 ? 19218 : 7936;
                } else {
                    totalMem = 8192;
                }
                break;
            default:
                break;
        }
        return totalMem;
    }

    @Override
    public CardType getType() {
        int step = sequenceCounter + 117;
        opCounter = step % 128;
        if (step % 2 == 0) {
            return mType;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] getUID() {
        int entryStep = opCounter + 9;
        int nextStep = entryStep % 128;
        sequenceCounter = nextStep;
        int entryParity = entryStep % 2;
        if (this.protdetObj == null) {
            nextStep += 61;
            opCounter = nextStep % 128;
            int nextParity = nextStep % 2;
            this.protdetObj = getReader().getCardInfo();
        }
        CardInfo cardInfo = this.protdetObj;
        if (cardInfo == null) {
            int nullStep = sequenceCounter + 63;
            opCounter = nullStep % 128;
            if (nullStep % 2 == 0) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        return cardInfo.uid;
    }

    @Override
    public int getValue(int fileNumber) {
        // RESERVED_MEMORY is only reported, not rejected; the read still goes ahead.
        if (mType == CardType.RESERVED_MEMORY) {
            int entryStep = sequenceCounter + 89;
            opCounter = entryStep % 128;
            int entryParity = entryStep % 2;
            ErrorReporter.getInstance().report(decodeString('\0', 65, 5456).intern());
            int exitStep = opCounter + 15;
            sequenceCounter = exitStep % 128;
            int exitParity = exitStep % 2;
        }
        try {
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
            // A missing file or a non-Value file is a ParameterException raised before any value
            // read.
            if (fileSettings == null) {
                throw new ParameterException(decodeString('\ua4cb', 29, 4083).intern());
            }
            if (fileSettings.type != DESFireFile.FileType.Value) {
                throw new ParameterException(decodeString('\ueb50', 44, 5521).intern());
            }
            return getValue(fileNumber, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 108));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
        }
    }

    @Override
    public byte[] getVersion() {
        int step = opCounter + 105;
        sequenceCounter = step % 128;
        byte[] versionHelper;
        if (step % 2 != 0) {
            IDESFireEV1.CommunicationType cType = IDESFireEV1.CommunicationType.Plain;
            versionHelper = getVersionHelper(cType, cType);
        } else {
            IDESFireEV1.CommunicationType cType2 = IDESFireEV1.CommunicationType.Plain;
            versionHelper = getVersionHelper(cType2, cType2);
            try {
                int trap = 64 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return versionHelper;
    }

    @Override
    public boolean isNXP() {
        int entryStep = sequenceCounter + 113;
        int nextStep = entryStep % 128;
        opCounter = nextStep;
        if (entryStep % 2 == 0) {
            if (protdetObj == null) {
                nextStep += 65;
                sequenceCounter = nextStep % 128;
                if (nextStep % 2 != 0) {
                    protdetObj = getReader().getCardInfo();
                } else {
                    protdetObj = getReader().getCardInfo();
                    try {
                        int trap = 64 / 0;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            }
            // The card counts as NXP when the first UID byte is 4. An odd entry step throws before
            // this check is reached.
            return protdetObj.uid[0] == 4;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Checks the key length for the key type and whether the two DES halves are equal or not.
    public void isValidKeyForGivenType(KeyType keyType, byte[] data) {
        int entryStep = opCounter + 125;
        sequenceCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        aesCheck:
        {
            if (entryParity == 0) {
                KeyType aesType = KeyType.AES128;
                boolean isAes;
                try {
                    int trap = 36 / 0;
                    isAes = keyType == aesType;
                } catch (Throwable th) {
                    throw th;
                }
                if (isAes) {
                    break aesCheck;
                }
            } else if (keyType == KeyType.AES128) {
                break aesCheck;
            }
            if (keyType == KeyType.DES) {
                int desStep = sequenceCounter + 81;
                opCounter = desStep % 128;
                if (desStep % 2 == 0 ? data.length != 16 : data.length != 50) {
                    throw new ParameterException(decodeString('\0', 50, 1376).intern());
                }
                // Both halves are compared, so this check reads 16 bytes; for example a key of 8
                // bytes repeated twice passes.
                if (!Arrays.equals(Arrays.copyOfRange(data, 0, 8), Arrays.copyOfRange(data, 8, 16))) {
                    throw new ParameterException(decodeString('\ub352', 149, 1426).intern());
                }
                return;
            }
            if (keyType == KeyType.TWO_KEY_3DES) {
                int twoKeyStep = sequenceCounter + 99;
                opCounter = twoKeyStep % 128;
                if (twoKeyStep % 2 != 0 ? data.length != 92 : data.length != 16) {
                    throw new ParameterException(decodeString('\0', 50, 1376).intern());
                }
                // Equal halves are rejected here, which is the opposite of the DES rule.
                if (Arrays.equals(Arrays.copyOfRange(data, 0, 8), Arrays.copyOfRange(data, 8, 16))) {
                    throw new ParameterException(decodeString('\0', 166, 1575).intern());
                }
                return;
            }
            if (keyType == KeyType.THREE_KEY_3DES && data.length != 24) {
                throw new ParameterException(decodeString('\0', 50, 1741).intern());
            }
            return;
        }
        int aesStep = sequenceCounter + 91;
        opCounter = aesStep % 128;
        int length = data.length;
        if (aesStep % 2 == 0 ? length != 16 : length != 87) {
            throw new ParameterException(decodeString('\0', 50, 1376).intern());
        }
    }

    @Override
    public void isoAuthenticate(int keyNo, KeyType keyType, SessionKey sessionKeyType) {
        int entryStep = sequenceCounter + 59;
        opCounter = entryStep % 128;
        if (entryStep % 2 == 0) {
            CardType cardType = this.mType;
            ErrorReporter reporter;
            String message;
            if (cardType != CardType.RESERVED_MEMORY) {
                if (cardType == CardType.ISO_RESTRICTED) {
                    int warnStep = opCounter + 99;
                    sequenceCounter = warnStep % 128;
                    if (warnStep % 2 == 0) {
                        reporter = ErrorReporter.getInstance();
                        message = decodeString('\0', 6, 21329);
                    } else {
                        reporter = ErrorReporter.getInstance();
                        message = decodeString('\0', 72, 9058);
                    }
                    reporter.report(message.intern());
                }
            } else {
                reporter = ErrorReporter.getInstance();
                message = decodeString('\0', 72, 8986);
                reporter.report(message.intern());
            }
            isoAuthenticateHelper(keyNo, keyType, sessionKeyType);
            return;
        }
        CardType expectedType = CardType.RESERVED_MEMORY;
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] isoReadBinary(int fileNumber, int bytesToRead) {
        int entryStep = sequenceCounter + 15;
        opCounter = entryStep % 128;
        int entryParity = entryStep % 2;
        CardType cardType = this.mType;
        ErrorReporter reporter;
        String message;
        if (cardType == CardType.RESERVED_MEMORY) {
            reporter = ErrorReporter.getInstance();
            message = decodeString('\0', 71, 7792);
            reporter.report(message.intern());
        } else if (cardType == CardType.ISO_RESTRICTED) {
            reporter = ErrorReporter.getInstance();
            message = decodeString('\u9ad5', 71, 7863);
            reporter.report(message.intern());
        }
        byte[] readData = isoReadBinaryHelper(fileNumber, bytesToRead);
        int exitStep = sequenceCounter + 25;
        opCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return readData;
    }
}
