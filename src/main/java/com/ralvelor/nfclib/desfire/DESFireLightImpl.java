package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import nfc.NdefMessageImpl;

import ndef.NdefMessage2;

import app.desfire.ReaderContext;

import app.crypto.AesKeyHolder;
import app.crypto.ChannelRegistry;
import app.crypto.LogSink;

import ecc.OriginalityVerifier;

import exceptions.ParameterException;

import util.BlockOps;
import crypto.CipherEngine;
import util.Logger;
import api.SignatureVerifier;
import api.TagInfoProvider;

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

	private static final byte[] NDEF_APP_DFNAME = { (byte) 0xD2, (byte) 0x76,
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
			return ((OriginalityVerifier) verifier).verify(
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
				android.support.v4.media.a_2.b(
						(DataSerializer) android.support.v4.media.a_2.e(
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
		TagInfoProvider reader = (TagInfoProvider) ((androidx.fragment.app.g_2) customModules.reader).b;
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
			if (counter % 2 != 0 ? ndefLength > maximumDataLength * 4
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
				android.support.v4.media.a_2.b(
						(DataSerializer) android.support.v4.media.a_2.e(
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

			byte[] ndefBytes = ((NdefMessageImpl) ndefMessage).toByteArray();

			((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					androidx.fragment.app.d_2.c((DataSerializer) mUtility, ndefBytes,
							new StringBuilder().append(
									decryptString('\ueffb', 14, 5171).intern())));
			((LogSink) customModules.listener).log(Logger.LogLevel.INFO,
					decryptString('\ucc5a', 16, 4542).intern(),
					androidx.fragment.app.d_2.c((DataSerializer) mUtility, ndefBytes,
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
}
