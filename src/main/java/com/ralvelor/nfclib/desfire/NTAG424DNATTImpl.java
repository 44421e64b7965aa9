/*
 * Implements the NTAG 424 DNA TT tag operations by validating arguments through
 * ParameterValidator, logging them, and running one command object per card operation through the
 * shared MIFAREPrimeCommandController.INS controller. The constructor clears any authenticated
 * session and points shared singletons at the given reader context, so it must run before commands
 * are sent. Composite operations reuse simpler ones: NDEF reads and writes select the application
 * by DF name, then the file by ID, then read or update binary data. The originality check combines
 * the card UID, the signature and a verifier from the context. Log text comes from decodeString,
 * and flowCounter and flowIndex are static, so every instance shares them.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.HexLog;
import android.support.v4.media.LogLine;
import androidx.fragment.app.d_2;

import java.util.Arrays;
import java.util.Objects;

import codec.DataSerializer;

import errors.NfcLibException;

import ndef.NdefMessage2;

import protobuf.lite.FlagStore;

import util.BlockOps;
import util.Logger;
import api.SignatureVerifier;
import core.SessionKey;
import api.TagInfoProvider;

import app.desfire.CardType;
import app.desfire.ReaderContext;

import app.crypto.ChannelRegistry;
import app.crypto.LogSink;


class NTAG424DNATTImpl implements INTAG424DNATT {
    // Control-flow counters, updated on nearly every call
    private static int flowCounter = 1;
    /**
     * Vendor byte that isNXP compares against the first byte of the getVersion response.
     */
    private static final byte NXP_VENDOR_ID = 0x04;
    private static final String TAG = "";
    /**
     * Constant returned by getTotalMemory; no card command is sent to obtain it.
     */
    private static final int TOTAL_USER_MEMORY = 416;
    private static int flowIndex;
    private static final String mPublicKey = "";
    // Character table and key read by decodeString
    private static char[] stringTable;
    private static long stringKey;

    /**
     * Application DF name that readNDEF and writeNDEF select before the NDEF file. It is taken
     * from DESFireLightImpl, so changing that constant changes both classes.
     */
    private final byte[] appDFName = DESFireLightImpl.NDEF_APP_DFNAME;
    /**
     * Two-byte file identifier that readNDEF and writeNDEF select only after the application has
     * been selected by appDFName.
     */
    private final byte[] ndefFileId = new byte[]{0x04, (byte) 0xE1};
    /**
     * Reader context handed to every initializer, helper and SUN verification call; its channel
     * supplies the signature verifier and its reader supplies the transport returned by getReader.
     */
    private final ReaderContext customModules;
    /**
     * Listener taken from the reader context; the log helpers cast it to LogSink, so a listener of
     * another type makes every logging call throw ClassCastException.
     */
    private final Logger mLogger;
    /**
     * Helper built from the same reader context; it performs the actual reads for the readData
     * overloads.
     */
    private final NTAG424DNATTHelper mNTAG424DNATTHelper;

    static {
        // Fills the table that decodeString indexes. A call reads entries offset through
        // offset+length-1, so any range beyond the 3353 entries throws
        // ArrayIndexOutOfBoundsException.
        char[] table = new char[3353];
        d_2.g("",
                "ISO-8859-1", table, 0, 3353);
        stringTable = table;
        // Key mixed into every decoded character by decodeString.
        stringKey = -6475206275269688546L;
    }

    public NTAG424DNATTImpl(ReaderContext readerContext) {
        // A session left authenticated by an earlier object is discarded, so once this constructor
        // returns the shared secure messaging manager is not authenticated.
        if (MFPSecureMessagingManager.getIns().isAuthenticated()) {
            MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
        }
        this.customModules = readerContext;
        this.mLogger = readerContext.listener;
        // These two calls set process-wide singletons rather than fields of this object, so
        // constructing another instance rewires logging and APDU transport for existing instances
        // as well.
        DESFireLightContext.getInstance().setLogger(readerContext.listener);
        ChainingAwareMIFAREAPDUHandler.INS.setAPDUHandler(readerContext.reader);
        mNTAG424DNATTHelper = new NTAG424DNATTHelper(readerContext);
    }

    /**
     * Gets the UID from getCardUID, falling back to bytes 14 to 20 of getVersion when it is null
     * or empty. It then passes a decoded string, the signature from readSignature and that UID to
     * the context's SignatureVerifier and returns its verdict. readSignature may throw before
     * verification when no session is authenticated and the UID matches its special value.
     */
    @Override
    public boolean doOriginalityCheck() {
        int zero = 0;
        logDebug(decodeString('\0', 3089, 31).intern());
        byte[] fetchedUID = getCardUID();
        // A null UID goes to the else branch and an empty one to the check below, so both end with
        // the same version-derived UID.
        if ((fetchedUID != null ? 64 : 96) == 64) {
            int step = flowIndex + 103;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                int uidLength = fetchedUID.length;
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Arrays.copyOfRange(v, 14, 21) yields 7 bytes: a version response of 14 to 20 bytes
            // is zero-padded to 7, and one shorter than 14 throws ArrayIndexOutOfBoundsException.
            if (fetchedUID.length == 0) {
                fetchedUID = Arrays.copyOfRange(getVersion(), 14, 21);
            }
        } else {
            fetchedUID = Arrays.copyOfRange(getVersion(), 14, 21);
        }
        // The context channel must be a ChannelRegistry; any other type makes this cast throw
        // ClassCastException before the signature is read.
        SignatureVerifier checker = ((ChannelRegistry) customModules.channel).getSignatureVerifier();
        String encodedValue = decodeString('\0', 3120, 114).intern();
        // readSignature sends its own GetVersion command, so one originality check can talk to the
        // card up to four times: card UID, version, version again and signature.
        byte[] signature = readSignature();
        boolean result = ((SignatureVerifier) checker).verify(encodedValue, signature, fetchedUID);
        // The verdict is logged before it is returned, so a false result still leaves a trace in
        // the debug log.
        logDebug(new StringBuilder().append(decodeString('\u0464', 3234, 28).intern()).append(result).toString());
        int exitStep = flowIndex + 57;
        flowCounter = exitStep % 128;
        if ((exitStep % 2 != 0 ? 1 : zero) == 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the reader's transport cast to TagInfoProvider; no card command is sent.
     */
    @Override
    public TagInfoProvider getReader() {
        int step = flowIndex + 53;
        int nextIndex = step % 128;
        flowCounter = nextIndex;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            TagInfoProvider reader = (TagInfoProvider) customModules.reader.transport;
            nextIndex += 31;
            flowIndex = nextIndex % 128;
            int parity = nextIndex % 2;
            return reader;
        }
        Object reader = customModules.reader.transport;
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds a string of length characters from the static table starting at offset, combining
     * each entry with the position-dependent product index*stringKey and the key character. It
     * also advances both shared counters. Callers intern the result, so repeated calls for the
     * same range yield one shared String instance.
     */
    private static String decodeString(char key, int offset, int length) {
        int step = flowCounter + 105;
        flowIndex = step % 128;
        int parity = step % 2;
        int index = 0;
        char[] cArr = new char[length];
        while ((index < length ? 70 : 27) == 70) {
            int loopStep = flowIndex + 55;
            flowCounter = loopStep % 128;
            if (loopStep % 2 == 0) {
                cArr[index] = (char) (int) ((stringTable[offset * index] ^ index % stringKey) + key);
                index += 115;
                continue;
            }
            // For index 0 the product is 0, so the character is the table entry XOR key, and with
            // key 0 it is the table entry unchanged. The long result is cast to int and then to
            // char, keeping only its low 16 bits.
            cArr[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ key);
            index++;
        }
        return new String(cArr);
    }

    /**
     * Decodes a tag string from the table and forwards the message to the listener at DEBUG level.
     * The parity of the updated counter picks which table range becomes the tag. Most methods in
     * this class log through here.
     */
    private void logDebug(String str) {
        int step = flowIndex + 19;
        flowCounter = step % 128;
        Logger logger;
        Logger.LogLevel level;
        int offset;
        int length;
        if ((step % 2 == 0 ? 74 : 20) != 74) {
            logger = this.mLogger;
            level = Logger.LogLevel.DEBUG;
            offset = 3075;
            length = 14;
        } else {
            logger = this.mLogger;
            level = Logger.LogLevel.DEBUG;
            offset = 6924;
            length = 116;
        }
        // The tag is decoded again on every call; nothing is kept beyond what String.intern
        // shares.
        String tag = decodeString('\0', offset, length).intern();
        ((LogSink) logger).log(level, tag, str);
        int exitStep = flowCounter + 67;
        flowIndex = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    /**
     * Same pattern as logDebug at ERROR level; one of its two tag choices is the 14-entry range
     * starting at 3075.
     */
    private void logError(String str) {
        int step = flowCounter + 121;
        flowIndex = step % 128;
        Logger logger;
        Logger.LogLevel level;
        int offset;
        int length;
        if ((step % 2 != 0 ? 31 : 19) != 19) {
            logger = this.mLogger;
            level = Logger.LogLevel.ERROR;
            offset = 16004;
            length = 76;
        } else {
            logger = this.mLogger;
            level = Logger.LogLevel.ERROR;
            offset = 3075;
            length = 14;
        }
        String tag = decodeString('\0', offset, length).intern();
        ((LogSink) logger).log(level, tag, str);
    }

    /**
     * Unlike the other log helpers this always decodes the same 14-entry range from 3075 for its
     * tag, and it logs at INFO level.
     */
    private void logInfo(String str) {
        int step = flowIndex + 103;
        flowCounter = step % 128;
        int parity = step % 2;
        Logger logger = this.mLogger;
        Logger.LogLevel level = Logger.LogLevel.INFO;
        String tag = decodeString('\0', 3075, 14).intern();
        ((LogSink) logger).log(level, tag, str);
        int exitStep = flowCounter + 1;
        flowIndex = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    /**
     * Same pattern as logDebug at WARNING level, choosing between two table ranges for the tag.
     */
    private void logWarning(String str) {
        int step = flowCounter + 83;
        flowIndex = step % 128;
        Logger logger;
        Logger.LogLevel level;
        int offset;
        int length;
        if ((step % 2 != 0 ? 92 : 40) != 40) {
            logger = this.mLogger;
            level = Logger.LogLevel.WARNING;
            offset = 3432;
            length = 31;
        } else {
            logger = this.mLogger;
            level = Logger.LogLevel.WARNING;
            offset = 3075;
            length = 14;
        }
        String tag = decodeString('\0', offset, length).intern();
        ((LogSink) logger).log(level, tag, str);
        int exitStep = flowIndex + 95;
        flowCounter = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    /**
     * Logs the key number, key and hex diversification data before validating, so even rejected
     * arguments reach the log. An AES initializer built from the reader context then runs the
     * authentication with the key number narrowed to a byte.
     */
    @Override
    public void authenticateEV2First(int keyNo, SessionKey key, byte[] diversificationData) {
        StringBuilder builder = new StringBuilder();
        // LogLine.appendNumber writes the decoded label and keyNo into the shared builder. The
        // following appends extend the same builder, so their order sets the order of the log
        // line.
        android.support.v4.media.LogLine.appendNumber(decodeString('\u5c0d', 0, 57), builder, keyNo);
        builder.append(decodeString('\0', 57, 11).intern());
        builder.append(key);
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 68, 20), builder),
                diversificationData, builder));
        // Validation runs only after logging; an exception from here leaves the log entry in place
        // but sends nothing to the card.
        ParameterValidator.validateAuthenticateEV2FirstParams(keyNo, key, diversificationData);
        // The (byte) cast keeps the low 8 bits, so key number 200 would become -56; the validator
        // just above decides which numbers reach this cast.
        new AESSecureMessagingTypeInitializer(customModules).initialize((byte) keyNo, diversificationData, key);
        logDebug(decodeString('\0', 88, 37).intern());
        int step = flowIndex + 1;
        flowCounter = step % 128;
        int parity = step % 2;
    }

    /**
     * Same flow as authenticateEV2First, except that the initializer is switched to non-first mode
     * and receives null in place of diversification data.
     */
    @Override
    public void authenticateEV2NonFirst(int keyNo, SessionKey key) {
        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 125, 60), builder, keyNo);
        logDebug(builder.append(decodeString('\0', 57, 11).intern()).append(key).toString());
        ParameterValidator.validateAuthenticateEV2NonFirst(keyNo, key);
        // setNonFirstAuthentication returns the initializer itself, so the mode is set on the same
        // object before initialize runs.
        new AESSecureMessagingTypeInitializer(customModules).setNonFirstAuthentication(true)
                .initialize((byte) keyNo, null, key);
        logDebug(decodeString('\ue9f0', 185, 40).intern());
        int step = flowCounter + 119;
        flowIndex = step % 128;
        int parity = step % 2;
    }

    /**
     * LRP counterpart of authenticateEV2First. The key is a raw byte array rather than a
     * SessionKey and is not written to the log; only the key number and diversification data are.
     */
    @Override
    public void authenticateLRPFirst(int keyNo, byte[] key, byte[] diversificationData) {
        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\u91ef', 225, 57), builder, keyNo);
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 68, 20), builder),
                diversificationData, builder));
        ParameterValidator.validateAuthenticateLRPFirstParams(keyNo, key, diversificationData);
        new LRPSecureMessagingTypeInitializer(customModules).initialize((byte) keyNo, diversificationData, key);
        logDebug(decodeString('\u0332', 289, 37).intern());
        int step = flowIndex + 51;
        flowCounter = step % 128;
        if ((step % 2 == 0 ? 26 : 68) != 26) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Logs only the key number, validates, then runs the LRP initializer in non-first mode with
     * null diversification data.
     */
    @Override
    public void authenticateLRPNonFirst(int keyNo, byte[] key) {
        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\u6888', 326, 60), builder, keyNo);
        logDebug(builder.toString());
        ParameterValidator.validateAuthenticateLRPNonFirstParams(keyNo, key);
        new LRPSecureMessagingTypeInitializer(customModules).setNonFirstAuthentication(true)
                .initialize((byte) keyNo, null, key);
        logDebug(decodeString('\0', 386, 40).intern());
        int step = flowIndex + 1;
        flowCounter = step % 128;
        int parity = step % 2;
    }

    /**
     * Validates the file number, the new settings and whether SDM may be enabled on that file. It
     * then reads the current settings from the card so that MFPChangeFileSettings receives both
     * old and new values, so one change costs two card commands.
     */
    @Override
    public void changeFileSettings(int fileNo, NTAG424DNATTFileSettings fileSettings) {
        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1367, 47), builder, fileNo);
        logDebug(builder.append(decodeString('\0', 1414, 14).intern()).append(fileSettings).toString());

        ParameterValidator.validateNTAG424DNAFileNumber(fileNo);
        ParameterValidator.validateNTAG424DNATTFileSettings(fileSettings);
        // fileSettings.isSDMEnabled() is called here, so null settings fail with
        // NullPointerException at this point at the latest.
        ParameterValidator.validateNTAG424DNASDMOptions(fileNo, fileSettings.isSDMEnabled());

        // The current settings are fetched only after all three checks pass, so invalid input
        // never costs a card round trip.
        NTAG424DNATTFileSettings oldFS = getFileSettings(fileNo);

        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPChangeFileSettings(fileNo, fileSettings, oldFS));
        logDebug(decodeString('\u72e7', 1428, 32).intern());
        int step = flowCounter + 85;
        flowIndex = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Both keys are checked for null, emptiness and length before anything is logged or sent. The
     * version byte is wrapped in a one-element array so the hex formatter can print it.
     */
    @Override
    public void changeKey(int keyNo, byte[] oldKey, byte[] newKey, byte version) {
        ParameterValidator.validateNullOrEmpty(oldKey);
        ParameterValidator.validateNullOrEmpty(newKey);
        ParameterValidator.validateKeyLength(oldKey);
        ParameterValidator.validateKeyLength(newKey);

        StringBuilder builder = new StringBuilder();
        // Each label and value is appended to the same builder in turn, and the final hex call on
        // that builder produces the single message passed to logDebug.
        android.support.v4.media.LogLine.appendNumber(decodeString('\uf661', 1208, 36), builder, keyNo);
        builder.append(((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 1244, 12), builder))
                .formatKey(oldKey));
        builder.append(((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u3ac1', 1256, 8), builder))
                .formatKey(newKey));
        BlockOps provider = android.support.v4.media.HexLog.label(decodeString('\0', 1264, 16), builder);
        byte[] versionBytes = {version};
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) provider, versionBytes, builder));

        // keyNo is passed to the command as an int here, while the authentication methods narrow
        // it to a byte themselves.
        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPChangeKeyCommand(keyNo, oldKey, newKey, version));
        logDebug(decodeString('\ua80a', 1280, 22).intern());
        int step = flowCounter + 13;
        flowIndex = step % 128;
        int parity = step % 2;
    }

    /**
     * Sends MFPGetCardUIDCommand and returns its result cast to a byte array. doOriginalityCheck
     * treats a null or empty result as missing, and getManufacturerUID returns it unchanged.
     */
    @Override
    public byte[] getCardUID() {
        logDebug(decodeString('\0', 2988, 24).intern());

        // The controller returns Object, so a result that is not a byte array throws
        // ClassCastException here.
        byte[] cardUID = (byte[]) MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPGetCardUIDCommand());
        StringBuilder builder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\0', 3012, 19), builder), cardUID, builder));
        int step = flowIndex + 105;
        flowCounter = step % 128;
        int parity = step % 2;
        return cardUID;
    }

    /**
     * Returns a fixed string decoded from the table; no card command is sent.
     */
    @Override
    public String getDeliveryType() {
        int step = flowCounter + 101;
        flowIndex = step % 128;
        int parity = step % 2;
        String deliveryType = decodeString('\0', 3031, 10).intern();
        int exitStep = flowIndex + 31;
        flowCounter = exitStep % 128;
        if ((exitStep % 2 == 0 ? 0 : 1) != 1) {
            try {
                int trap = 93 / 0;
                return deliveryType;
            } catch (Throwable e) {
                throw e;
            }
        }
        return deliveryType;
    }

    /**
     * Validates the file number and reads the file settings from the card. Only when settings
     * exist and SDM is enabled does it validate them and send NTAG424DNATTGetFileCounters; null
     * settings leave the labeled block through break and reach the NfcLibException below.
     */
    @Override
    public byte[] getFileCounters(int fileNo) {
        int step = flowCounter + 69;
        flowIndex = step % 128;
        sdmCheck: {
            NTAG424DNATTFileSettings fileSettings;
            if ((step % 2 != 0 ? 27 : 84) != 84) {
                logDebug(decodeString('\0', 30498, 68).intern());
                ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);
                fileSettings = getFileSettings(fileNo);
                if (fileSettings == null) {
                    break sdmCheck;
                }
            } else {
                logDebug(decodeString('\0', 2561, 29).intern());
                ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);
                fileSettings = getFileSettings(fileNo);
                if ((fileSettings != null ? 63 : 96) == 96) {
                    break sdmCheck;
                }
            }
            int sdmStep = flowIndex + 39;
            flowCounter = sdmStep % 128;
            int parity = sdmStep % 2;
            // With SDM disabled the counter command is never sent; control leaves the block and
            // reaches the exception.
            if (fileSettings.isSDMEnabled()) {
                ParameterValidator.validateNTAG424DNATTFileSettings(fileSettings);
                byte[] fileCounters = (byte[]) MIFAREPrimeCommandController
                        .INS
                        .executeCommand(new NTAG424DNATTGetFileCounters(fileNo, fileSettings));
                StringBuilder builder = new StringBuilder();
                logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                        decodeString('\0', 2629, 24), builder), fileCounters, builder));
                return fileCounters;
            }
        }
        // Reached only when the settings were null or SDM was disabled.
        throw new NfcLibException(decodeString('\0', 2590, 39).intern());
    }

    /**
     * Validates the number, sends MFPGetFileSettings, logs the raw response and parses it with
     * NTAG424DNATTFileSettingsHelper. changeFileSettings, getFileCounters and several readData and
     * writeData overloads call this, each paying one extra card round trip.
     */
    @Override
    public NTAG424DNATTFileSettings getFileSettings(int fileNo) {
        StringBuilder builder = new StringBuilder();
        logDebug(LogLine.endWithNumber(decodeString('\0', 1460, 44), builder, fileNo));

        ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);

        byte[] response = (byte[]) MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPGetFileSettings(fileNo));
        StringBuilder responseBuilder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 1504, 19),
                responseBuilder), response, responseBuilder));
        logDebug(decodeString('\u304b', 1523, 29).intern());

        // Parsing happens after both log lines, so the raw bytes are logged even when parse
        // throws.
        NTAG424DNATTFileSettings settings = NTAG424DNATTFileSettingsHelper.parse(response);
        int step = flowCounter + 25;
        flowIndex = step % 128;
        int parity = step % 2;
        return settings;
    }

    /**
     * Narrows keyNo to a byte for the command and unboxes the Byte result. A null result would
     * throw NullPointerException, and a result of another type ClassCastException.
     */
    @Override
    public byte getKeyVersion(int keyNo) {
        StringBuilder builder = new StringBuilder();
        logDebug(LogLine.endWithNumber(decodeString('\0', 1302, 40), builder, keyNo));

        byte keyVersion = ((Byte) MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPGetKeyVersionCommand((byte) keyNo))).byteValue();

        StringBuilder versionBuilder = new StringBuilder();
        logDebug(LogLine.endWithNumber(decodeString('\u6c7e', 1342, 25), versionBuilder, keyVersion));
        int step = flowCounter + 21;
        flowIndex = step % 128;
        int parity = step % 2;
        return keyVersion;
    }

    /**
     * Returns exactly what getCardUID returns, including its logging and card command.
     */
    @Override
    public byte[] getManufacturerUID() {
        int step = flowCounter + 1;
        flowIndex = step % 128;
        int parity = step % 2;
        byte[] cardUID = getCardUID();
        int exitStep = flowIndex + 51;
        flowCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return cardUID;
    }

    /**
     * Sends the tag tamper status command and logs both the permanent and the current status from
     * the returned TagTamper; a null result would throw NullPointerException at the first of these
     * log lines.
     */
    @Override
    public TagTamper getTTStatus() {
        logDebug(decodeString('\u6257', 2881, 25).intern());

        TagTamper tagTamper = (TagTamper) MIFAREPrimeCommandController
                .INS
                .executeCommand(new NTAG424DNAGetTTStatusCommand());

        logDebug(new StringBuilder().append(decodeString('\ubcd3', 2906, 42).intern())
                .append(tagTamper.getPermanentStatus()).toString());
        logDebug(new StringBuilder().append(decodeString('\u49dd', 2948, 40).intern())
                .append(tagTamper.getCurrentStatus()).toString());
        int step = flowCounter + 67;
        flowIndex = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            return tagTamper;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public int getTotalMemory() {
        int step = flowCounter + 111;
        int nextIndex = flowIndex = step % 128;
        int parity = step % 2;
        int exitStep = nextIndex + 35;
        flowCounter = exitStep % 128;
        if ((exitStep % 2 == 0 ? 1 : 0) != 1) {
            return TOTAL_USER_MEMORY;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public CardType getType() {
        int step = flowCounter + 53;
        flowIndex = step % 128;
        CardType type;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            type = CardType.NTAG424DNATT;
            try {
                int trap = 37 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            type = CardType.NTAG424DNATT;
        }
        return type;
    }

    /**
     * Obtains the UID through MFPGetUID built from the reader context rather than through the
     * command controller used by getCardUID.
     */
    @Override
    public byte[] getUID() {
        logDebug(decodeString('\0', 3041, 19).intern());

        byte[] cardUID = new MFPGetUID(customModules).getUID();
        StringBuilder builder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\ud70f', 3060, 15), builder), cardUID, builder));
        int step = flowCounter + 93;
        flowIndex = step % 128;
        int parity = step % 2;
        return cardUID;
    }

    /**
     * Sends MFPGetVersionCommand and returns the raw response. isNXP reads byte 0, readSignature
     * hex characters 28 to 41, and doOriginalityCheck bytes 14 to 20, so all three depend on this
     * layout.
     */
    @Override
    public byte[] getVersion() {
        logDebug(decodeString('\0', 426, 21).intern());

        byte[] version = (byte[]) MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPGetVersionCommand());
        StringBuilder builder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u1a94', 447, 37), builder),
                version, builder));
        int step = flowIndex + 79;
        flowCounter = step % 128;
        if ((step % 2 == 0 ? 89 : 26) == 26) {
            return version;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sends a fresh GetVersion on every call; an empty response makes the index 0 access throw
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public boolean isNXP() {
        if ((getVersion()[0] == NXP_VENDOR_ID ? 1 : 0) != 1) {
            int step = flowIndex + 7;
            flowCounter = step % 128;
            int parity = step % 2;
            return false;
        }
        int index = flowIndex;
        int step = index + 41;
        flowCounter = step % 128;
        int parity = step % 2;
        int exitStep = index + 51;
        flowCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return true;
    }

    /**
     * Logs offset and length, then delegates with a null file identifier; readNDEF uses this form
     * for both of its reads.
     */
    @Override
    public byte[] isoReadBinary(int offset, int length) {
        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\u5922', 2124, 34), builder, offset);
        logDebug(LogLine.endWithNumber(decodeString('\u5800', 2158, 13), builder, length));

        // The three-argument form logs and validates again, so one call produces two sets of log
        // lines.
        byte[] response = isoReadBinary(null, offset, length);
        int step = flowIndex + 19;
        flowCounter = step % 128;
        int parity = step % 2;
        return response;
    }

    /**
     * Rejects a negative offset or length before logging the file identifier in hex and sending
     * MFPReadBinaryCommand; a null fid is passed straight through to the command.
     */
    @Override
    public byte[] isoReadBinary(byte[] fid, int offset, int readLen) {
        logDebug(decodeString('\u884b', 2171, 27).intern());

        ParameterValidator.validateNonNegative(offset, decodeString('\u764c', 1552, 7).intern());
        ParameterValidator.validateNonNegative(readLen, decodeString('\u7619', 2198, 12).intern());

        StringBuilder builder = new StringBuilder();
        builder.append(((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u0e1e', 2210, 34), builder))
                .toHexString(fid));
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 2244, 8), builder, offset);
        logDebug(LogLine.endWithNumber(decodeString('\u2ce8', 2252, 14), builder, readLen));

        // The raw response is cast to a byte array and returned without any length check, so
        // callers must handle short reads themselves.
        byte[] response = (byte[]) MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPReadBinaryCommand(fid, offset, readLen));
        StringBuilder responseBuilder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\ua44c', 2266, 24),
                responseBuilder), response, responseBuilder));
        int step = flowCounter + 5;
        flowIndex = step % 128;
        int parity = step % 2;
        return response;
    }

    /**
     * Validates the DF name, logs it, sends MFPSelectApplicationByDFName and returns the raw
     * response; readNDEF and writeNDEF ignore that response.
     */
    @Override
    public byte[] isoSelectApplicationByDFName(byte[] dFName) {
        logDebug(decodeString('\0', 1856, 40).intern());

        ParameterValidator.validateFileDFName(dFName);
        StringBuilder builder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 1896, 53), builder),
                dFName, builder));
        byte[] response = (byte[]) MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSelectApplicationByDFName(dFName));

        StringBuilder responseBuilder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\0', 1949, 37), responseBuilder), response, responseBuilder));
        int step = flowCounter + 119;
        flowIndex = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            try {
                int trap = 7 / 0;
                return response;
            } catch (Throwable e) {
                throw e;
            }
        }
        return response;
    }

    /**
     * Selects by a validated file identifier through MFPSelectApplicationOrFileCommand; the NDEF
     * methods call it right after the selection by DF name.
     */
    @Override
    public byte[] isoSelectApplicationByFileID(byte[] fileId) {
        logDebug(decodeString('\0', 1986, 40).intern());

        ParameterValidator.validateFileIdentifier(fileId);

        StringBuilder builder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\ucbe4', 2026, 61), builder),
                fileId, builder));

        byte[] response = (byte[]) MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSelectApplicationOrFileCommand(fileId));

        StringBuilder responseBuilder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u4de5', 2087, 37),
                responseBuilder), response, responseBuilder));
        int step = flowCounter + 109;
        flowIndex = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            return response;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sends MFPSelectPICCCommand with no validation and no logging.
     */
    @Override
    public void isoSelectPICC() {

        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSelectPICCCommand());
        int step = flowIndex + 15;
        flowCounter = step % 128;
        if ((step % 2 == 0 ? 65 : 98) != 65) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Only offset and data are validated; fileId is logged and passed on unchecked, and writeNDEF
     * passes null here.
     */
    @Override
    public void isoUpdateBinary(byte[] fileId, int offset, byte[] data) {

        logDebug(decodeString('\uf4fc', 2290, 29).intern());

        ParameterValidator.validateUpdateBinaryParamsFor424DNA(offset, data);

        StringBuilder builder = new StringBuilder();
        builder.append(((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u9f4b', 2319, 36), builder))
                .toHexString(fileId));
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 2244, 8), builder, offset);
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\uf4d4', 2355, 7), builder),
                data, builder));

        // Nothing is returned from the update, so a card-side rejection can only surface as an
        // exception from the controller.
        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPUpdateBinaryCommand(fileId, offset, data));
        int step = flowIndex + 5;
        flowCounter = step % 128;
        if ((step % 2 == 0 ? 4 : 60) != 60) {
            try {
                int trap = 48 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Validates the inputs, reads the file settings from the card and lets the helper perform the
     * read against them. The helper takes length before offset, the reverse of this method's
     * parameter order, so keep that order when editing the call.
     */
    @Override
    public byte[] readData(int fileNo, int offset, int length) {
        ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset, decodeString('\u764c', 1552, 7).intern());
        ParameterValidator.validateNonNegative(length, decodeString('\0', 1559, 7).intern());

        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1566, 34), builder, fileNo);
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1600, 9), builder, offset);
        logDebug(LogLine.endWithNumber(decodeString('\u4f97', 1609, 9), builder, length));

        NTAG424DNATTFileSettings expectedFileSettings = getFileSettings(fileNo);

        // Length comes before offset in this call.
        byte[] dataRead = mNTAG424DNATTHelper.readDataHelper(fileNo, length, offset, expectedFileSettings);

        StringBuilder responseBuilder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\u0e93', 1618, 21), responseBuilder), dataRead, responseBuilder));
        int step = flowCounter + 53;
        flowIndex = step % 128;
        int parity = step % 2;
        return dataRead;
    }

    /**
     * Unlike the other overloads, this one also requires the fetched settings to serialize to a
     * non-empty array and to describe a data file, and it derives the file size from them. The
     * communication mode and key numbers passed to the helper are the caller's, not those read
     * from the card.
     */
    @Override
    public byte[] readData(int fileNo, int offset, int length, MFPCard.CommunicationMode communicationMode,
                           byte readRightsKeyNo, byte writeRightsKeyNo) {
        ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset, decodeString('\u764c', 1552, 7).intern());
        ParameterValidator.validateNonNegative(length, decodeString('\0', 1559, 7).intern());
        ParameterValidator.validateNotNull(communicationMode);

        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1639, 51), builder, fileNo);
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1600, 9), builder, offset);
        android.support.v4.media.LogLine.appendNumber(decodeString('\u4f97', 1609, 9), builder, length);
        builder.append(decodeString('\uadfd', 1690, 11).intern());
        builder.append(communicationMode);
        android.support.v4.media.LogLine.appendNumber(decodeString('\ua68b', 1701, 13), builder, readRightsKeyNo);
        logDebug(LogLine.endWithNumber(decodeString('\u5d67', 1714, 18), builder, writeRightsKeyNo));

        NTAG424DNATTFileSettings expectedFileSettings = getFileSettings(fileNo);
        ParameterValidator.validateNTAG424DNATTFileSettings(expectedFileSettings);
        ParameterValidator.validateNullOrEmpty(MFPDESFireFile.FileSettings.toByteArray(expectedFileSettings));
        ParameterValidator.validateDataFileType(expectedFileSettings); //Check for only the data file type

        // The size derived from the card's settings goes to the helper together with the caller's
        // offset and length.
        int fileSize = ParameterValidator.readDataGetFileSize(expectedFileSettings);

        byte[] dataRead = mNTAG424DNATTHelper.readDataWithCommModeAndAccessRightsHelper(fileNo, length, offset, communicationMode, readRightsKeyNo,
                writeRightsKeyNo, fileSize);

        StringBuilder responseBuilder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\u0e93', 1618, 21), responseBuilder), dataRead, responseBuilder));
        int step = flowCounter + 107;
        flowIndex = step % 128;
        if ((step % 2 != 0 ? 10 : 63) == 63) {
            return dataRead;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Uses the caller's settings instead of fetching them, saving one card command; the settings
     * must still pass validation.
     */
    @Override
    public byte[] readData(int fileNo, int offset, int length, NTAG424DNATTFileSettings fileSettings) {
        ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset, decodeString('\u764c', 1552, 7).intern());
        ParameterValidator.validateNonNegative(length, decodeString('\0', 1559, 7).intern());
        ParameterValidator.validateNTAG424DNATTFileSettings(fileSettings);

        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1566, 34), builder, fileNo);
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1600, 9), builder, offset);
        logDebug(LogLine.endWithNumber(decodeString('\u4f97', 1609, 9), builder, length));

        byte[] dataRead = mNTAG424DNATTHelper.readDataHelper(fileNo, length, offset, fileSettings);

        StringBuilder responseBuilder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\u0e93', 1618, 21), responseBuilder), dataRead, responseBuilder));
        int step = flowCounter + 69;
        flowIndex = step % 128;
        int parity = step % 2;
        return dataRead;
    }

    /**
     * Selects the NDEF application and file, reads the two-byte length at offset 0, then reads
     * that many bytes from offset 2 and wraps them in a FlagStore. A null or empty length read
     * logs the same message and returns null instead of throwing.
     */
    @Override
    public NdefMessage2 readNDEF() {
        int step = flowCounter + 21;
        flowIndex = step % 128;
        byte[] data;
        if ((step % 2 != 0 ? 30 : 17) != 30) {
            logDebug(decodeString('\0', 3299, 15).intern());
            // Both selections must succeed before the read; a failure in either leaves through an
            // exception from the controller.
            isoSelectApplicationByDFName(appDFName);
            isoSelectApplicationByFileID(ndefFileId);
            data = isoReadBinary(0, 2);
            if ((data != null ? 0 : 1) == 1) {
                logDebug(decodeString('\0', 3331, 22).intern());
                return null;
            }
        } else {
            logDebug(decodeString('\0', 25426, 20).intern());
            isoSelectApplicationByDFName(appDFName);
            isoSelectApplicationByFileID(ndefFileId);
            data = isoReadBinary(0, 2);
            if ((data != null ? 53 : 38) == 38) {
                logDebug(decodeString('\0', 3331, 22).intern());
                return null;
            }
        }

        // The two length bytes are reversed before toInt, while writeNDEF stores the high byte
        // first, so a change to either side must keep the two consistent.
        if (data.length != 0) {
            // The first two bytes of the NDEF file hold the message length
            byte[] lengthBytes = ((DataSerializer) ReaderContext.getProvider()).reverse(data);
            byte[] ndefData = isoReadBinary(2, ((DataSerializer) ReaderContext.getProvider()).toInt(lengthBytes));
            StringBuilder builder = new StringBuilder();
            logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 3314, 17), builder),
                    ndefData, builder));

            // The returned object is a FlagStore built from the payload bytes only, without the
            // two-byte length prefix.
            FlagStore ndef = new FlagStore(ndefData);
            int exitStep = flowCounter + 39;
            flowIndex = exitStep % 128;
            int exitParity = exitStep % 2;
            return ndef;
        }
        logDebug(decodeString('\0', 3331, 22).intern());
        return null;
    }

    /**
     * Checks the session state and reads the UID from the version data before sending
     * MFPReadSignatureCommand. For one specific UID value an unauthenticated session is refused
     * with NfcLibException before any signature command is sent.
     */
    @Override
    public byte[] readSignature() {
        logDebug(decodeString('\0', 2362, 32).intern());

        // The session state is read before GetVersion is sent, so the check below uses the state
        // as it was on entry.
        boolean isAuthenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        BlockOps provider = ReaderContext.getProvider();
        // The version response must be at least 21 bytes, since the hex substring below needs 42
        // characters; shorter input throws StringIndexOutOfBoundsException.
        byte[] cardVersionData = getVersion();
        // Hex characters 28..41 cover version bytes 14..20, the card UID
        String uidHex = ((DataSerializer) provider).toHexString(cardVersionData).substring(28, 42);
        logDebug(new StringBuilder().append(decodeString('\0', 2394, 6).intern()).append(uidHex)
                .append(decodeString('\0', 2400, 11).intern()).append(isAuthenticated).toString());

        // Only an exact match with the decoded 14-character value triggers the authentication
        // requirement; any other UID reads the signature regardless of session state.
        if ((uidHex.equals(decodeString('\0', 2411, 14).intern()) ? 45 : 78) != 78) {
            int step = flowCounter + 67;
            flowIndex = step % 128;
            int parity = step % 2;
            if (!isAuthenticated) {
                throw new NfcLibException(decodeString('\uce45', 2425, 91).intern());
            }
        }
        byte[] signature = (byte[]) MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPReadSignatureCommand());

        StringBuilder builder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\0', 2516, 26), builder), signature, builder));
        logDebug(new StringBuilder().append(decodeString('\0', 2542, 19).intern()).append(signature.length).toString());

        int exitStep = flowIndex + 113;
        flowCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return signature;
    }

    /**
     * Validates the capability data length, builds the payload with MFPSetConfigDataHelper and
     * splits it into a leading type byte and the remaining data before sending
     * MFPSetConfigurationCommand.
     */
    @Override
    public void setCapabilityData(boolean capabilityData, byte[] pcdCapabilities) {
        ParameterValidator.validatePDCap2DataLength(pcdCapabilities);
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString('\u0698', 837, 44).intern());
        builder.append(capabilityData);
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u2685', 881, 12), builder),
                pcdCapabilities, builder));

        byte[] payload = MFPSetConfigDataHelper.generateCapabilityDataConfig(capabilityData, pcdCapabilities);

        // For a three-byte payload {t, a, b}, type is t and data is {a, b}; a one-byte payload
        // sends data as null rather than as an empty array.
        byte type = payload[0];
        byte[] data;
        //length check
        if ((payload.length > 1 ? 1 : 0) != 1) {
            data = null;
        } else {
            int step = flowIndex + 89;
            flowCounter = step % 128;
            int parity = step % 2;
            data = Arrays.copyOfRange(payload, 1, payload.length);
        }

        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSetConfigurationCommand(type, data));
        logDebug(decodeString('\0', 893, 30).intern());
        int exitStep = flowIndex + 11;
        flowCounter = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    /**
     * Logs the three settings, builds the payload and checks it with
     * validateSetConfigDataGeneration before splitting off the type byte, so a payload rejected by
     * that check never reaches the card.
     */
    @Override
    public void setFailedAuthenticationCounterConfiguration(boolean failAuthenticationCounterEnabled,
                                                            int authenticationLimit, int statusPeriod) {

        StringBuilder builder = new StringBuilder();
        builder.append(decodeString('\ue314', 923, 88).intern());
        builder.append(failAuthenticationCounterEnabled);
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1011, 15), builder, authenticationLimit);
        android.support.v4.media.LogLine.appendNumber(decodeString('\u4324', 1026, 19), builder, statusPeriod);
        logDebug(android.support.v4.media.LogLine.end(decodeString('\0', 1045, 1), builder));

        byte[] payload = MFPSetConfigDataHelper.generateFailedAuthenticationCounterConfig(failAuthenticationCounterEnabled, authenticationLimit, statusPeriod);

        ParameterValidator.validateSetConfigDataGeneration(payload, decodeString('\0', 774, 25).intern());

        // Type and data are split the same way as in setCapabilityData: byte 0 is the type, and
        // the rest is copied, or null when nothing follows it.
        byte type = payload[0];
        byte[] data;
        if ((payload.length > 1 ? 1 : 0) != 1) {
            int step = flowCounter + 45;
            flowIndex = step % 128;
            int parity = step % 2;
            data = null;
        } else {
            int step = flowCounter + 55;
            flowIndex = step % 128;
            int parity = step % 2;
            data = Arrays.copyOfRange(payload, 1, payload.length);
        }

        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSetConfigurationCommand(type, data));
        logDebug(decodeString('\0', 1046, 61).intern());
        int exitStep = flowCounter + 57;
        flowIndex = exitStep % 128;
        if ((exitStep % 2 != 0 ? 82 : 72) != 82) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Rejects a null option before calling toString on it for the log, then sends the generated
     * payload split into type and data like the other configuration setters.
     */
    @Override
    public void setHardwareConfiguration(MFPCard.HardwareOption hardwareOption) {
        ParameterValidator.validateHardwareOptionForNull(hardwareOption);
        StringBuilder builder = new StringBuilder().append(decodeString('\0', 1107, 61).intern())
                .append(hardwareOption.toString());
        logDebug(android.support.v4.media.LogLine.end(decodeString('\0', 1045, 1), builder));
        byte[] payload = MFPSetConfigDataHelper.generateHardwareConfigData(hardwareOption);

        byte type = payload[0];
        byte[] data;
        //check on length of data
        if ((payload.length <= 1 ? 28 : 61) != 28) {
            int step = flowCounter + 3;
            flowIndex = step % 128;
            int parity = step % 2;
            data = Arrays.copyOfRange(payload, 1, payload.length);
            int exitStep = flowIndex + 35;
            flowCounter = exitStep % 128;
            int exitParity = exitStep % 2;
        } else {
            data = null;
        }

        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSetConfigurationCommand(type, data));

        logDebug(decodeString('\0', 1168, 40).intern());
    }

    /**
     * Sends configuration type 0 with a one-byte value chosen by mode: true sends 0x02 and false
     * sends 0x00. No MFPSetConfigDataHelper payload is used here.
     */
    @Override
    public void setPICCConfiguration(boolean mode) {
        StringBuilder builder = new StringBuilder();
        int fallback = 49;
        logDebug(builder.append(decodeString('\u708c', 484, 49).intern()).append(mode).toString());
        byte[] data;

        if ((mode ? 0 : 1) != 1) {
            int step = flowIndex + 93;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            data = new byte[]{0x02};
        } else {
            data = new byte[]{0x00};
        }

        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSetConfigurationCommand((byte) 0, data));

        logDebug(decodeString('\u7115', 533, 34).intern());
        int exitStep = flowIndex + 41;
        flowCounter = exitStep % 128;
        if ((exitStep % 2 != 0 ? 36 : fallback) != 36) {
            try {
                int trap = 54 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Logs the flag and the generated payload, validates the payload, then splits type and data as
     * the other setters do.
     */
    @Override
    public void setSecureMessagingConfig(boolean enable) {
        logDebug(new StringBuilder().append(decodeString('\u2ac1', 686, 56).intern()).append(enable).toString());

        byte[] payload = MFPSetConfigDataHelper.generateSecureMessagingConfig(enable);
        StringBuilder builder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u6b0f', 742, 32), builder),
                payload, builder));

        ParameterValidator.validateSetConfigDataGeneration(payload, decodeString('\0', 774, 25).intern());
        byte type = payload[0];
        byte[] data;

        // Both arms of the conditional copy the same bytes, so the data sent does not depend on
        // the counter.
        if (payload.length > 1) {
            int step = flowIndex + 39;
            flowCounter = step % 128;
            data = (step % 2 == 0 ? 1 : 0) != 0 ? Arrays.copyOfRange(payload, 1, payload.length)
                    : Arrays.copyOfRange(payload, 1, payload.length);
        } else {
            data = null;
            int step = flowIndex + 69;
            flowCounter = step % 128;
            int parity = step % 2;
        }
        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSetConfigurationCommand(type, data));
        logDebug(decodeString('\0', 799, 38).intern());
    }

    /**
     * Builds the payload from the enable flag and the feedback mode byte and sends it split into
     * type and data.
     */
    @Override
    public void setTagTamperConfiguration(boolean tagTamperEnable, byte feedbackMode) {
        StringBuilder builder = new StringBuilder().append(decodeString('\0', 567, 59).intern()).append(tagTamperEnable);
        logDebug(LogLine.endWithNumber(decodeString('\ud1a8', 626, 21), builder, feedbackMode));

        byte[] payload = MFPSetConfigDataHelper.generateTagTamperConfigData(tagTamperEnable, feedbackMode);

        byte type = payload[0];
        byte[] data;
        if ((payload.length > 1 ? 82 : 35) != 82) {
            data = null;
        } else {
            int step = flowCounter + 55;
            flowIndex = step % 128;
            int parity = step % 2;
            data = Arrays.copyOfRange(payload, 1, payload.length);
        }
        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPSetConfigurationCommand(type, data));

        logDebug(decodeString('\0', 647, 39).intern());
        int exitStep = flowCounter + 107;
        flowIndex = exitStep % 128;
        int exitParity = exitStep % 2;
    }

    /**
     * Logs UID, counter, encrypted data and MAC, then checks the inputs. Counter and encrypted
     * data may be null but not empty, the session key must be non-null, and the MAC must be
     * non-null and non-empty; the UID is not checked here. Verification itself is done by
     * SUNMessageUtility with the reader context.
     */
    @Override
    public boolean verifySecureDynamicMessagingMacWithAESMode(byte[] uid,
                                                              byte[] sdmReadCtr, byte[] sdmEncFileData, byte[] sesSDMFileReadENCKey, byte[] sdmmac) {
        logDebug(decodeString('\0', 2653, 26).intern());

        StringBuilder uidBuilder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 2679, 14), uidBuilder),
                uid, uidBuilder));
        StringBuilder counterBuilder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 2693, 6), counterBuilder),
                sdmReadCtr, counterBuilder));
        StringBuilder encDataBuilder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 2699, 10), encDataBuilder),
                sdmEncFileData, encDataBuilder));
        StringBuilder macBuilder = new StringBuilder();
        logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\uf775', 2709, 20), macBuilder),
                sdmmac, macBuilder));
        if ((sdmReadCtr != null ? 0 : 1) == 0) {
            int step = flowIndex + 21;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                int counterLength = sdmReadCtr.length;
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (sdmReadCtr.length == 0) {
                throw new NfcLibException(decodeString('\0', 2729, 23).intern());
            }
        }
        // The && short-circuits, so a null sdmEncFileData is accepted and only an empty array is
        // rejected.
        if ((sdmEncFileData != null ? 84 : 22) != 22 && sdmEncFileData.length == 0) {
            throw new NfcLibException(decodeString('\ua149', 2752, 33).intern());
        }
        // An empty key passes this check; the LRP variant rejects it.
        if (sesSDMFileReadENCKey == null) {
            throw new NfcLibException(decodeString('\0', 2785, 34).intern());
        }
        if ((sdmmac != null ? 1 : 0) != 1 || sdmmac.length == 0) {
            throw new NfcLibException(decodeString('\0', 2819, 30).intern());
        }

        boolean result = SUNMessageUtility.verifySecureDynamicMessagingMacAESMode(customModules, uid, sdmReadCtr, sdmEncFileData, sesSDMFileReadENCKey, sdmmac);

        int exitStep = flowIndex + 97;
        flowCounter = exitStep % 128;
        int exitParity = exitStep % 2;
        return result;
    }

    /**
     * Applies stricter input rules than the AES variant: the UID must be non-null and non-empty,
     * and the session key must be non-empty as well as non-null. Counter and encrypted data follow
     * the same rule as in AES mode: null is allowed, empty is rejected.
     */
    @Override
    public boolean verifySecureDynamicMessagingMacWithLRPMode(byte[] uid,
                                                              byte[] sdmReadCtr, byte[] sdmEncFileData, byte[] sesSDMFileReadENCKey, byte[] sdmmac) {
        int counter = flowCounter;
        int step = counter + 117;
        flowIndex = step % 128;
        int parity = step % 2;
        if (uid == null || uid.length == 0) {
            throw new NfcLibException(decodeString('\u6cff', 2849, 32).intern());
        }
        if ((sdmReadCtr != null ? 1 : 0) == 1 && sdmReadCtr.length == 0) {
            throw new NfcLibException(decodeString('\0', 2729, 23).intern());
        }
        if (sdmEncFileData != null) {
            counter += 101;
            flowIndex = counter % 128;
            if ((counter % 2 != 0 ? 69 : 62) == 69) {
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (sdmEncFileData.length == 0) {
                throw new NfcLibException(decodeString('\ua149', 2752, 33).intern());
            }
        }
        // A null or empty key skips the verification and ends at the exception after this block;
        // the MAC is checked only once a non-empty key is present.
        if (sesSDMFileReadENCKey != null) {
            int keyStep = flowIndex + 87;
            flowCounter = keyStep % 128;
            if (keyStep % 2 == 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (sesSDMFileReadENCKey.length != 0) {
                if (sdmmac == null || sdmmac.length == 0) {
                    throw new NfcLibException(decodeString('\0', 2819, 30).intern());
                }
                return SUNMessageUtility.verifySecureDynamicMessagingMacLRPMode(customModules, uid, sdmReadCtr, sdmEncFileData, sesSDMFileReadENCKey, sdmmac);
            }
        }
        throw new NfcLibException(decodeString('\0', 2785, 34).intern());
    }

    /**
     * Reads the file settings from the card, requires them to describe a data file, and forwards
     * to the six-argument overload with the card's communication mode, write access and read-write
     * access. The data is logged here and again by that overload.
     */
    @Override
    public void writeData(int fileNo, int offset, byte[] data) {

        ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset, decodeString('\u764c', 1552, 7).intern());
        ParameterValidator.validateNullOrEmpty(data);

        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1732, 32), builder, fileNo);
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1764, 8), builder, offset);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\u5f1f', 1772, 6), builder), data, builder));

        // Fetched after argument validation, so bad arguments never cost a GetFileSettings round
        // trip.
        NTAG424DNATTFileSettings expFs = getFileSettings(fileNo);

        ParameterValidator.validateNTAG424DNATTFileSettings(expFs);
        ParameterValidator.validateNullOrEmpty(MFPDESFireFile.FileSettings.toByteArray(expFs));
        ParameterValidator.validateDataFileType(expFs);

        writeData(fileNo, offset, data, expFs.getCommunicationMode(), expFs.getWriteAccess(), expFs.getReadWriteAccess());
        logDebug(decodeString('\0', 1778, 27).intern());
        int step = flowIndex + 89;
        flowCounter = step % 128;
        if ((step % 2 == 0 ? 57 : 32) == 32) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sends MFPWriteDataCommand with the caller-supplied mode and access bytes; the other two
     * writeData overloads both end up here, so this is their only path to the card.
     */
    @Override
    public void writeData(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode communicationMode,
                          byte writeAccess, byte readWriteAccess) {
        ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset, decodeString('\u764c', 1552, 7).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateCommunicationMode(communicationMode);

        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1732, 32), builder, fileNo);
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1764, 8), builder, offset);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\u5f1f', 1772, 6), builder), data, builder));

        MIFAREPrimeCommandController
                .INS
                .executeCommand(new MFPWriteDataCommand(fileNo, offset, data, communicationMode, writeAccess, readWriteAccess));

        logDebug(decodeString('\u5419', 1833, 23).intern());
        int step = flowIndex + 57;
        flowCounter = step % 128;
        int parity = step % 2;
    }

    /**
     * Like the three-argument form but takes the settings from the caller, so no GetFileSettings
     * command is sent and no data-file-type check runs here.
     */
    @Override
    public void writeData(int fileNo, int offset, byte[] data, NTAG424DNATTFileSettings ntag424DNATTFileSettings) {
        ParameterValidator.validateNTAG424TTDNAFileNumber(fileNo);
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateNonNegative(offset, decodeString('\u764c', 1552, 7).intern());
        ParameterValidator.validateNTAG424DNATTFileSettings(ntag424DNATTFileSettings);

        StringBuilder builder = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decodeString('\u04a9', 1805, 28), builder, fileNo);
        android.support.v4.media.LogLine.appendNumber(decodeString('\0', 1764, 8), builder, offset);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(
                decodeString('\u5f1f', 1772, 6), builder), data, builder));

        writeData(fileNo, offset, data, ntag424DNATTFileSettings.getCommunicationMode(), ntag424DNATTFileSettings.getWriteAccess(),
                ntag424DNATTFileSettings.getReadWriteAccess());
        logDebug(decodeString('\0', 1778, 27).intern());
        int step = flowIndex + 51;
        flowCounter = step % 128;
        int parity = step % 2;
    }

    /**
     * Selects the NDEF application and file, then writes a two-byte length prefix followed by the
     * message bytes at offset 0 in a single update. Selection happens before the null check, so a
     * null message still sends two select commands before failing.
     */
    @Override
    public void writeNDEF(NdefMessage2 ndefMessage) {
        int step = flowIndex + 17;
        flowCounter = step % 128;
        int parity = step % 2;

        logDebug(decodeString('\0', 3262, 16).intern());

        isoSelectApplicationByDFName(appDFName);
        isoSelectApplicationByFileID(ndefFileId);

        ParameterValidator.validateNotNull(ndefMessage);
        // The message must be a FlagStore; any other NdefMessage2 makes this cast throw
        // ClassCastException after both selections have already been sent.
        byte[] data = ((FlagStore) ndefMessage).toByteArray2();
        BlockOps provider = ReaderContext.getProvider();
        // Two-byte big-endian length followed by the message
        byte[][] parts = {{(byte) (data.length >> 8), (byte) data.length}, data};
        // The prefix keeps only 16 bits: 300 bytes gives 0x01 0x2C, while 70000 (0x11170) wraps to
        // 0x11 0x70. The null file identifier passes straight through isoUpdateBinary to the
        // update command.
        isoUpdateBinary(null, 0, ((DataSerializer) provider).concat(parts));
        logDebug(decodeString('\u45f9', 3278, 21).intern());
        int exitStep = flowCounter + 83;
        flowIndex = exitStep % 128;
        if ((exitStep % 2 != 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
