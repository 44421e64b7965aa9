package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;
import java.util.Objects;

import app.desfire.ReaderContext;

import app.crypto.LogSink;

import util.BlockOps;
import util.Logger;
import core.SessionKey;

class DESFireLightImpl implements IDESFireLight {
    private final DESFireLightHelper mDESFireLightHelper;
    private final Logger mLogger;
    private final ReaderContext customModules;
    private static int stateSeed;
    private static int callCounter;

    private void logDebug(String message) {
        int counter = stateSeed + 47;
        callCounter = counter % 128;
        Logger logger;
        Logger.LogLevel logLevel;
        int length;
        int offset;
        if ((counter % 2 == 0 ? 0 : 1) != 1) {
            logger = this.mLogger;
            logLevel = Logger.LogLevel.DEBUG;
            length = 3;
            offset = 28908;
        } else {
            logger = this.mLogger;
            logLevel = Logger.LogLevel.DEBUG;
            length = 16;
            offset = 4542;
        }
        String string = decryptString('\ucc5a', length, offset).intern();
        ((LogSink) logger).log(logLevel, string, message);
    }

    private void logError(String message) {
        int counter = stateSeed + 123;
        callCounter = counter % 128;
        Logger logger;
        Logger.LogLevel logLevel;
        int length;
        int offset;
        if ((counter % 2 == 0 ? 19 : 35) != 19) {
            logger = this.mLogger;
            logLevel = Logger.LogLevel.ERROR;
            length = 16;
            offset = 4542;
        } else {
            logger = this.mLogger;
            logLevel = Logger.LogLevel.ERROR;
            length = 29;
            offset = 27235;
        }
        String string = decryptString('\ucc5a', length, offset).intern();
        ((LogSink) logger).log(logLevel, string, message);
        int next = callCounter + 11;
        stateSeed = next % 128;
        int parity = next % 2;
    }

    private void logInfo(String message) {
        int counter = stateSeed + 41;
        callCounter = counter % 128;
        Logger logger;
        Logger.LogLevel logLevel;
        int length;
        int offset;
        if ((counter % 2 == 0 ? 0 : 1) != 1) {
            logger = this.mLogger;
            logLevel = Logger.LogLevel.INFO;
            length = 35;
            offset = 6478;
        } else {
            logger = this.mLogger;
            logLevel = Logger.LogLevel.INFO;
            length = 16;
            offset = 4542;
        }
        String string = decryptString('\ucc5a', length, offset).intern();
        ((LogSink) logger).log(logLevel, string, message);
        int next = callCounter + 97;
        stateSeed = next % 128;
        int parity = next % 2;
    }

    private void logWarning(String message) {
        int counter = callCounter + 45;
        stateSeed = counter % 128;
        int parity = counter % 2;
        Logger logger = this.mLogger;
        Logger.LogLevel logLevel = Logger.LogLevel.WARNING;
        String string = decryptString('\ucc5a', 16, 4542).intern();
        ((LogSink) logger).log(logLevel, string, message);
        int next = stateSeed + 83;
        callCounter = next % 128;
        if ((next % 2 == 0 ? 94 : 43) != 43) {
            try {
                int quotient = 17 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public void abortTransaction() {
        logDebug(decryptString('\u0000', 27, 4009).intern());
        MIFAREPrimeCommandController.INS.executeCommand(new MFPAbortTransactionIDCCommand());
        logDebug(decryptString('\u6522', 20, 4036).intern());
        int next = callCounter + 49;
        stateSeed = next % 128;
        int parity = next % 2;
    }

    @Override
    public void authenticateEV2First(int keyNo, SessionKey sessionKey, byte[] data) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u0000', 57, 0), sb, keyNo);
        sb.append(decryptString('\u0000', 11, 57).intern());
        sb.append(sessionKey);
        logDebug(androidx.fragment.app.d_2.c(
                (DataSerializer) android.support.v4.media.a_2.e(decryptString('\u1500', 20, 68), sb), data, sb));
        ParameterValidator.validateAuthenticateEV2FirstParams(keyNo, sessionKey, data);
        new AESSecureMessagingTypeInitializer(this.customModules).initialize((byte) keyNo, data, sessionKey);
        logDebug(decryptString('\u6420', 37, 88).intern());
        int next = stateSeed + 53;
        callCounter = next % 128;
        int parity = next % 2;
    }

    @Override
    public void authenticateEV2NonFirst(int keyNo, SessionKey sessionKey) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u0000', 60, 125), sb, keyNo);
        sb.append(decryptString('\u0000', 11, 57).intern());
        sb.append(sessionKey);
        logDebug(sb.toString());
        ParameterValidator.validateAuthenticateEV2NonFirst(keyNo, sessionKey);
        new AESSecureMessagingTypeInitializer(this.customModules).setNonFirstAuthentication(true)
                .initialize((byte) keyNo, null, sessionKey);
        logDebug(decryptString('\u0000', 40, 185).intern());
        int next = stateSeed + 61;
        callCounter = next % 128;
        int parity = next % 2;
    }

    @Override
    public void authenticateLRPFirst(int keyNo, byte[] keyData, byte[] data) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u3a7a', 57, 225), sb, keyNo);
        DataSerializer serializer = (DataSerializer) android.support.v4.media.a_2.e(
                decryptString('\u0000', 7, 282), sb);
        logDebug(androidx.fragment.app.d_2.c(
                (DataSerializer) android.support.v4.media.a_2.e(decryptString('\u1500', 20, 68), sb), data, sb));
        ParameterValidator.validateAuthenticateLRPFirstParams(keyNo, keyData, data);
        new LRPSecureMessagingTypeInitializer(this.customModules).initialize((byte) keyNo, data, keyData);
        logDebug(decryptString('\ubd67', 37, 289).intern());
        int next = stateSeed + 117;
        callCounter = next % 128;
        int parity = next % 2;
    }

    @Override
    public void authenticateLRPNonFirst(int keyNo, byte[] keyData) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u621d', 60, 326), sb, keyNo);
        DataSerializer serializer = (DataSerializer) android.support.v4.media.a_2.e(
                decryptString('\u0000', 7, 282), sb);
        logDebug(sb.toString());
        ParameterValidator.validateAuthenticateLRPNonFirstParams(keyNo, keyData);
        new LRPSecureMessagingTypeInitializer(this.customModules).setNonFirstAuthentication(true)
                .initialize((byte) keyNo, null, keyData);
        logDebug(decryptString('\u0000', 40, 386).intern());
        int next = stateSeed + 3;
        callCounter = next % 128;
        if ((next % 2 == 0 ? 89 : 9) != 9) {
            try {
                int quotient = 65 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public void changeFileSettings(int fileNumber, MFPDESFireFile.FileSettings fileSettings) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u0000', 47, 1681), sb, fileNumber);
        sb.append(decryptString('\u0000', 14, 1728).intern());
        sb.append(fileSettings);
        logDebug(sb.toString());
        ParameterValidator.validateFileNumber(fileNumber);
        MFPDESFireFile.FileSettings oldFileSettings = this.getFileSettings(fileNumber);
        MIFAREPrimeCommandController.INS.executeCommand(
                new MFPChangeFileSettings(fileNumber, fileSettings, oldFileSettings));
        logDebug(decryptString('\uf0dc', 32, 1742).intern());
        int next = stateSeed + 97;
        callCounter = next % 128;
        int parity = next % 2;
    }

    @Override
    public void changeKey(int keyNumber, byte[] oldKey, byte[] newKey, byte keyVersion) {
        logDebug(decryptString('\u0000', 22, 1500).intern());
        ParameterValidator.validateNullOrEmpty(oldKey);
        ParameterValidator.validateNullOrEmpty(newKey);
        ParameterValidator.validateKeyLength(oldKey);
        ParameterValidator.validateKeyLength(newKey);
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u5860', 36, 1522), sb, keyNumber);
        DataSerializer serializer = (DataSerializer) android.support.v4.media.a_2.e(
                decryptString('\u68d0', 12, 1558), sb);
        android.support.v4.media.a_2.e(decryptString('\u0000', 8, 1570), sb);
        BlockOps prefix = android.support.v4.media.a_2.e(decryptString('\u0000', 16, 1578), sb);
        byte[] versionBytes = {keyVersion};
        logDebug(android.support.v4.media.a_2.b((DataSerializer) prefix, versionBytes, sb));
        MIFAREPrimeCommandController.INS.executeCommand(new MFPChangeKeyCommand(keyNumber, oldKey, newKey, keyVersion));
        logDebug(decryptString('\u0000', 22, 1594).intern());
        int next = stateSeed + 39;
        callCounter = next % 128;
        if ((next % 2 == 0 ? 53 : 85) == 85) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public void clearRecordFile(int fileNumber) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\ubc40', 40, 3694);
        string = androidx.fragment.app.d_2.e(string, sb, fileNumber);
        logDebug(string);
        ParameterValidator.validateFileNumber(fileNumber);
        MFPDESFireFile.FileSettings fileSettings = this.getFileSettings(fileNumber);
        this.clearRecordFile(fileNumber, fileSettings);
        int next = stateSeed + 1;
        callCounter = next % 128;
        if ((next % 2 == 0 ? 0 : 1) == 1) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public void clearRecordFile(int fileNumber, MFPCard.CommunicationMode communicationMode, byte readAccess,
            byte writeAccess, byte readWriteAccess) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u0000', 57, 3807), sb, fileNumber);
        sb.append(decryptString('\ua2a7', 20, 3864).intern());
        sb.append(communicationMode);
        android.support.v4.media.c_2.c(decryptString('\u4d5b', 18, 2445), sb, readWriteAccess);
        android.support.v4.media.c_2.c(decryptString('\u3b22', 13, 3884), sb, readAccess);
        logDebug(androidx.fragment.app.d_2.e(decryptString('\uab90', 15, 3897), sb, writeAccess));
        ParameterValidator.validateFileNumber(fileNumber);
        ParameterValidator.validateCommunicationMode(communicationMode);
        String string = decryptString('\u0000', 12, 3912).intern();
        ParameterValidator.validateAccessRights(string, readAccess, writeAccess, readWriteAccess);
        MIFAREPrimeCommandController.INS.executeCommand(new MFPClearRecordFileCommand(fileNumber, communicationMode,
                readAccess, readWriteAccess, writeAccess));
        logDebug(decryptString('\u0000', 30, 3924).intern());
        int next = callCounter + 15;
        stateSeed = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            int quotient = 40 / 0;
            return;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public void clearRecordFile(int fileNumber, MFPDESFireFile.FileSettings fileSettings) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\ub60d', 59, 3734), sb, fileNumber);
        sb.append(decryptString('\u5f1d', 14, 3793).intern());
        sb.append(fileSettings);
        logDebug(sb.toString());
        ParameterValidator.validateFileNumber(fileNumber);
        ParameterValidator.validateFileSettingsForRecordFile(fileSettings);
        MFPCard.CommunicationMode communicationMode = fileSettings.getCommunicationMode();
        byte readAccess = fileSettings.getReadAccess();
        byte writeAccess = fileSettings.getWriteAccess();
        byte readWriteAccess = fileSettings.getReadWriteAccess();
        this.clearRecordFile(fileNumber, communicationMode, readAccess, writeAccess, readWriteAccess);
        int next = callCounter + 81;
        stateSeed = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] commitReaderId(byte[] readerId) {
        logDebug(decryptString('\u0000', 26, 4056).intern());
        StringBuilder sb = new StringBuilder();
        logDebug(androidx.fragment.app.d_2.c(
                (DataSerializer) android.support.v4.media.a_2.e(decryptString('\u0000', 51, 4082), sb), readerId, sb));
        ParameterValidator.validateCommitReaderIDParameter(readerId);
        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                new MFPCommitReaderIdCommand(readerId));
        StringBuilder responseBuilder = new StringBuilder();
        logDebug(androidx.fragment.app.d_2.c(
                (DataSerializer) android.support.v4.media.a_2.e(decryptString('\u3953', 42, 4133), responseBuilder),
                response, responseBuilder));
        int next = stateSeed + 25;
        callCounter = next % 128;
        if ((next % 2 == 0 ? 80 : 98) != 80) {
            return response;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] commitTransaction(boolean returnTmac) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\ucdad', 33, 3954);
        sb.append(string.intern());
        sb.append(returnTmac);
        logDebug(sb.toString());
        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                new MFPCommitTransactionIDCCommand(returnTmac));
        logDebug(decryptString('\u7810', 22, 3987).intern());
        int next = stateSeed + 17;
        callCounter = next % 128;
        int parity = next % 2;
        return response;
    }

    @Override
    public void createTransactionMACFile(int fileNumber, MFPDESFireFile.TransactionMACFileSettings fileSettings,
            byte[] key) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u1c09', 51, 1951);
        android.support.v4.media.c_2.c(string, sb, fileNumber);
        string = decryptString('\uea04', 1, 550);
        string = android.support.v4.media.c_2.a(string, sb);
        logDebug(string);
        ParameterValidator.validateCreateTMACParams(fileNumber, fileSettings, key);
        sb = new StringBuilder();
        string = decryptString('\uc389', 43, 2002);
        android.support.v4.media.c_2.c(string, sb, fileNumber);
        sb.append(decryptString('\u5d58', 17, 2045).intern());
        sb.append(fileSettings.toString());
        string = decryptString('\u0000', 12, 2062);
        android.support.v4.media.a_2.e(string, sb);
        StringBuilder keyBuilder = sb;
        string = decryptString('\u1411', 4, 2074);
        string = android.support.v4.media.c_2.a(string, keyBuilder);
        logDebug(string);
        MIFAREPrimeCommandController.INS.executeCommand(
                new MFPCreateTransactionMacFileCommand(fileNumber, fileSettings, key));
        sb = new StringBuilder();
        string = decryptString('\u9161', 57, 2078);
        android.support.v4.media.c_2.c(string, sb, fileNumber);
        string = decryptString('\uea04', 1, 550);
        string = android.support.v4.media.c_2.a(string, sb);
        logDebug(string);
        int i = stateSeed + 79;
        callCounter = i % 128;
        int i2 = i % 2;
    }

    @Override
    public void credit(int fileNumber, int amount) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u675c', 37, 2643);
        android.support.v4.media.c_2.c(string, sb, fileNumber);
        string = decryptString('\u0000', 7, 2680);
        logDebug(androidx.fragment.app.d_2.e(string, sb, amount));
        ParameterValidator.validateFileNumber(fileNumber);
        string = decryptString('\u0000', 43, 2687);
        ParameterValidator.validateNonNegative(amount, string.intern());
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
        ParameterValidator.validateValueFile(fileNumber, fileSettings);
        MIFAREPrimeCommandController.INS.executeCommand(
                new DESFireLightCreditOperationCommand((byte) fileNumber, amount, fileSettings));
        logDebug(decryptString('\u8791', 24, 2730).intern());
        int i = callCounter + 21;
        stateSeed = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public void debit(int fileNumber, int amount) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u0000', 36, 2754);
        android.support.v4.media.c_2.c(string, sb, fileNumber);
        string = decryptString('\u0000', 7, 2680);
        logDebug(androidx.fragment.app.d_2.e(string, sb, amount));
        ParameterValidator.validateFileNumber(fileNumber);
        string = decryptString('\u0000', 43, 2687);
        ParameterValidator.validateNonNegative(amount, string.intern());
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
        ParameterValidator.validateValueFile(fileNumber, fileSettings);
        MIFAREPrimeCommandController.INS.executeCommand(
                new DESFireLightDebitOperationCommand((byte) fileNumber, amount, fileSettings));
        string = decryptString('\u0000', 23, 2790);
        logDebug(string.intern());
        int i = callCounter + 79;
        stateSeed = i % 128;
        int i2 = i % 2;
    }

    @Override
    public byte[] deleteTransactionMACFile(int fileNumber) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u0000', 43, 2135);
        android.support.v4.media.c_2.c(string, sb, fileNumber);
        string = decryptString('\u1411', 4, 2074);
        string = android.support.v4.media.c_2.a(string, sb);
        logDebug(string);
        ParameterValidator.validateFileNumber(fileNumber);
        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                new MFPDeleteTransactionMacFileCommand(fileNumber));
        sb = new StringBuilder();
        string = decryptString('\u3440', 56, 2178);
        android.support.v4.media.c_2.c(string, sb, fileNumber);
        string = decryptString('\u6367', 12, 2234);
        StringBuilder responseBuilder = sb.append(
                ((DataSerializer) android.support.v4.media.a_2.e(string, sb)).bytesToHex(response));
        string = decryptString('\uea04', 1, 550);
        string = android.support.v4.media.c_2.a(string, responseBuilder);
        logDebug(string);
        int i = callCounter + 119;
        stateSeed = i % 128;
        if ((i % 2 != 0 ? '<' : '!') != '!') {
            try {
                int i2 = 91 / 0;
                return response;
            } catch (Throwable th) {
                throw th;
            }
        }
        return response;
    }

    @Override
    public void formatT4T(int option) {
        int counter = stateSeed + 27;
        callCounter = counter % 128;
        int parity = counter % 2;
        format();
        int next = callCounter + 11;
        stateSeed = next % 128;
        if ((next % 2 != 0 ? 21 : 32) != 32) {
            try {
                int quotient = 65 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public String getDeliveryType() {
        byte versionByte = this.getVersion()[2];
        int selector = 1;
        if ((versionByte == 2 ? 1 : 0) != 0) {
            int next = stateSeed + 115;
            callCounter = next % 128;
            return ((next % 2 != 0 ? 0 : selector) != 0
                    ? decryptString('\u0000', 28, 15886)
                    : decryptString('\u0000', 9, 4797)).intern();
        }
        String deliveryType = decryptString('\u0000', 9, 4806).intern();
        int next = stateSeed + 81;
        callCounter = next % 128;
        int parity = next % 2;
        return deliveryType;
    }

    @Override
    public byte[] getFileIDs() {
        logDebug(decryptString('\u0000', 20, 1866).intern());
        byte[] fileIds = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetFileIDCommand());
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u0000', 21, 1886);
        logDebug(android.support.v4.media.a_2.b(
                (DataSerializer) android.support.v4.media.a_2.e(string, sb), fileIds, sb));
        int next = callCounter + 119;
        stateSeed = next % 128;
        int parity = next % 2;
        return fileIds;
    }

    @Override
    public MFPDESFireFile.FileSettings getFileSettings(int fileNumber) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u7a44', 44, 1774);
        logDebug(androidx.fragment.app.d_2.e(string, sb, fileNumber));
        ParameterValidator.validateFileNumber(fileNumber);
        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetFileSettings(fileNumber));
        StringBuilder responseBuilder = new StringBuilder();
        string = decryptString('\u0000', 19, 1818);
        logDebug(androidx.fragment.app.d_2.c(
                (DataSerializer) android.support.v4.media.a_2.e(string, responseBuilder), response, responseBuilder));
        string = decryptString('\u0000', 29, 1837);
        logDebug(string.intern());
        MFPDESFireFile.FileSettings fileSettings = this.mDESFireLightHelper.getFileSettings(response);
        int next = callCounter + 81;
        stateSeed = next % 128;
        if ((next % 2 != 0 ? 85 : 15) != 85) {
            return fileSettings;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public byte[] getISOFileIDs() {
        logDebug(decryptString('\u0431', 20, 1907).intern());
        byte[] isoFileIds = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetISOFileIDCommand());
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u0000', 24, 1927);
        logDebug(android.support.v4.media.a_2.b(
                (DataSerializer) android.support.v4.media.a_2.e(string, sb), isoFileIds, sb));
        int next = callCounter + 17;
        stateSeed = next % 128;
        if ((next % 2 != 0 ? 35 : 38) != 38) {
            try {
                int quotient = 81 / 0;
                return isoFileIds;
            } catch (Throwable th) {
                throw th;
            }
        }
        return isoFileIds;
    }

    @Override
    public byte getKeyVersion(int keyNumber) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u0000', 40, 1616);
        logDebug(androidx.fragment.app.d_2.e(string, sb, keyNumber));
        byte keyNo = (byte) keyNumber;
        ParameterValidator.validateGetKeyVersionKeyNumber(keyNo);
        byte keyVersion = ((Byte) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetKeyVersionCommand(keyNo)))
                .byteValue();
        StringBuilder versionBuilder = new StringBuilder();
        string = decryptString('\u0000', 25, 1656);
        logDebug(androidx.fragment.app.d_2.e(string, versionBuilder, keyVersion));
        int next = stateSeed + 9;
        callCounter = next % 128;
        int parity = next % 2;
        return keyVersion;
    }

}
