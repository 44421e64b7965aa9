package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import protobuf.lite.FlagStore;

import ndef.NdefMessage2;

import app.desfire.ReaderContext;

import app.crypto.AesKeyHolder;
import app.crypto.ChannelRegistry;
import app.crypto.LogSink;

import exceptions.ParameterException;

import util.BlockOps;
import crypto.CipherEngine;
import util.Logger;
import api.SignatureVerifier;
import api.TagInfoProvider;

import java.util.Objects;
import core.SessionKey;
import app.desfire.CardType;

class DESFireLightImpl implements IDESFireLight {
	private final ReaderContext customModules;

	// TAG
	private static final String TAG = "DESFireLightImpl";

	// vendor id
	private static final byte NXP_VENDOR_ID = 0x04;

	// Default DFname of DFL Application
	private static final byte[] DEFAULT_DF_NAME_DFL_APP;

	// Default Master Key
	private final byte KEY_AES128_DEFAULT[] = new byte[16];

	// Logger
	private final Logger mLogger;

	public CipherEngine mECBdesCipher;

	private final DESFireLightHelper mDESFireLightHelper;
	private final BlockOps mUtility;
	private static final String mPublicKey = "040E98E117AAA36457F43173DC920A8757267F44CE4EC5ADD3C54075571AEBBF7B942A9774A1D94AD02572427E5AE0A2DD36591B1FB34FCF3D";

	public DESFireLightImpl(ReaderContext customModules) {
		this.customModules = customModules;
		mLogger = customModules.listener;
		// Clears any secure session left in the shared messaging manager. Creating an instance
		// therefore drops authentication for every user of that singleton.
		MFPSecureMessagingManager.getIns()
				.resetAuthStateAndClearSecureSessionData();
		DESFireLightContext.getInstance().setLogger(customModules.listener);
		// The APDU handler and logger are process-wide, so the newest instance's reader and
		// listener replace earlier ones.
		ChainingAwareMIFAREAPDUHandler.INS
				.setAPDUHandler(customModules.reader);

		mDESFireLightHelper = new DESFireLightHelper(customModules);
		mUtility = ReaderContext.getProvider();
	}

	static final byte[] NDEF_APP_DFNAME = { (byte) 0xD2, (byte) 0x76,
			(byte) 0x00, (byte) 0x00, (byte) 0x85, (byte) 0x01, (byte) 0x01 };

	private static final byte NDEF_APP_ID[] = { (byte) 0xE1, (byte) 0x10 };
	private static final byte NDEF_CC_FID[] = { (byte) 0xE1, (byte) 0x03 };
	private static final byte NDEF_DATA_FID[] = { (byte) 0xE1, (byte) 0x04 };

	private static final int TOTAL_USER_MEMORY = 640;

	// counters that steer the call-sequence checks
	private static int stateCounter;

	private static int callCounter = 0x1;

	// key and table for decryptString
	private static long decodeKey;

	private static char[] encodedChars;

	static {
		loadStringTable();
		DEFAULT_DF_NAME_DFL_APP = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x03,
				(byte) 0x96, 0x56, 0x43, 0x41, 0x03, (byte) 0xF0, 0x15, 0x40,
				0x00, 0x00, 0x00, 0x0B };
		// Runs after loadStringTable, so every decryptString call sees the loaded table.
		callCounter = (stateCounter + 125) % 128;
	}

	// formats the DFL card for use as an NDEF application
	private void format() {
		// The counters are static and shared by all instances. Each method changes them and throws
		// when the parity check fails, so call order across methods matters.
		int counter = stateCounter + 11;
		callCounter = counter % 128;
		boolean formatted = isT4T();
		// Throws when stateCounter + 11 is even.
		if (counter % 2 == 0) {
			throw new ArithmeticException("/ by zero");
		}

		// A card that already passes isT4T is left unchanged.
		if (formatted) {
			((LogSink) customModules.listener).log(
					Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					decryptString('\u7b86', 31, 5056).intern());
			counter = callCounter + 37;
			stateCounter = counter % 128;
			if (counter % 2 != 0) {
				throw new ArithmeticException("/ by zero");
			}
			return;
		}

		// The steps run in a fixed order. Select the default application, authenticate with the
		// all-zero AES key, rename it, change file settings, then rename files 4 and 31 to the
		// NDEF ids.
		isoSelectApplicationByDFName(DEFAULT_DF_NAME_DFL_APP);

		// authenticate with default master key
		SecretKeySpec secretKeySpec = new SecretKeySpec(this.KEY_AES128_DEFAULT,
				decryptString('\000', 3, 5087).intern());
		AesKeyHolder aesKeyHolder = new AesKeyHolder();
		aesKeyHolder.key = secretKeySpec;

		authenticateEV2First(0, aesKeyHolder, null);

		// change application DF name
		byte[] aidNDEFApp = NDEF_APP_DFNAME;
		setApplicationDFName(aidNDEFApp, ((DataSerializer) mUtility).reverse(NDEF_APP_ID));

		// change file settings of files 4 and 31
		MFPDESFireFile.DataFileSettings dataFileSettingsNDEFDataFile = new MFPDESFireFile.DataFileSettings(
				MFPCard.CommunicationMode.Plain,
				(byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E);

		changeFileSettings(4, dataFileSettingsNDEFDataFile);

		changeFileSettings(31,
				dataFileSettingsNDEFDataFile);

		// assign the NDEF file ids to files 4 and 31
		FileRenamingConfigurationStructure frcfg = new FileRenamingConfigurationStructure();
		frcfg.setFirstFileNewNumber((byte) 0x04).setFirstFileOldNumber((byte) 0x04)
				.setFirstFileNewID(NDEF_DATA_FID);
		frcfg.setSecondFileOldNumber((byte) 0x1f)
				.setSecondFileNewNumber((byte) 0x1f).setSecondFileNewID(NDEF_CC_FID);
		setConfigRenameFile(frcfg);

		// The application now has its new DF name and must be selected under that name.
		// Authentication is then run again for the newly selected application.
		isoSelectApplicationByDFName(aidNDEFApp);

		authenticateEV2First(0, aesKeyHolder, null);

		// Failures here are ignored, so a card without this file can still be formatted.
		try {
			deleteTransactionMACFile(0x0f);
		} catch (Exception e) {
			// ignore
		}

		isoSelectApplicationByDFName(NDEF_APP_DFNAME);

		// construct default CC file payload and write to CC file
		isoSelectApplicationOrFile(((DataSerializer) mUtility).reverse(NDEF_CC_FID));
		// The first two bytes, 0x000F, give the capability container length, which is 15 and
		// equals this array's length. The NDEF data file id goes in after the 0x04, 0x06 bytes.
		byte[] payload = new byte[] { 0x00, 0x0F, 0x20, 0x00, 0x3B, 0x00, 0x34,
				0x04, 0x06, NDEF_DATA_FID[0], NDEF_DATA_FID[1], 0x01, 0x00, 0x00,
				0x00 };
		isoUpdateBinary(null, 0, payload);

		// construct default empty NDEF message and write to NDEF data file
		isoSelectApplicationOrFile(((DataSerializer) mUtility).reverse(NDEF_DATA_FID));

		// A length of 3, then the three bytes of an empty NDEF record. This leaves a valid empty
		// message in the data file.
		isoUpdateBinary(null, 0, new byte[] { 0, 3, (byte) 0xD0, 0, 0 });

		((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
				decryptString('\ucc5a', 16, 4542).intern(),
				decryptString('\000', 25, 5090).intern());
	}

	/**
	 * This method writes NDEF message to target tag
	 */
	private void handleWriteNDEFMessage(final byte[] ndefBytes) {
		stateCounter = (callCounter + 83) % 128;
		((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
				decryptString('\ucc5a', 16, 4542).intern(),
				decryptString('\000', 28, 5238).intern());

		// 1. Select the AID of Application
		isoSelectApplicationByDFName(NDEF_APP_DFNAME);

		// 2. Select NDEF data file
		isoSelectApplicationOrFile(((DataSerializer) mUtility).reverse(NDEF_DATA_FID));

		int dataIndex = 0;

		// Payloads of up to 50 bytes go out in one update. Longer ones are split into 50-byte
		// writes, each at its own offset, and the rest goes in a last write. For 120 bytes, that
		// is writes at offsets 0 and 50, then 20 bytes at 100.
		if (ndefBytes.length <= 50) // single update command to write entire data
		{
			isoUpdateBinary(null, dataIndex, ndefBytes);
		} else {
			// multipart partial data write
			byte[] partData = new byte[50]; // 50 bytes at a time
			int remainingLength = ndefBytes.length;
			// The loop stops while more than zero bytes are left, so the last write is never
			// empty. For exactly 100 bytes it runs once, and the last write sends 50 bytes at
			// offset 50.
			while (remainingLength > 50) {
				remainingLength -= 50;
				System.arraycopy(ndefBytes, dataIndex, partData, 0,
						partData.length);
				isoUpdateBinary(null, dataIndex, partData);

				// The offset is used both to read from ndefBytes and to place the data in the
				// file, so the two always match.
				dataIndex += partData.length; // increment offset to read from
			}

			partData = new byte[remainingLength];
			System.arraycopy(ndefBytes, dataIndex, partData, 0,
					partData.length);

			isoUpdateBinary(null, dataIndex, partData);

		}

		((LogSink) customModules.listener).log(
				Logger.LogLevel.INFO,
				decryptString('\ucc5a', 16, 4542).intern(),
				decryptString('\000', 30, 5266).intern());
		callCounter = (stateCounter + 53) % 128;
	}

	@Override
	public boolean doOriginalityCheck() {
		int counter = callCounter + 5;
		stateCounter = counter % 128;

		// When callCounter + 5 is odd, the check is not run: the UID is fetched and a
		// NullPointerException is thrown.
		if (counter % 2 == 0) {
			byte[] owner = getCardUID();

			// without a UID, use bytes 14 to 20 of the version data
			if (owner == null || owner.length == 0x0) {
				owner = Arrays.copyOfRange(getVersion(), 14, 21);
				stateCounter = (callCounter + 25) % 128;
			}
			SignatureVerifier verifier = ((ChannelRegistry) customModules.channel)
					.getSignatureVerifier();
			return ((SignatureVerifier) verifier).verify(
					decryptString('\uc383', 114, 4846).intern(),
					readSignature(), owner);
		}
		getCardUID();
		throw new NullPointerException();
	}

	@Override
	public byte[] getCardUID() {
		logDebug(decryptString('\000', 21, 4757).intern());
		byte[] uid = (byte[]) MIFAREPrimeCommandController.INS
				.executeCommand(new MFPGetCardUIDCommand());
		StringBuilder builder = new StringBuilder();
		((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
				decryptString('\ucc5a', 16, 4542).intern(),
				android.support.v4.media.HexLog.hex(
						(DataSerializer) android.support.v4.media.HexLog.label(
								decryptString('\000', 19, 4778), builder),
						uid, builder));

		int counter = callCounter + 105;
		stateCounter = counter % 128;
		// The UID is returned only when callCounter + 105 is even.
		if (counter % 2 == 0) {
			return uid;
		}
		throw new NullPointerException();
	}

	@Override
	public TagInfoProvider getReader() {
		int counter = stateCounter;
		callCounter = (counter + 49) % 128;
		TagInfoProvider reader = (TagInfoProvider) customModules.reader.transport;
		callCounter = (counter + 73) % 128;
		// The reader is returned only when stateCounter + 73 is odd.
		if ((counter + 73) % 2 != 0) {
			return reader;
		}
		throw new NullPointerException();
	}

	@Override
	public boolean isT4T() {
		try {
			isoSelectApplicationByDFName(NDEF_APP_DFNAME);
			isoSelectApplicationOrFile(((DataSerializer) mUtility).reverse(NDEF_CC_FID));

			// Reads four bytes at offset 9 of the capability container. The first two are the NDEF
			// file id, the next two its maximum size.
			byte[] ccBytesArray = isoReadBinary(0x09, 0x04);

			// A null read result means "not T4T", not an error.
			if (ccBytesArray == null) {
				return false;
			}

			((LogSink) customModules.listener).log(
					Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					new StringBuilder()
							.append(decryptString('\000', 21, 4960).intern())
							.append(((DataSerializer) mUtility).toHexString(ccBytesArray))
							.toString());

			int ccFileIdBytesLength = 2;
			int maximumDataLengthBytesLength = 2;
			byte[] ccFileId = Arrays.copyOfRange(ccBytesArray, 0,
					ccFileIdBytesLength);
			byte[] maxDataLen = Arrays.copyOfRange(ccBytesArray,
					ccFileIdBytesLength, ccFileIdBytesLength
							+ maximumDataLengthBytesLength);
			// Both two-byte fields are reversed before conversion to an int.
			int maximumDataLength = ((DataSerializer) ReaderContext.getProvider())
					.toInt(((DataSerializer) mUtility).reverse(maxDataLen));
			isoSelectApplicationOrFile(((DataSerializer) mUtility).reverse(ccFileId));
			// The first two bytes of the NDEF file hold the stored message length.
			byte[] ndefFileId = isoReadBinary(0, 2);

			if (ndefFileId == null) {
				return false;
			}

			int counter = callCounter + 33;
			stateCounter = counter % 128;
			int ndefLength = ((DataSerializer) ReaderContext.getProvider())
					.toInt(((DataSerializer) mUtility).reverse(ndefFileId));
			if (counter % 2 != 0 ? ndefLength > maximumDataLength - 2
					: ndefLength > maximumDataLength - 2) {
				throw new ParameterException(
						decryptString('\u8637', 36, 4981).intern());
			}

			((LogSink) customModules.listener).log(
					Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					decryptString('\u2190', 22, 5017).intern());
		} catch (Exception e) {
			((LogSink) customModules.listener).log(
					Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					new StringBuilder()
							.append(decryptString('\000', 17, 5039).intern())
							.append(e.getMessage()).toString());
			return false;
		}
		callCounter = (stateCounter + 81) % 128;
		return true;
	}

	@Override
	public byte[] readSignature() {
		((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
				decryptString('\ucc5a', 16, 4542).intern(),
				decryptString('\u89a2', 32, 4558).intern());
		boolean isAuth = MFPSecureMessagingManager.getIns().isAuthenticated();

		// Hex characters 28 to 42 cover version bytes 14 to 20.
		String version = ((DataSerializer) ReaderContext.getProvider())
				.toHexString(getVersion()).substring(28, 42);
		((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
				decryptString('\ucc5a', 16, 4542).intern(),
				new StringBuilder()
						.append(decryptString('\u693c', 6, 4590).intern())
						.append(version)
						.append(decryptString('\000', 11, 4596).intern())
						.append(isAuth).toString());

		// For one version value, the signature may only be read inside an authenticated session.
		// Otherwise a ParameterException is thrown.
		if (version.equals(decryptString('\ubd9e', 14, 4607).intern())) {
			stateCounter = (callCounter + 101) % 128;
			if (!isAuth) {
				throw new ParameterException(decryptString('\u99de', 91, 4621)
						.intern());
			}
		}
		byte[] signature = (byte[]) MIFAREPrimeCommandController.INS
				.executeCommand(new MFPReadSignatureCommand());
		StringBuilder builder = new StringBuilder();
		((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
				decryptString('\ucc5a', 16, 4542).intern(),
				android.support.v4.media.HexLog.hex(
						(DataSerializer) android.support.v4.media.HexLog.label(
								decryptString('\uf67c', 26, 4712), builder),
						signature, builder));
		((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
				decryptString('\ucc5a', 16, 4542).intern(),
				new StringBuilder()
						.append(decryptString('\u3f5c', 19, 4738).intern())
						.append(signature.length).toString());

		int counter = stateCounter + 15;
		callCounter = counter % 128;
		if (counter % 2 == 0) {
			throw new ArithmeticException("/ by zero");
		}
		return signature;
	}

	@Override
	public void writeNDEF(NdefMessage2 ndefMessage) {
		int counter = stateCounter + 111;
		callCounter = counter % 128;

		// The message is written only when stateCounter + 111 is odd. A null message is rejected
		// before any card access.
		if (counter % 2 != 0) {
			if (ndefMessage == null) {
				throw new ParameterException(decryptString('\ud78f', 32, 5115).intern());
			}

			// Check if this is type 4 tag
			if (!isT4T()) {
				throw new ParameterException(decryptString('\u9097', 24, 5147).intern());
			}

			byte[] ndefBytes = ((FlagStore) ndefMessage).toByteArray2();

			((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					android.support.v4.media.HexLog.hex((DataSerializer) mUtility, ndefBytes,
							new StringBuilder().append(
									decryptString('\ueffb', 14, 5171).intern())));
			((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					android.support.v4.media.HexLog.hex((DataSerializer) mUtility, ndefBytes,
							new StringBuilder().append(
									decryptString('\000', 28, 5185).intern())));

			// two-byte length prefix, high byte first
			byte NLEN[] = { (byte) (ndefBytes.length >> 8),
					(byte) (ndefBytes.length) };

			byte[] payloadBytes = ((DataSerializer) mUtility).concat(
					new byte[][] { NLEN, ndefBytes });

			// The prefixed buffer is written from offset 0, so it replaces the length and message
			// together.
			handleWriteNDEFMessage(payloadBytes);
			((LogSink) customModules.listener).log(
					Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					decryptString('\000', 25, 5213).intern());

			counter = callCounter + 35;
			stateCounter = counter % 128;
			if (counter % 2 != 0) {
				throw new ArithmeticException("/ by zero");
			}
			return;
		}
		throw new NullPointerException();
	}

	/**
	 * Each output character is the table entry at offset + i, XORed with i * decodeKey and
	 * keyChar. Reads past the end of encodedChars throw.
	 */
	private static String decryptString(char keyChar, int length, int offset) {
		char[] decoded = new char[length];
		for (int i = 0; i < length; i++) {
			// Every decode also updates callCounter, so logging changes the counter state.
			callCounter = (stateCounter + 41) % 128;
			decoded[i] = (char) (encodedChars[offset + i]
					^ i * decodeKey
					^ keyChar);
		}
		String result = new String(decoded);
		callCounter = (stateCounter + 63) % 128;
		return result;
	}

    private static int state;

    // Fills the character table from the encoded string and resets the seed.
    public static void loadStringTable() {
        char[] charArray = new char[5330];
        androidx.fragment.app.d_2.g("",
                "ISO-8859-1", charArray, 0, 5330);
        encodedChars = charArray;
        decodeKey = -8926549732799799855L;
    }

    private void logDebug(String message) {
        int counter = stateCounter + 47;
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
        int counter = stateCounter + 123;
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
        stateCounter = next % 128;
        int parity = next % 2;
    }

    private void logInfo(String message) {
        int counter = stateCounter + 41;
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
        stateCounter = next % 128;
        int parity = next % 2;
    }

    private void logWarning(String message) {
        int counter = callCounter + 45;
        stateCounter = counter % 128;
        int parity = counter % 2;
        Logger logger = this.mLogger;
        Logger.LogLevel logLevel = Logger.LogLevel.WARNING;
        String string = decryptString('\ucc5a', 16, 4542).intern();
        ((LogSink) logger).log(logLevel, string, message);
        int next = stateCounter + 83;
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
        stateCounter = next % 128;
        int parity = next % 2;
    }

    @Override
    public void authenticateEV2First(int keyNo, SessionKey sessionKey, byte[] data) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u0000', 57, 0), sb, keyNo);
        sb.append(decryptString('\u0000', 11, 57).intern());
        sb.append(sessionKey);
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u1500', 20, 68), sb), data, sb));
        ParameterValidator.validateAuthenticateEV2FirstParams(keyNo, sessionKey, data);
        new AESSecureMessagingTypeInitializer(this.customModules).initialize((byte) keyNo, data, sessionKey);
        logDebug(decryptString('\u6420', 37, 88).intern());
        int next = stateCounter + 53;
        callCounter = next % 128;
        int parity = next % 2;
    }

    @Override
    public void authenticateEV2NonFirst(int keyNo, SessionKey sessionKey) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u0000', 60, 125), sb, keyNo);
        sb.append(decryptString('\u0000', 11, 57).intern());
        sb.append(sessionKey);
        logDebug(sb.toString());
        ParameterValidator.validateAuthenticateEV2NonFirst(keyNo, sessionKey);
        new AESSecureMessagingTypeInitializer(this.customModules).setNonFirstAuthentication(true)
                .initialize((byte) keyNo, null, sessionKey);
        logDebug(decryptString('\u0000', 40, 185).intern());
        int next = stateCounter + 61;
        callCounter = next % 128;
        int parity = next % 2;
    }

    @Override
    public void authenticateLRPFirst(int keyNo, byte[] keyData, byte[] data) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u3a7a', 57, 225), sb, keyNo);
        DataSerializer serializer = (DataSerializer) android.support.v4.media.HexLog.label(
                decryptString('\u0000', 7, 282), sb);
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u1500', 20, 68), sb), data, sb));
        ParameterValidator.validateAuthenticateLRPFirstParams(keyNo, keyData, data);
        new LRPSecureMessagingTypeInitializer(this.customModules).initialize((byte) keyNo, data, keyData);
        logDebug(decryptString('\ubd67', 37, 289).intern());
        int next = stateCounter + 117;
        callCounter = next % 128;
        int parity = next % 2;
    }

    @Override
    public void authenticateLRPNonFirst(int keyNo, byte[] keyData) {
        StringBuilder sb = new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u621d', 60, 326), sb, keyNo);
        DataSerializer serializer = (DataSerializer) android.support.v4.media.HexLog.label(
                decryptString('\u0000', 7, 282), sb);
        logDebug(sb.toString());
        ParameterValidator.validateAuthenticateLRPNonFirstParams(keyNo, keyData);
        new LRPSecureMessagingTypeInitializer(this.customModules).setNonFirstAuthentication(true)
                .initialize((byte) keyNo, null, keyData);
        logDebug(decryptString('\u0000', 40, 386).intern());
        int next = stateCounter + 3;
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
        android.support.v4.media.LogLine.appendNumber(decryptString('\u0000', 47, 1681), sb, fileNumber);
        sb.append(decryptString('\u0000', 14, 1728).intern());
        sb.append(fileSettings);
        logDebug(sb.toString());
        ParameterValidator.validateFileNumber(fileNumber);
        MFPDESFireFile.FileSettings oldFileSettings = this.getFileSettings(fileNumber);
        MIFAREPrimeCommandController.INS.executeCommand(
                new MFPChangeFileSettings(fileNumber, fileSettings, oldFileSettings));
        logDebug(decryptString('\uf0dc', 32, 1742).intern());
        int next = stateCounter + 97;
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
        android.support.v4.media.LogLine.appendNumber(decryptString('\u5860', 36, 1522), sb, keyNumber);
        DataSerializer serializer = (DataSerializer) android.support.v4.media.HexLog.label(
                decryptString('\u68d0', 12, 1558), sb);
        android.support.v4.media.HexLog.label(decryptString('\u0000', 8, 1570), sb);
        BlockOps prefix = android.support.v4.media.HexLog.label(decryptString('\u0000', 16, 1578), sb);
        byte[] versionBytes = {keyVersion};
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) prefix, versionBytes, sb));
        MIFAREPrimeCommandController.INS.executeCommand(new MFPChangeKeyCommand(keyNumber, oldKey, newKey, keyVersion));
        logDebug(decryptString('\u0000', 22, 1594).intern());
        int next = stateCounter + 39;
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
        string = android.support.v4.media.LogLine.endWithNumber(string, sb, fileNumber);
        logDebug(string);
        ParameterValidator.validateFileNumber(fileNumber);
        MFPDESFireFile.FileSettings fileSettings = this.getFileSettings(fileNumber);
        this.clearRecordFile(fileNumber, fileSettings);
        int next = stateCounter + 1;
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
        android.support.v4.media.LogLine.appendNumber(decryptString('\u0000', 57, 3807), sb, fileNumber);
        sb.append(decryptString('\ua2a7', 20, 3864).intern());
        sb.append(communicationMode);
        android.support.v4.media.LogLine.appendNumber(decryptString('\u4d5b', 18, 2445), sb, readWriteAccess);
        android.support.v4.media.LogLine.appendNumber(decryptString('\u3b22', 13, 3884), sb, readAccess);
        logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\uab90', 15, 3897), sb, writeAccess));
        ParameterValidator.validateFileNumber(fileNumber);
        ParameterValidator.validateCommunicationMode(communicationMode);
        String string = decryptString('\u0000', 12, 3912).intern();
        ParameterValidator.validateAccessRights(string, readAccess, writeAccess, readWriteAccess);
        MIFAREPrimeCommandController.INS.executeCommand(new MFPClearRecordFileCommand(fileNumber, communicationMode,
                readAccess, readWriteAccess, writeAccess));
        logDebug(decryptString('\u0000', 30, 3924).intern());
        int next = callCounter + 15;
        stateCounter = next % 128;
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
        android.support.v4.media.LogLine.appendNumber(decryptString('\ub60d', 59, 3734), sb, fileNumber);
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
        stateCounter = next % 128;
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
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u0000', 51, 4082), sb), readerId, sb));
        ParameterValidator.validateCommitReaderIDParameter(readerId);
        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                new MFPCommitReaderIdCommand(readerId));
        StringBuilder responseBuilder = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u3953', 42, 4133), responseBuilder),
                response, responseBuilder));
        int next = stateCounter + 25;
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
        int next = stateCounter + 17;
        callCounter = next % 128;
        int parity = next % 2;
        return response;
    }

    @Override
    public void createTransactionMACFile(int fileNumber, MFPDESFireFile.TransactionMACFileSettings fileSettings,
            byte[] key) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u1c09', 51, 1951);
        android.support.v4.media.LogLine.appendNumber(string, sb, fileNumber);
        string = decryptString('\uea04', 1, 550);
        string = android.support.v4.media.LogLine.end(string, sb);
        logDebug(string);
        ParameterValidator.validateCreateTMACParams(fileNumber, fileSettings, key);
        sb = new StringBuilder();
        string = decryptString('\uc389', 43, 2002);
        android.support.v4.media.LogLine.appendNumber(string, sb, fileNumber);
        sb.append(decryptString('\u5d58', 17, 2045).intern());
        sb.append(fileSettings.toString());
        string = decryptString('\u0000', 12, 2062);
        android.support.v4.media.HexLog.label(string, sb);
        StringBuilder keyBuilder = sb;
        string = decryptString('\u1411', 4, 2074);
        string = android.support.v4.media.LogLine.end(string, keyBuilder);
        logDebug(string);
        MIFAREPrimeCommandController.INS.executeCommand(
                new MFPCreateTransactionMacFileCommand(fileNumber, fileSettings, key));
        sb = new StringBuilder();
        string = decryptString('\u9161', 57, 2078);
        android.support.v4.media.LogLine.appendNumber(string, sb, fileNumber);
        string = decryptString('\uea04', 1, 550);
        string = android.support.v4.media.LogLine.end(string, sb);
        logDebug(string);
        int i = stateCounter + 79;
        callCounter = i % 128;
        int i2 = i % 2;
    }

    @Override
    public void credit(int fileNumber, int amount) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u675c', 37, 2643);
        android.support.v4.media.LogLine.appendNumber(string, sb, fileNumber);
        string = decryptString('\u0000', 7, 2680);
        logDebug(android.support.v4.media.LogLine.endWithNumber(string, sb, amount));
        ParameterValidator.validateFileNumber(fileNumber);
        string = decryptString('\u0000', 43, 2687);
        ParameterValidator.validateNonNegative(amount, string.intern());
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
        ParameterValidator.validateValueFile(fileNumber, fileSettings);
        MIFAREPrimeCommandController.INS.executeCommand(
                new DESFireLightCreditOperationCommand((byte) fileNumber, amount, fileSettings));
        logDebug(decryptString('\u8791', 24, 2730).intern());
        int i = callCounter + 21;
        stateCounter = i % 128;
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
        android.support.v4.media.LogLine.appendNumber(string, sb, fileNumber);
        string = decryptString('\u0000', 7, 2680);
        logDebug(android.support.v4.media.LogLine.endWithNumber(string, sb, amount));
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
        stateCounter = i % 128;
        int i2 = i % 2;
    }

    @Override
    public byte[] deleteTransactionMACFile(int fileNumber) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u0000', 43, 2135);
        android.support.v4.media.LogLine.appendNumber(string, sb, fileNumber);
        string = decryptString('\u1411', 4, 2074);
        string = android.support.v4.media.LogLine.end(string, sb);
        logDebug(string);
        ParameterValidator.validateFileNumber(fileNumber);
        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                new MFPDeleteTransactionMacFileCommand(fileNumber));
        sb = new StringBuilder();
        string = decryptString('\u3440', 56, 2178);
        android.support.v4.media.LogLine.appendNumber(string, sb, fileNumber);
        string = decryptString('\u6367', 12, 2234);
        StringBuilder responseBuilder = sb.append(
                ((DataSerializer) android.support.v4.media.HexLog.label(string, sb)).toHex(response));
        string = decryptString('\uea04', 1, 550);
        string = android.support.v4.media.LogLine.end(string, responseBuilder);
        logDebug(string);
        int i = callCounter + 119;
        stateCounter = i % 128;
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
        int counter = stateCounter + 27;
        callCounter = counter % 128;
        int parity = counter % 2;
        format();
        int next = callCounter + 11;
        stateCounter = next % 128;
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
            int next = stateCounter + 115;
            callCounter = next % 128;
            return ((next % 2 != 0 ? 0 : selector) != 0
                    ? decryptString('\u0000', 28, 15886)
                    : decryptString('\u0000', 9, 4797)).intern();
        }
        String deliveryType = decryptString('\u0000', 9, 4806).intern();
        int next = stateCounter + 81;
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
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(string, sb), fileIds, sb));
        int next = callCounter + 119;
        stateCounter = next % 128;
        int parity = next % 2;
        return fileIds;
    }

    @Override
    public MFPDESFireFile.FileSettings getFileSettings(int fileNumber) {
        StringBuilder sb = new StringBuilder();
        String string = decryptString('\u7a44', 44, 1774);
        logDebug(android.support.v4.media.LogLine.endWithNumber(string, sb, fileNumber));
        ParameterValidator.validateFileNumber(fileNumber);
        byte[] response = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetFileSettings(fileNumber));
        StringBuilder responseBuilder = new StringBuilder();
        string = decryptString('\u0000', 19, 1818);
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(string, responseBuilder), response, responseBuilder));
        string = decryptString('\u0000', 29, 1837);
        logDebug(string.intern());
        MFPDESFireFile.FileSettings fileSettings = this.mDESFireLightHelper.getFileSettings(response);
        int next = callCounter + 81;
        stateCounter = next % 128;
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
        logDebug(android.support.v4.media.HexLog.hex(
                (DataSerializer) android.support.v4.media.HexLog.label(string, sb), isoFileIds, sb));
        int next = callCounter + 17;
        stateCounter = next % 128;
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
        logDebug(android.support.v4.media.LogLine.endWithNumber(string, sb, keyNumber));
        byte keyNo = (byte) keyNumber;
        ParameterValidator.validateGetKeyVersionKeyNumber(keyNo);
        byte keyVersion = ((Byte) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetKeyVersionCommand(keyNo)))
                .byteValue();
        StringBuilder versionBuilder = new StringBuilder();
        string = decryptString('\u0000', 25, 1656);
        logDebug(android.support.v4.media.LogLine.endWithNumber(string, versionBuilder, keyVersion));
        int next = stateCounter + 9;
        callCounter = next % 128;
        int parity = next % 2;
        return keyVersion;
    }











	@Override
	public byte[] getManufacturerUID() {
		stateCounter = (callCounter + 13) % 128;
		boolean z2 = false;
		if (stateCounter % 2 != 0) {
			z2 = true;
		}
		if (z2) {
			byte[] cardUID = getCardUID();
			try {
				int i1 = 32 / 0;

				return cardUID;
			} catch (Throwable th) {
				throw th;
			}
		} else {
			return getCardUID();
		}
	}

	@Override
	public int getTotalMemory() {
		callCounter = (stateCounter + 125) % 128;
		int i = callCounter % 2;
		callCounter = (stateCounter + 23) % 128;
		int i2 = callCounter % 2;
		return 640;
	}

	@Override
	public CardType getType() {
		stateCounter = (callCounter + 23) % 128;
		int i = stateCounter % 2;
		CardType cardType = CardType.DESFIRE_LIGHT;
		stateCounter = (callCounter + 41) % 128;
		int i2 = stateCounter % 2;
		return cardType;
	}

	@Override
	public byte[] getUID() {
		logDebug(decryptString('\0', 16, 4815).intern());
		byte[] uid = new MFPGetUID(customModules).getUID();
		StringBuilder stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 15, 4831), stringBuilder), uid, stringBuilder));
		stateCounter = (callCounter + 5) % 128;
		if ((stateCounter % 2 == 1 ? 'V' : '\f') != 'V') {
			return uid;
		}
		try {
			Object obj = null;
			obj.notify();

			return uid;
		} catch (Throwable th) {
			throw th;
		}
	}

	@Override
	public int getValue(int i) {
		StringBuilder stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\uc916', 40, 2582), stringBuilder, i));
		ParameterValidator.validateFileNumber(i);
		MFPDESFireFile.FileSettings fileSettings = getFileSettings(i);
		ParameterValidator.validateValueFile(i, fileSettings);
		int intValue = ((Integer) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetValueCommand((byte) i, (MFPDESFireFile.ValueFileSettings) fileSettings))).intValue();
		stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\u8f16', 21, 2622), stringBuilder, intValue));
		stateCounter = (callCounter + 7) % 128;
		if ((stateCounter % 2 != 0 ? '$' : '\u0004') != '$') {
			return intValue;
		}
		try {
			Object obj = null;
			obj.hashCode();

			return intValue;
		} catch (Throwable th) {
			throw th;
		}
	}

	@Override
	public byte[] getVersion() {
		logDebug(decryptString('\0', 21, 426).intern());
		byte[] bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetVersionCommand());
		StringBuilder stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u7c75', 37, 447), stringBuilder), bArr, stringBuilder));
		callCounter = (stateCounter + 25) % 128;
		int i = callCounter % 2;
		return bArr;
	}

	@Override
	public boolean isNXP() {
		stateCounter = (callCounter + 113) % 128;
		int i = 42;
		int i2 = stateCounter % 2;
		if (i2 != 0) {
			i = 26;
		}
		if (i != 26) {
			if (this.getVersion()[0] == 4) {
				return true;
			}
		} else if (this.getVersion()[0] == 4) {
			return true;
		}
		stateCounter = (callCounter + 121) % 128;
		int i3 = stateCounter % 2;
		return false;
	}

	@Override
	public byte[] isoReadBinary(int i, int i2) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decryptString('\u03df', 34, 4359), stringBuilder, i);
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\0', 13, 4393), stringBuilder, i2));
		byte[] bArr = null;
		bArr = isoReadBinary(bArr, i, i2);
		stateCounter = (callCounter + 79) % 128;
		int i3 = stateCounter % 2;
		return bArr;
	}

	@Override
	public byte[] isoReadBinary(byte[] bArr, int i, int i2) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\uc316', 34, 4406), stringBuilder)).toHexString(bArr));
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 9, 4440), stringBuilder, i);
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\0', 13, 4449), stringBuilder, i2));
		ParameterValidator.validateNonNegative(i, decryptString('\0', 7, 4462).intern());
		ParameterValidator.validateNonNegative(i2, decryptString('\0', 12, 4469).intern());
		bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadBinaryCommand(bArr, i, i2));
		stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\ufac4', 25, 4481), stringBuilder), bArr, stringBuilder));
		stateCounter = (callCounter + 35) % 128;
		boolean z = true;
		if ((stateCounter % 2 != 0 ? 0 : 1) != 0) {
			z = false;
		}
		if (z) {
			try {
				int i3 = 66 / 0;
			} catch (Throwable th) {
				throw th;
			}
		}
		return bArr;
	}

	@Override
	public byte[] isoSelectApplicationByDFName(byte[] bArr) {
		ParameterValidator.validateFileDFName(bArr);
		StringBuilder stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\ue008', 53, 4175), stringBuilder), bArr, stringBuilder));
		bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectApplicationByDFName(bArr));
		stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\ue4eb', 37, 4228), stringBuilder), bArr, stringBuilder));
		callCounter = (stateCounter + 17) % 128;
		int i = callCounter % 2;
		return bArr;
	}


	@Override
	public byte[] isoSelectApplicationOrFile(byte[] bArr) {
		StringBuilder stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u0c9d', 59, 4265), stringBuilder), bArr, stringBuilder));
		bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectApplicationOrFileCommand(bArr));
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 35, 4324), stringBuilder2), bArr, stringBuilder2));
		stateCounter = (callCounter + 3) % 128;
		int i = stateCounter % 2;
		return bArr;
	}

	@Override
	public void isoSelectPICC() {
		boolean z = true;
		MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectPICCCommand());
		callCounter = (stateCounter + 87) % 128;
		if (callCounter % 2 != 0) {
			z = false;
		}
		if (z) {
			try {
				Object obj = null;
				obj.hashCode();

			} catch (Throwable th) {
				throw th;
			}
		}
	}

	@Override
	public void isoUpdateBinary(byte[] bArr, int i, byte[] bArr2) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u1b9d', 36, 4506), stringBuilder)).toHexString(bArr));
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 9, 4440), stringBuilder, i);
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 6, 2499), stringBuilder), bArr2, stringBuilder));
		ParameterValidator.validateNonNegative(i, decryptString('\0', 7, 4462).intern());
		ParameterValidator.validateNullOrEmpty(bArr2);
		MIFAREPrimeCommandController.INS.executeCommand(new MFPUpdateBinaryCommand(bArr, i, bArr2));
		callCounter = (stateCounter + 3) % 128;
		int i2 = callCounter % 2;
	}

	@Override
	public void limitedCredit(int i, int i2) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 45, 2813), stringBuilder, i);
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\0', 7, 2680), stringBuilder, i2));
		ParameterValidator.validateFileNumber(i);
		ParameterValidator.validateNonNegative(i2, decryptString('\0', 43, 2687).intern());
		MFPDESFireFile.FileSettings fileSettings = getFileSettings(i);
		ParameterValidator.validateValueFile(i, fileSettings);
		MFPDESFireFile.ValueFileSettings valueFileSettings = (MFPDESFireFile.ValueFileSettings) fileSettings;
		ParameterValidator.validateLimitedCreditValueEnabled(valueFileSettings);
		StringBuilder sb = new StringBuilder();
		sb.append(decryptString('\uf6f4', 31, 2858).intern());
		sb.append(valueFileSettings.isLimitedCreditValueEnabled());
		logDebug(sb.toString());
		MIFAREPrimeCommandController.INS.executeCommand(new DESFireLightLimitedCreditOperationCommand((byte) i, i2, valueFileSettings));
		logDebug(decryptString('\ua187', 35, 2889).intern());
		stateCounter = (callCounter + 3) % 128;
		int i3 = stateCounter % 2;
	}

	@Override
	public byte[] readData(int i, int i2, int i3) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decryptString('\uc437', 34, 2246), stringBuilder, i);
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 9, 2280), stringBuilder, i2);
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\0', 9, 2289), stringBuilder, i3));
		ParameterValidator.validateFileNumber(i);
		MFPDESFireFile.FileSettings fileSettings = getFileSettings(i);
		ParameterValidator.validateReadDataParamsWithFileSettings((byte) i, i2, i3, fileSettings);
		byte[] bArr = mDESFireLightHelper.readDataHelper(i, i3, i2, fileSettings);
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 21, 2298), stringBuilder2), bArr, stringBuilder2));
		callCounter = (stateCounter + 21) % 128;
		if ((callCounter % 2 == 0 ? false : true) == false) {
			try {
				int i4 = 87 / 0;
			} catch (Throwable th) {
				throw th;
			}
		}
		return bArr;
	}

	@Override
	public byte[] readData(int i, int i2, int i3, MFPCard.CommunicationMode communicationMode, byte b, byte b2) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decryptString('\uec8d', 51, 2370), stringBuilder, i);
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 9, 2280), stringBuilder, i2);
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 9, 2289), stringBuilder, i3);
		stringBuilder.append(decryptString('\0', 11, 2421).intern());
		stringBuilder.append(communicationMode);
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 13, 2432), stringBuilder, b);
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\u4d5b', 18, 2445), stringBuilder, b2));
		ParameterValidator.validateFileNumber(i);
		MFPDESFireFile.FileSettings fileSettings = getFileSettings(i);
		ParameterValidator.validateReadDataParamsWithFileSettings((byte) i, i2, i3, fileSettings);
		int readDataGetFileSize = ParameterValidator.readDataGetFileSize(fileSettings);
		byte[] bArr = mDESFireLightHelper.readDataWithCommModeAndAccessRightsHelper(i, i3, i2, communicationMode, b, b2, readDataGetFileSize);
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 21, 2298), stringBuilder2), bArr, stringBuilder2));
		callCounter = (stateCounter + 77) % 128;
		int i4 = callCounter % 2;
		return bArr;
	}

	@Override
	public byte[] readData(int i, int i2, int i3, MFPDESFireFile.FileSettings fileSettings) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 51, 2319), stringBuilder, i);
		android.support.v4.media.LogLine.appendNumber(decryptString('\0', 9, 2280), stringBuilder, i2);
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\0', 9, 2289), stringBuilder, i3));
		ParameterValidator.validateReadDataParamsWithFileSettings((byte) i, i2, i3, fileSettings);
		byte[] bArr = mDESFireLightHelper.readDataHelper(i, i3, i2, fileSettings);
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 21, 2298), stringBuilder2), bArr, stringBuilder2));
		callCounter = (stateCounter + 83) % 128;
		int i4 = callCounter % 2;
		return bArr;
	}

	@Override
	public NdefMessage2 readNDEF() {
		stateCounter = (callCounter + 49) % 128;
		int i = stateCounter % 2;
		if (!isT4T()) {
			throw new ParameterException(decryptString('\u9097', 24, 5147).intern());
		}

		isoSelectApplicationByDFName(
				NDEF_APP_DFNAME);
		isoSelectApplicationOrFile(((DataSerializer) mUtility).reverse(NDEF_DATA_FID));
		byte[] isoReadBinary = isoReadBinary(0, 2);
		FlagStore ndefMessage = null;
		boolean z = false;
		if ((isoReadBinary != null ? 77 : 16) != 16) {
			stateCounter = (callCounter + 3) % 128;
			int i2 = stateCounter % 2;
			if (i2 != 0) {
				((DataSerializer) mUtility).toInt(((DataSerializer) mUtility).reverse(isoReadBinary));
				try {
					Object obj = null;
					obj.toString();

					return null;
				} catch (Throwable th) {
					throw th;
				}
			}
			i2 = ((DataSerializer) mUtility).toInt(((DataSerializer) mUtility).reverse(isoReadBinary));
			if (i2 <= 0) {
				throw new ParameterException(decryptString('\0', 34, 5296).intern());
			}
			byte[] bArr = new byte[i2];
			isoReadBinary = isoReadBinary(2, i2);
			if (isoReadBinary != null) {
				z = true;
			}
			if (z) {
				System.arraycopy(isoReadBinary, 0, bArr, 0, i2);
				ndefMessage = new FlagStore(bArr);
				callCounter = (stateCounter + 25) % 128;
				int i3 = callCounter % 2;
			}
		}
		return ndefMessage;
	}

	@Override
	public byte[] readRecords(int i, int i2, int i3) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decryptString('\u2016', 57, 2924), stringBuilder, i);
		android.support.v4.media.LogLine.appendNumber(decryptString('\ud10f', 15, 2981), stringBuilder, i2);
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\u733b', 14, 2996), stringBuilder, i3));
		ParameterValidator.validateFileNumber(i);
		ParameterValidator.validateNonNegative(i2, decryptString('\u49e7', 13, 3010).intern());
		ParameterValidator.validateNonNegative(i3, decryptString('\0', 12, 3023).intern());
		byte[] bArr = readRecords(i, i2, i3, getFileSettings(i));
		callCounter = (stateCounter + 121) % 128;
		int i4 = callCounter % 2;
		return bArr;
	}

	@Override
	public byte[] readRecords(int i, int i2, int i3, MFPCard.CommunicationMode communicationMode, byte b, byte b2) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decryptString('\uf89a', 36, 3035), stringBuilder, i);
		android.support.v4.media.LogLine.appendNumber(decryptString('\ud10f', 15, 2981), stringBuilder, i2);
		android.support.v4.media.LogLine.appendNumber(decryptString('\u733b', 14, 2996), stringBuilder, i3);
		stringBuilder.append(decryptString('\0', 20, 3086).intern());
		stringBuilder.append(communicationMode);
		android.support.v4.media.LogLine.appendNumber(decryptString('\uf9c7', 14, 3106), stringBuilder, b);
		logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\u31a6', 19, 3120), stringBuilder, b2));
		ParameterValidator.validateFileNumber(i);
		ParameterValidator.validateNonNegative(i2, decryptString('\u49e7', 13, 3010).intern());
		ParameterValidator.validateNonNegative(i3, decryptString('\0', 12, 3023).intern());
		ParameterValidator.validateCommunicationMode(communicationMode);
		stringBuilder = new StringBuilder();
		ParameterValidator.validateAccessRights(android.support.v4.media.LogLine.endWithNumber(decryptString('\0', 13, 3139), stringBuilder, b), b2);
		byte[] bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
				new MFPReadRecordCommand(i, i2, i3, communicationMode, b, b2));
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 22, 3152), stringBuilder2), bArr, stringBuilder2));
		stateCounter = (callCounter + 43) % 128;
		int i4 = stateCounter % 2;
		return bArr;
	}

	@Override
	public byte[] readRecords(int i, int i2, int i3, MFPDESFireFile.FileSettings fileSettings) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decryptString('\uf89a', 36, 3035), stringBuilder, i);
		android.support.v4.media.LogLine.appendNumber(decryptString('\ud10f', 15, 2981), stringBuilder, i2);
		android.support.v4.media.LogLine.appendNumber(decryptString('\u733b', 14, 2996), stringBuilder, i3);
		logDebug(stringBuilder.append(decryptString('\ud7d7', 15, 3071).intern()).append(fileSettings).toString());
		ParameterValidator.validateFileNumber(i);
		ParameterValidator.validateNonNegative(i2, decryptString('\u49e7', 13, 3010).intern());
		ParameterValidator.validateNonNegative(i3, decryptString('\0', 12, 3023).intern());
		ParameterValidator.validateFileSettingsForRecordFile(fileSettings);
		byte[] bArr = readRecords(i, i2, i3, fileSettings.getCommunicationMode(), fileSettings.getReadAccess(), fileSettings.getReadWriteAccess());
		callCounter = (stateCounter + 85) % 128;
		if ((callCounter % 2 == 0 ? 77 : 47) == 47) {
			return bArr;
		}
		try {
			Object obj = null;
			obj.hashCode();

			return bArr;
		} catch (Throwable th) {
			throw th;
		}
	}


	@Override
	public void setApplicationDFName(byte[] bArr, byte[] bArr2) {
		logDebug(decryptString('\0', 52, 979).intern());
		boolean z = false;
		ParameterValidator.validateSetConfigDFNameAndISOFileID(bArr, bArr2);
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder e = stringBuilder.append(((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\ufefa', 29, 1031), stringBuilder)).toHexString(bArr));
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) ReaderContext.getProvider(), bArr2, e));
		MIFAREPrimeCommandController.INS.executeCommand(new DESFireLightSetDFNameConfigurationCommand(bArr, bArr2));
		logDebug(decryptString('\0', 28, 1060).intern());
		callCounter = (stateCounter + 75) % 128;
		if (callCounter % 2 == 0) {
			z = true;
		}
		if (z) {
			try {
				String str = null;
				str.hashCode();

			} catch (Throwable th) {
				throw th;
			}
		}
	}

	@Override
	public void setCapabilityData(boolean isWriteProtected, byte[] capabilityData) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(decryptString('\0', 44, 893).intern());
		stringBuilder.append(isWriteProtected);
		logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u99f2', 12, 937), stringBuilder), capabilityData, stringBuilder));
		ParameterValidator.validatePDCap2DataLength(capabilityData);
		byte[] generateCapabilityDataConfig = MFPSetConfigDataHelper.generateCapabilityDataConfig(isWriteProtected, capabilityData);
		byte configurationOption = generateCapabilityDataConfig[0];
		byte[] copyOfRange;
		if ((generateCapabilityDataConfig.length > 1 ? '\'' : ')') != ')') {
			stateCounter = (callCounter + 67) % 128;
			boolean z = stateCounter % 2 == 0;
			if (z) {
				copyOfRange = Arrays.copyOfRange(generateCapabilityDataConfig, 1, generateCapabilityDataConfig.length);
			} else {
				copyOfRange = Arrays.copyOfRange(generateCapabilityDataConfig, 1, generateCapabilityDataConfig.length);
			}
		} else {
			copyOfRange = null;
		}
		MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption, copyOfRange));
		logDebug(decryptString('\0', 30, 949).intern());
		callCounter = (stateCounter + 21) % 128;
		int i = callCounter % 2;
	}





    // Counters stepped on each call; their parity selects some of the branches below.
    @Override
    public void setConfigRenameFile(FileRenamingConfigurationStructure fileRenameConfig)
    {
        logDebug(decryptString('\0', 31, 1088).intern());

        // Validation runs before any config bytes are built, so a structure the validator rejects
        // never reaches the generator or the card.
        ParameterValidator.validateFileRenamingConfigurationStructure(fileRenameConfig);

        byte[] renameFileConfigData = MFPSetConfigDataHelper.generateSetConfigDataForRenameFile(fileRenameConfig);
        StringBuilder sb=new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 28, 1119), sb), renameFileConfigData,
                sb));
        // The generated array must pass this check before it is indexed. Reading element 0 on the
        // next lines needs at least one byte.
        ParameterValidator.validateSetConfigDataGeneration(renameFileConfigData,decryptString('\0', 25, 586).intern());

        // Byte 0 of the generated config is the configuration option. Any following bytes form the
        // option's payload, so a 3-byte array {opt, a, b} gives option opt with data {a, b}.
        byte configurationOption=renameFileConfigData[0];
        byte[] configurationData = null;
        // A one-byte config carries an option with no payload. The command is then built with null
        // data rather than an empty array.
        if(renameFileConfigData.length>1) {
            int i = callCounter + 101;
            stateCounter = i % 128;
            if (i % 2 == 0) {
                // Dropping byte 0 leaves only the payload. For a 4-byte array this copies indices
                // 1 to 3, which is 3 bytes.
                configurationData = Arrays.copyOfRange(renameFileConfigData, 1, renameFileConfigData.length);
            }else {
                configurationData = Arrays.copyOfRange(renameFileConfigData, 1, renameFileConfigData.length);
            }
        }else {
            int i2 = callCounter + 125;
            stateCounter = i2 % 128;
        }
        // The command is sent on every path. configurationData is null unless the config held more
        // than one byte.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption,configurationData));
    }

    @Override
    public void setFailedAuthenticationCounterConfiguration(boolean encryptionMode, int maxTries, int failedAuthCounter) {

        StringBuilder sb=new StringBuilder();
        sb.append(decryptString('\0', 88, 1216).intern());
        sb.append(encryptionMode);
        android.support.v4.media.LogLine.appendNumber(decryptString('\u9919', 15, 1304), sb, maxTries);
        android.support.v4.media.LogLine.appendNumber(decryptString('\0', 19, 1319), sb, failedAuthCounter);
        logDebug(android.support.v4.media.LogLine.end(decryptString('\uea04', 1, 550), sb));
        // The message is logged before validation, so rejected values still show up in the debug
        // log.
        ParameterValidator.validateSetFailedAuthenticationParams(encryptionMode,maxTries,failedAuthCounter);

        // The config bytes come from the three parameters only after they pass validation.
        byte[] failedAthCtrConfigData = MFPSetConfigDataHelper.generateFailedAuthenticationCounterConfig(encryptionMode,maxTries,failedAuthCounter);

        // This is the same generation check the other set-configuration methods use. It passes the
        // same message argument.
        ParameterValidator.validateSetConfigDataGeneration(failedAthCtrConfigData,decryptString('\0', 25, 586).intern());

        byte configurationOption=failedAthCtrConfigData[0];
        byte[] configurationData = null;

        // As in the other config setters, the option byte is split off and only the remaining
        // bytes become the command payload.
        if(failedAthCtrConfigData.length>1) {
            int i = callCounter + 93;
            stateCounter = i % 128;
            configurationData = Arrays.copyOfRange(failedAthCtrConfigData, 1, failedAthCtrConfigData.length);
        }else{
            int i2 = stateCounter + 31;
            callCounter = i2 % 128;
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption,configurationData));

        logDebug(decryptString('\0', 61, 1338).intern());
    }

    @Override
    public void setHardwareConfiguration(MFPCard.HardwareOption hwOption) {
        StringBuilder sb=new StringBuilder();
        sb.append(decryptString('\0', 61, 1399).intern());
        sb.append(hwOption);
        logDebug(android.support.v4.media.LogLine.end(decryptString('\uea04', 1, 550), sb));

        // Only null is rejected here. The array returned by the generator below is indexed at 0
        // without the generation check the other setters apply.
        ParameterValidator.validateHardwareOptionForNull(hwOption);

        byte[] sEToHWConfigData = MFPSetConfigDataHelper.generateHardwareConfigData(hwOption);

        byte configurationOption=sEToHWConfigData[0];
        byte[] configurationData = null;

        // A hardware config longer than one byte carries payload data. A single byte sends only
        // the option with null data.
        if(sEToHWConfigData.length>1) {
            int i = stateCounter + 125;
            callCounter = i % 128;
            if (i % 2 == 0) {
                configurationData = Arrays.copyOfRange(sEToHWConfigData, 1, sEToHWConfigData.length);

            }else {
                configurationData = Arrays.copyOfRange(sEToHWConfigData, 1, sEToHWConfigData.length);

            }
        }else{
            int i2 = stateCounter + 17;
            callCounter = i2 % 128;
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption,configurationData));
        logDebug(decryptString('\uffef', 40, 1460).intern());
    }

    @Override
    public void setPICCConfiguration(boolean lockUID, MFPCard.RandomIDType randomIDSupport) {
        StringBuilder sb = new StringBuilder();
        sb.append(decryptString('\0', 50, 484).intern());
        sb.append(lockUID);
        sb.append(decryptString('\ub5d9', 16, 534).intern());
        sb.append(randomIDSupport);
        logDebug(android.support.v4.media.LogLine.end(decryptString('\uea04', 1, 550), sb));

        // lockUID is a primitive and cannot be null, so only the random-ID type needs a null
        // check.
        ParameterValidator.validateRandomIDTypeForNull(randomIDSupport);

        byte[] piccConfigData = MFPSetConfigDataHelper.generatePICCConfiguration(lockUID, randomIDSupport);
        StringBuilder sb2 = new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\u57f1', 35, 551), sb2), piccConfigData,
                sb2));
        // Element 0 is read right after this check, so the check must stay ahead of the split.
        ParameterValidator.validateSetConfigDataGeneration(piccConfigData, decryptString('\0', 25, 586).intern());

        byte configurationOption = piccConfigData[0];
        byte[] configurationData = null;

        // The payload is everything after the option byte. It is null when the generator returned
        // the option alone.
        if (piccConfigData.length > 1) {
            int i = stateCounter + 23;
            callCounter = i % 128;
            configurationData = Arrays.copyOfRange(piccConfigData, 1, piccConfigData.length);
        }else{

            int i2 = stateCounter + 3;
            callCounter = i2 % 128;
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption, configurationData));
        logDebug(decryptString('\uec56', 34, 611).intern());
    }

    @Override
    public void setSecureMessagingConfig(boolean enableOrDisable) {

        logDebug(decryptString('\u2e15', 56, 767).intern()+ enableOrDisable);
        // No parameter validation is done here. A boolean always maps to a config array, which is
        // checked after generation.
        byte[] secureMessagingConfig = MFPSetConfigDataHelper.generateSecureMessagingConfig(enableOrDisable);

        StringBuilder sb=new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 32, 823), sb), secureMessagingConfig,
                sb));

        ParameterValidator.validateSetConfigDataGeneration(secureMessagingConfig,decryptString('\0', 25, 586).intern());

        byte configurationOption=secureMessagingConfig[0];
        byte[] configurationData = null;

        // The same option/payload split is used for the secure messaging config.
        if(secureMessagingConfig.length>1) {
            int i2 = stateCounter + 79;
            callCounter = i2 % 128;
            configurationData = Arrays.copyOfRange(secureMessagingConfig, 1, secureMessagingConfig.length);
        }else{
            int i3 = stateCounter + 11;
            callCounter = i3 % 128;
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption,configurationData));
        logDebug(decryptString('\0', 38, 855).intern());
    }

    @Override
    public void setUserATS(byte[] userATSConfig) {
        logDebug(decryptString('\0', 20, 645).intern());

        StringBuilder sb=new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 39, 665), sb), userATSConfig,
                sb));

        // Null or empty ATS bytes are rejected first. The format check on the next line then
        // always sees at least one byte.
        ParameterValidator.validateNullOrEmpty(userATSConfig);
        ParameterValidator.validateforvalidATS(userATSConfig);

        // The ATS bytes go to the command as given by the caller, with no option byte split off.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetUserATSCommand(userATSConfig));
        int i3 = callCounter + 71;
        stateCounter = i3 % 128;
    }

    @Override
    public void setUserSAK(byte sak1, byte sak2) {
        logDebug(decryptString('\u96eb', 22, 704).intern());
        StringBuilder sb=new StringBuilder();
        // Each SAK byte is wrapped in a one-byte array so it can be formatted for the log.
        BlockOps sak1Encoder = android.support.v4.media.HexLog.label(decryptString('\0', 31, 726), sb);
        sb.append(((DataSerializer) sak1Encoder).toHex(new byte[]{sak1}));
        BlockOps sak2Encoder = android.support.v4.media.HexLog.label(decryptString('\u057f', 10, 757), sb);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) sak2Encoder, new byte[]{sak2},
                sb));

        // No range check is made on either SAK byte. Every byte value is passed to the command.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetUserSAKCommand(sak1, sak2));
        int i = callCounter + 41;
        stateCounter = i % 128;
        if (i % 2 == 0) {

            return;
        }
        int quotient = 90 / 0;
    }

    @Override
    public void setValueFileConfiguration(ValueFileConfigurationStructure valueFileConfig) {

        // Here the config is generated before the structure is validated. A structure the
        // validator would reject can still reach the generator.
        byte[] valueFileConfData = MFPSetConfigDataHelper.generateSetConfigDataForValueFile(valueFileConfig);

        ParameterValidator.validateValueFileConfigurationStructure(valueFileConfig);

        StringBuilder sb=new StringBuilder();
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\uab3a', 27, 1147), sb), valueFileConfData,
                sb));
        ParameterValidator.validateSetConfigDataGeneration(valueFileConfData,decryptString('\0', 25, 586).intern());

        byte configurationOption=valueFileConfData[0];
        byte[] configurationData=null;

        // Without a payload, configurationData stays null and only the option byte is sent.
        if(valueFileConfData.length>1){
            int i = callCounter + 123;
            stateCounter = i % 128;
            configurationData = Arrays.copyOfRange(valueFileConfData, 1, valueFileConfData.length);
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption, configurationData));
        logDebug(decryptString('\uc627', 42, 1174).intern());
        int i2 = callCounter + 65;
        stateCounter = i2 % 128;
    }


    @Override
    public void updateRecord(int fileNo, int offset, int length, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccessRights, byte readAccessRights) {

        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u0b77', 56, 3520), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\0', 17, 3472), sb, offset);
        android.support.v4.media.LogLine.appendNumber(decryptString('\u24c7', 10, 3489), sb, length);
        sb.append(((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\ua405', 8, 3499), sb)).toHex(data));
        sb.append(decryptString('\0', 21, 3591).intern());
        sb.append(commMode);
        android.support.v4.media.LogLine.appendNumber(decryptString('\uc294', 15, 3612), sb, writeAccessRights);
        logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\ue81c', 17, 3627),sb,readAccessRights));

        // Validation follows logging, so invalid arguments are logged before they are rejected.
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\0', 13, 3507).intern());
        ParameterValidator.validateNonNegative(length,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateCommunicationMode(commMode);
        // The access rights are checked as a pair together with the message argument passed here.
        ParameterValidator.validateAccessRights(decryptString('\0', 24, 3644).intern(),writeAccessRights,readAccessRights);

       MIFAREPrimeCommandController.INS.executeCommand(new MFPUpdateRecordCommand(fileNo,offset,length,data,commMode,writeAccessRights,readAccessRights));
        logDebug(decryptString('\u0e34', 26, 3668).intern());
        int i = stateCounter + 55;
        callCounter = i % 128;
        if (!(i % 2 == 0)) {
            return;
        } else {
            throw null;
        }
    }

    @Override
    public void updateRecord(int fileNo, int offset, int length, byte[] data) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u1b1e', 36, 3436), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\0', 17, 3472), sb, offset);
        android.support.v4.media.LogLine.appendNumber(decryptString('\u24c7', 10, 3489), sb, length);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\ua405', 8, 3499), sb), data,
                sb));
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\0', 13, 3507).intern());
        ParameterValidator.validateNonNegative(length,decryptString('\ufaf2', 6, 2505).intern());
        // All argument checks finish before getFileSettings, so bad input never triggers a card
        // read.
        ParameterValidator.validateNullOrEmpty(data);
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNo);

        updateRecord(fileNo,offset,length,data,fileSettings);
        int i2 = callCounter + 93;
        stateCounter = i2 % 128;
    }


    @Override
    public void updateRecord(int fileNo, int offset, int length, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u0b77', 56, 3520), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\0', 17, 3472), sb, offset);
        android.support.v4.media.LogLine.appendNumber(decryptString('\u24c7', 10, 3489), sb, length);
        sb.append(((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\ua405', 8, 3499), sb)).toHex(data));
        sb.append(decryptString('\0', 15, 3576).intern());
        sb.append(fileSettings);
        logDebug(sb.toString());
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\0', 13, 3507).intern());
        ParameterValidator.validateNonNegative(length,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);

        // The settings must describe a record file before their mode and rights are used.
        ParameterValidator.validateFileSettingsForRecordFile(fileSettings);

        // The read-write access from the settings is passed in the read-access slot of the full
        // overload.
        updateRecord(fileNo,offset,length,data,fileSettings.getCommunicationMode(),fileSettings.getWriteAccess(),fileSettings.getReadWriteAccess());
        int i = callCounter + 61;
        stateCounter = i % 128;
        if (i % 2 != 0) {

            Objects.requireNonNull(null);
            throw null;
        }
    }


    @Override
    public void writeData(int fileNo, int offset, byte[] data) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u6c69', 28, 2463), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\0', 8, 2491), sb, offset);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 6, 2499), sb), data,
                sb));

        ParameterValidator.validateFileNumber(fileNo);
        // The offset must be zero or greater. There is no upper bound check against the file size
        // here.
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);

        // The settings lookup happens only after all local checks pass.
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
        writeData(fileNo,offset,data,fileSettings);

        int i = callCounter + 63;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            return;
        }
        int quotient = 45 / 0;
    }

    @Override
    public void writeData(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccessRights, byte readAccessRights) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\0', 32, 2527), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\0', 8, 2491), sb, offset);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 6, 2499), sb), data,
                sb));

        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateCommunicationMode(commMode);

        // The data array is handed to the command as given by the caller.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPWriteDataCommand(fileNo,offset,data,commMode,writeAccessRights,readAccessRights));
        logDebug(decryptString('\u7b0b', 23, 2559).intern());
        int i = callCounter + 17;
        stateCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void writeData(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u6c69', 28, 2463), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\0', 8, 2491), sb, offset);
        logDebug(sb.append(((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 6, 2499), sb)).toHex(data)).append(decryptString('\u677e', 16, 2511).intern()).append(fileSettings).toString());
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        // The settings are checked for null before their file type is checked, so the type check
        // never sees null.
        ParameterValidator.validateNotNull(fileSettings);

        // Only data-file settings are accepted. Record files go through writeRecord instead.
        ParameterValidator.validateDataFileType(fileSettings);

        // As with updateRecord, the read-write access is passed as the read-access argument.
        writeData(fileNo,offset,data,fileSettings.getCommunicationMode(),fileSettings.getWriteAccess(),fileSettings.getReadWriteAccess());
        int i2 = stateCounter + 99;
        callCounter = i2 % 128;
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u857e', 58, 3174), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\ud9cd', 17, 3232), sb, offset);
        logDebug(android.support.v4.media.HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 7, 3249), sb),
            data,
            sb));

        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);

        // The card is queried only after the arguments pass validation.
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
            writeRecord(fileNo,offset,data,fileSettings);
        int i = callCounter + 125;
        stateCounter = i % 128;
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccessRights, byte readAccessRights) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\ua6a6', 37, 3328), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\ud9cd', 17, 3232), sb, offset);
        sb.append(((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 7, 3249), sb)).toHex(data));
        sb.append(decryptString('\u8690', 20, 3365).intern());
        sb.append(commMode);
        android.support.v4.media.LogLine.appendNumber(decryptString('\ua651', 14, 3385), sb, writeAccessRights);
        logDebug(android.support.v4.media.LogLine.endWithNumber(decryptString('\u4d5b', 18, 2445), sb, readAccessRights));

        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateCommunicationMode(commMode);
        // Rights are checked together with the message argument passed here.
        ParameterValidator.validateAccessRights(decryptString('\uc4ef', 13, 3399).intern(),writeAccessRights,readAccessRights);

        MIFAREPrimeCommandController.INS.executeCommand(new MFPWriteRecordCommand(fileNo,offset,data,commMode,writeAccessRights,readAccessRights));
        logDebug(decryptString('\u3225', 24, 3412).intern());
        int i = callCounter + 55;
        stateCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.LogLine.appendNumber(decryptString('\u4862', 56, 3256), sb, fileNo);
        android.support.v4.media.LogLine.appendNumber(decryptString('\ud9cd', 17, 3232), sb, offset);
        logDebug(sb.append(((DataSerializer) android.support.v4.media.HexLog.label(decryptString('\0', 7, 3249), sb)).toHex(data)).append(decryptString('\0', 16, 3312).intern()).append(fileSettings).toString());
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateFileSettingsForRecordFile(fileSettings);

        // The mode and rights come from the settings, with the read-write access used as the read
        // access.
        writeRecord(fileNo,offset,data,fileSettings.getCommunicationMode(),fileSettings.getWriteAccess(),fileSettings.getReadWriteAccess());
        int i = stateCounter + 83;
        callCounter = i % 128;
        if (!(i % 2 == 0)) {
        } else {
            throw null;
        }
    }
}
