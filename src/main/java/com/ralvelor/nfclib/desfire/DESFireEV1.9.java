package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;
import androidx.fragment.app.g_2;

import util.BlockOps;
import core.ChannelBridge;
import crypto.CipherEngine;
import util.Logger;
import core.SessionKey;
import app.desfire.KeyType;
import app.desfire.ReaderContext;
import exceptions.AuthenticationException;
import errors.NfcException;
import exceptions.ParameterException;
import app.crypto.ChannelRegistry;
import app.crypto.LogSink;
import codec.DataSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

class DESFireEV1 implements IDESFireEV1 {
	// Control-flow counters; the first stays even, the second odd
	private static int sEvenCounter;
	private static int sOddCounter = 1;
	private CipherEngine mCBCdesCipher;
	private CipherEngine mECBdesCipher;
	private CipherEngine mCbcAESCryptogram;
	public CipherEngine mEcbAESCryptogram;
	public final BlockOps mUtility;
	public int mSelectedApplication = -1;
	public final ReaderContext modulesObj;
	public boolean mIsT4T = false;

	/**
	 * Generates a random application ID that is not yet present on the card.
	 * If the application IDs cannot be read from the card, a random ID is
	 * returned without that check.
	 */
	public Integer getUniqueAppIdForNdefAppUse() {
		List<Integer> appIdsOnCard = new ArrayList<Integer>();

		final Random rand = new Random();
		int appId;

		try {
			// get the list of appId's from the card.
			final int[] allAppIDsArray = getApplicationIDs();
			// Each time i reaches a multiple of 3, the three entries before it form one 3-byte ID.
			// For example, i = 3 takes entries 0..2.
			for (int i = 1; i < allAppIDsArray.length; i++) {
				if (i % 3 == 0) {
					// 3 bytes to be given to converter, take 3 bytes at a time
					int[] tempArray = Arrays.copyOfRange(allAppIDsArray, i - 3, i);
					final int appIdPrev = ((DataSerializer) mUtility)
							.bytesToInt(new byte[] { (byte) tempArray[0], (byte) tempArray[1], (byte) tempArray[2] });
					appIdsOnCard.add(appIdPrev);
				}
			}

			boolean recheck = true;
			do {
				// nextInt(0xFFFFFF) yields 0..0xFFFFFE, so every candidate fits in 3 bytes. The
				// loop draws until it finds an ID not in appIdsOnCard.
				appId = rand.nextInt(0xFFFFFF);
				if (!appIdsOnCard.contains(Integer.valueOf(appId))) {
					recheck = false;
				}
			} while (recheck);

		} catch (NfcException e) {
			((LogSink) modulesObj.listener).logException(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					e.getMessage(), e);
			// If the card's IDs could not be read, this ID is not checked against the card and may
			// collide with an existing application.
			appId = rand.nextInt(0xFFFFFF);
		}

		return Integer.valueOf(appId);
	}

	@Override
	public int getValue(int fileNo, CommunicationType type) {
		int value;
		try {
			// The top bit of fileNo is masked off before the range check. Only the low 7 bits must
			// name a file from 0 to 31.
			if ((fileNo & 0x7f) > 31) {
				throw new ParameterException(decryptString('\0', 63, 4550).intern());
			}
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\0', 30, 5565).intern() + fileNo + decryptString('\u6405', 20, 5079).intern()
							+ type.name());
			final DESFireCommand command = new DESFireCommand((byte) 0x6C, new byte[] { (byte) fileNo },
					CommunicationType.Plain, getCommandSet());
			final DESFireResponse response = new DESFireResponse(type, getCommandSet());
			// The value is read as 4 bytes, which bytesToInt then converts.
			response.setExpectedDataLength(4);
			transceive(command, response);
			response.invalidResponse();
			value = ((DataSerializer) mUtility).bytesToInt(response.getData());
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\0', 17, 5595).intern() + value);
		} catch (ArrayIndexOutOfBoundsException e) {
			// A too-short or malformed response surfaces as an index error. It is reported to
			// callers as an authentication failure.
			throw new AuthenticationException(decryptString('\0', 19, 1180).intern());
		}
		return value;
	}

	public byte[] getVersionHelper(CommunicationType commandCommType, CommunicationType responseCommType) {
		byte[] data;
		try {
			final DESFireCommand command = new DESFireCommand((byte) 0x60, commandCommType, getCommandSet());
			final DESFireResponse response = new DESFireResponse(responseCommType, getCommandSet());
			transceive(command, response);
			response.invalidResponse();
			data = response.getData();
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\0', 19, 3007).intern() + ((DataSerializer) mUtility).toHexString(data));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decryptString('\0', 19, 1180).intern());
		}
		return data;
	}

	@Override
	public boolean isT4T() {
		try {
			// Both handlers set mIsT4T to false before doing anything else. Any failure caught
			// here therefore leaves the result false.
			try {
				if (getCommandSet() == CommandSet.ISO) {
					handleIsT4TInISOWrappedMode();
				} else {
					handleIsT4TInNativeMode();
				}
			} catch (Exception e) {
				((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
						decryptString('\u374a', 17, 10119).intern() + e.getMessage());
			}

			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\u374a', 17, 10119).intern() + mIsT4T);
			return mIsT4T;
		} catch (ArrayIndexOutOfBoundsException e) {
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\u5959', 20, 10136).intern());
			return false;
		}
	}

	public void handleIsT4TInNativeMode() {
		mIsT4T = false;

		// Deselect to the master application first
		if (mSelectedApplication != 0) {
			// Application 0 is selected first so that getNativeNdefAppInfo runs from the card
			// level.
			selectApplication(0);
		}

		NativeNdefInfo fileData = getNativeNdefAppInfo();
		selectApplication(fileData.appId);

		final int fileNDEFFID = 1;
		final int offset = 0x09;
		final int length = 0x02;

		// Two bytes at offset 9 of file 1 are read. A null result leaves mIsT4T false and the NDEF
		// application still selected.
		byte[] ndefCCInformation = readDataHelper(fileNDEFFID, offset, length);
		if (null != ndefCCInformation) {
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					d_2.c((DataSerializer) mUtility, ndefCCInformation,
							new StringBuilder().append(decryptString('\u7cb6', 18, 10101).intern())));
			mIsT4T = true;
			// deselect
			selectApplication(0);
		}
	}

	public void handleIsT4TInISOWrappedMode() {
		mIsT4T = false;

		if (0 != mSelectedApplication) {
			// The master file is selected first so that the DF-name select below starts from the
			// card level.
			isoSelectMasterFile();
		}
		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);
		isoSelectFileEFunderDF(((DataSerializer) mUtility).toIsoFileId(DESFireConstants.NDEF_FID_CC));

		final int offset = 0x09;
		final int length = 0x02;

		// The two bytes at offset 9 of the CC file are the file ID that is selected next.
		byte[] ndefCCInformation = isoReadBinary(offset, length);

		if (null != ndefCCInformation) {
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					d_2.c((DataSerializer) mUtility, ndefCCInformation,
							new StringBuilder().append(decryptString('\0', 21, 10058).intern())));

			// The NDEF file is selected only to confirm it exists. The master file is then
			// reselected before returning.
			isoSelectFileEFunderDF(((DataSerializer) mUtility).toIsoFileId(ndefCCInformation));
			mIsT4T = true;
			isoSelectMasterFile();
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\u0bb4', 22, 10079).intern());
		}
	}

	/**
	 * Lazily creates and caches the CBC DES cipher.
	 */
	public CipherEngine getmCBCdesCipher() {
		// Initialize CBC DES Cipher
		if (mCBCdesCipher == null) {
			mCBCdesCipher = ((ChannelRegistry) modulesObj.channel).createDesCipher(ChannelBridge.ChannelMode.CBC);
		}
		return mCBCdesCipher;
	}

	/**
	 * Lazily creates and caches the ECB DES cipher.
	 */
	public CipherEngine getmECBdesCipher() {
		// Initialize ECB DES Cipher
		if (mECBdesCipher == null) {
			mECBdesCipher = ((ChannelRegistry) modulesObj.channel).createDesCipher(ChannelBridge.ChannelMode.ECB);
		}
		return mECBdesCipher;
	}

	/**
	 * Lazily creates and caches the CBC AES cipher.
	 */
	public CipherEngine getmCbcAESCryptogram() {
		// Initialize CBC AES
		if (mCbcAESCryptogram == null) {
			mCbcAESCryptogram = ((ChannelRegistry) modulesObj.channel).getCryptoGram(ChannelBridge.ChannelMode.CBC);
		}
		return mCbcAESCryptogram;
	}

	/**
	 * Lazily creates and caches the ECB AES cipher.
	 */
	public CipherEngine getmEcbAESCryptogram() {
		// Initialize ECB AES
		if (mEcbAESCryptogram == null) {
			mEcbAESCryptogram = ((ChannelRegistry) modulesObj.channel).getCryptoGram(ChannelBridge.ChannelMode.ECB);
		}
		return mEcbAESCryptogram;
	}

	public void handleWriteNDEFMessageInISOWrappedMode(byte[] ndef, SessionKey key, KeyType keyType) {
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
				decryptString('\0', 44, 9224).intern());

		// Deselect to the master file first
		if (mSelectedApplication != 0) {
			isoSelectMasterFile();
		}

		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);
		isoSelectFileEFunderDF(((DataSerializer) mUtility).toIsoFileId(DESFireConstants.NDEF_FID_CC));

		final int offset = 0x09;
		final int length = 0x02;

		byte[] ndefCCInformation = isoReadBinary(offset, length);
		if (null == ndefCCInformation) {
			// Without the CC bytes there is no NDEF file ID to select, so the write is refused.
			throw new ParameterException(decryptString('\0', 36, 9291).intern());
		}
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
				d_2.c((DataSerializer) mUtility, ndefCCInformation,
						new StringBuilder().append(decryptString('\u6203', 23, 9268).intern())));

		// From here on, isoUpdateBinary writes to the NDEF file named in the CC, not to the CC
		// file.
		isoSelectFileEFunderDF(((DataSerializer) mUtility).toIsoFileId(ndefCCInformation));

		// Authentication with key 0 happens after the NDEF file is selected and before any write.
		// A null key skips it.
		if (key != null) {
			final int keyNo = 0x00;
			isoAuthenticateHelper(keyNo, keyType, key);
		}

		// Messages of up to 55 bytes go out in one update at offset 0.
		if (ndef.length <= 55) {
			isoUpdateBinary(null, 0x00, ndef);
		} else {
			// Write the message in chunks of 55 bytes
			int chunkSize = 55;
			byte[] data = new byte[chunkSize];
			int offset1 = ndef.length;
			int index = 0;
			// Full 55-byte chunks are written while more than 55 bytes remain. The last piece is
			// always written afterwards, even when it is exactly 55 bytes. For a 120-byte message,
			// the writes go to 0 (55 bytes), 55 (55 bytes) and 110 (10 bytes). For 110 bytes, the
			// writes go to 0 and 55.
			while (offset1 > chunkSize) {
				offset1 = offset1 - chunkSize;
				// index is incremented here, so the offset on the next line uses index - 1 to
				// point at the chunk just copied.
				System.arraycopy(ndef, index++ * chunkSize, data, 0, chunkSize);
				isoUpdateBinary(null, ((index - 1) * chunkSize), data);
			}
			data = new byte[offset1];
			System.arraycopy(ndef, index * chunkSize, data, 0, offset1);
			isoUpdateBinary(null, (index * chunkSize), data);

		}
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
				decryptString('\u1737', 46, 9327).intern());
	}

	public void handleWriteNDEFMessageInNativeMode(byte[] ndef, SessionKey key) {
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
				decryptString('\0', 40, 9373).intern());

		if (mSelectedApplication != 0) {// Execute Deselect Application
			final int unusedResult = 0x00;
			selectApplication(unusedResult);
		}

		NativeNdefInfo fileData = getNativeNdefAppInfo();
		// The NDEF application is found from the card level, which is why application 0 is
		// selected just above.
		selectApplication(fileData.appId);

		if (key != null) {
			// Native authentication uses key 0 with the DEFAULT key type.
			authenticateHelper(0, AuthType.Native, KeyType.DEFAULT, key);
		}

		final int offset = 0;
		// The whole message goes to file 2 at offset 0 in one call, with no chunking.
		writeDataHelper(0x02, offset, ndef);
		((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
				decryptString('\0', 42, 9413).intern());

	}

	@Override
	public void isoAppendRecord(byte fid, byte offset, byte[] data) {
		try {
			// This command exists only in the ISO command set, so native mode is rejected before
			// anything is sent.
			if (getCommandSet() != CommandSet.ISO) {
				throw new ParameterException(decryptString('\0', 34, 7314).intern());
			}

			if (data == null) {
				throw new ParameterException(decryptString('\ua313', 19, 8471).intern());
			}

			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\u4f7c', 47, 8490).intern() + offset + decryptString('\ua7a6', 7, 5250).intern()
							+ ((DataSerializer) mUtility).toHexString(data));
			byte p1 = fid;
			byte p2 = offset;
			CommunicationType commType = CommunicationType.Plain;
			// fid becomes P1 and offset becomes P2 of the 0xE2 command, which is sent in plain
			// communication.
			DESFireCommand command = new DESFireCommand((byte) 0xE2, p1, p2, data, commType);
			CommandSet commandSet = getCommandSet();
			DESFireResponse response = new DESFireResponse(commType, commandSet);
			transceive(command, response);
			response.invalidResponse();
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\0', 32, 8537).intern());
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decryptString('\0', 19, 1180).intern());
		}
	}

	public final byte[] isoGetChallenge(int expectedResponse) {
		byte[] data = null;

		try {
			if (getCommandSet() != CommandSet.ISO) {
				throw new ParameterException(decryptString('\0', 34, 7314).intern());
			}

			// Le must be positive. Note that the cast to byte keeps only the low 8 bits, so 256
			// goes out as 0.
			if (expectedResponse <= 0) {
				throw new ParameterException(decryptString('\u26d7', 38, 8569).intern());
			}

			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\u1c45', 37, 8607).intern() + expectedResponse);

			final byte CLA_NATIVE = 0x00;
			final byte INS_NATIVE = (byte) 0x84;

			// The APDU is CLA 00, INS 84, P1 00, P2 00, Le. It is sent directly through the
			// reader, bypassing transceive.
			byte recvCmd[] = { CLA_NATIVE, INS_NATIVE, 0x00, 0x00, (byte) expectedResponse };
			data = ((g_2) modulesObj.reader).c(recvCmd);
			// The status word is checked first. The last 2 bytes (SW1 SW2) are then stripped,
			// leaving only the challenge.
			DESFireUtil.invalidResponseISO(data);
			data = Arrays.copyOfRange(data, 0, data.length - 2);
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decryptString('\0', 10, 78).intern(),
					decryptString('\u1b3b', 24, 8644).intern() + ((DataSerializer) mUtility).toHexString(data));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decryptString('\0', 19, 1180).intern());
		}
		return data;
	}
}
