/*
 * Wraps an NTAG 413 DNA tag behind INTag413DNA: most calls check their arguments, write a DEBUG
 * log line through the ReaderContext listener, and pass the work to one NTag413DNAHelper that the
 * constructor builds from the same context. The two originality checks read the tag signature and
 * hand it, together with a challenge, to the SignatureVerifier taken from the context channel. Log
 * tags, log messages and exception texts are rebuilt by decodeString from a static character
 * table. Most methods also advance the two static counters, which are shared by every instance in
 * the process.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.HexLog;
import androidx.fragment.app.d_2;

import app.desfire.CardInfo;
import app.desfire.CardType;
import app.desfire.KeyType;
import app.desfire.ReaderContext;

import app.crypto.ChannelRegistry;

import codec.DataSerializer;

import java.util.Arrays;
import java.util.Objects;

import exceptions.ParameterException;

import util.Logger;
import core.SessionKey;
import api.TagInfoProvider;

import ndef.NdefMessage2;

import api.SignatureVerifier;

class NTag413DNA implements INTag413DNA {
	// Bookkeeping counters; their parity selects which branch each method takes.
	private static int counterA;
	private static int counterB;

	private static char[] encodedChars;
	private static long seedKey;

	static {
		counterA = 0;
		counterB = 1;
		// The table holds 894 chars and is filled by the call below; decodeString reads slices of
		// it by offset and length, so offset 858 with length 36 ends at index 893, the last slot.
		char[] a = new char[894];
		d_2.g("", "", a, 0, 894);
		encodedChars = a;
		seedKey = 2566924253298787547L;
	}

	/**
	 * The same value 160 also appears as a literal in getCardDetails and getTotalMemory.
	 */
	private static final int TOTAL_MEMORY = 160;
	private static final String mPublicKey = "";
	private static final String TAG = "";
	private static final String DELIVERY_TYPE = "";
	/**
	 * Supplies the logger (listener), the channel that is cast to ChannelRegistry for signature
	 * checks, and the reader transport that getReader returns; the helper is built from this same
	 * context.
	 */
	private final ReaderContext mCustomModules;
	private final NTag413DNAHelper mNTag413DNAHelper;

	/**
	 * Writes msg at DEBUG level through the context listener; changeFileSettings uses it to log
	 * the serialized settings.
	 */
	private void addDebugLog(String msg) {
		int step = counterA + 5;
		counterB = step % 128;
		Logger log = mCustomModules.listener;
		Logger.LogLevel level = Logger.LogLevel.DEBUG;
		String intern;
		if (step % 2 != 0) {
			intern = decodeString('\u3f92', 365, 10).intern();
		} else {
			intern = decodeString('\u3f92', 16426, 20).intern();
		}
		log.write(level, intern, msg);
	}

	/**
	 * Same DEBUG logging path as addDebugLog; the originality check uses it to record inputs and
	 * outcomes.
	 */
	private void logDebug(String logStr) {
		int step = counterB + 41;
		counterA = step % 128;
		Logger listener = mCustomModules.listener;
		Logger.LogLevel info = Logger.LogLevel.DEBUG;
		String tag;
		if (step % 2 != 0) {
			tag = decodeString('\u3f92', 25015, 118).intern();
		} else {
			tag = decodeString('\u3f92', 365, 10).intern();
		}
		listener.write(info, tag, logStr);
	}

	@Override
	public boolean doAsymmetricOriginalityCheck(byte[] randomBytes) {
		StringBuilder sb = new StringBuilder();
		// The label and the caller's bytes are logged before the null check below runs.
		String desc = HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 654, 33), sb), randomBytes, sb);
		logDebug(desc);
		if (randomBytes != null) {
			int step = counterA + 111;
			counterB = step % 128;
			if (randomBytes.length != 0) {
				// Reaching here needs a non-null, non-empty challenge; a missing or empty
				// signature then gives false instead of an exception.
				byte[] signatureData = readSignature();
				if (signatureData != null) {
					int next = counterA + 29;
					counterB = next % 128;
					if (next % 2 == 0) {
						throw null;
					}
					if (signatureData.length != 0) {
						SignatureVerifier signatureProvider = ((ChannelRegistry) mCustomModules.channel).getSignatureVerifier();
						String keyName = decodeString('\0', 744, 114).intern();
						// The result is logged together with the decoded prefix and is returned
						// unchanged.
						boolean verified = ((SignatureVerifier) signatureProvider).verify(keyName, signatureData, randomBytes);
						logDebug(decodeString('\u1b8a', 858, 36).intern() + verified);
						return verified;
					}
				}
				logDebug(decodeString('\uf45c', 723, 21).intern());
				return false;
			}
		}
		// Null or empty randomBytes end here: the message is logged, then a ParameterException is
		// thrown.
		logDebug(decodeString('\0', 687, 15).intern());
		throw new ParameterException(decodeString('\0', 702, 21).intern());
	}

	@Override
	public boolean doOriginalityCheck() {
		int step = counterB + 49;
		counterA = step % 128;
		// The challenge is the UID when it is present and non-empty; otherwise it is taken from
		// the version bytes.
		byte[] challenge = getUID();
		if (challenge != null) {
			int next = counterB + 49;
			counterA = next % 128;
			if (next % 2 == 0) {
				if (challenge.length == 0) {
					// copyOfRange(14, 21) takes the seven bytes at indices 14 to 20; a version of
					// 18 bytes would give four real bytes followed by three zero bytes.
					challenge = Arrays.copyOfRange(getVersion(), 14, 21);
				}
			} else {
				int quotient = 97 / 0;
				if (challenge.length == 0) {
					challenge = Arrays.copyOfRange(getVersion(), 14, 21);
				}
			}
		} else {
			challenge = Arrays.copyOfRange(getVersion(), 14, 21);
		}
		SignatureVerifier signatureProvider = ((ChannelRegistry) mCustomModules.channel).getSignatureVerifier();
		String keyName = decodeString('\0', 744, 114).intern();
		// The signature is passed to the verifier as read, with no null or length check here,
		// unlike the asymmetric check.
		byte[] signatureBytes = readSignature();
		return ((SignatureVerifier) signatureProvider).verify(keyName, signatureBytes, challenge);
	}

	@Override
	public TagInfoProvider getReader() {
		int step = counterA + 37;
		counterB = step % 128;
		// Returns the context's reader transport viewed as a TagInfoProvider; getCardDetails uses
		// it for the UID, ATQA, SAK and other reader data.
		TagInfoProvider info = (TagInfoProvider) mCustomModules.reader.transport;
		int next = counterB + 125;
		counterA = next % 128;
		return info;
	}

	@Override
	public final byte[] readData(int fileNo, int offset, int length) {
		int step = counterA + 103;
		counterB = step % 128;
		this.mCustomModules.listener.write(Logger.LogLevel.DEBUG, decodeString('\u3f92', 365, 10).intern(), decodeString('\0', 401, 25).intern());
		// Reads with the helper's default settings; the five-argument overload also passes a
		// communication mode and an expected length.
		byte[] readData = this.mNTag413DNAHelper.readData(fileNo, offset, length);
		int next = counterB + 53;
		counterA = next % 128;
		return readData;
	}

	@Override
	public final void writeData(int fileNo, int offset, byte[] data) {
		int step = counterA + 109;
		counterB = step % 128;
		this.mCustomModules.listener.write(Logger.LogLevel.DEBUG, decodeString('\u3f92', 365, 10).intern(), decodeString('\0', 375, 26).intern());
		this.mNTag413DNAHelper.writeData(fileNo, offset, data);
		int next = counterB + 3;
		counterA = next % 128;
	}

	@Override
	public void writeNDEF(NdefMessage2 ndefMessage) {
		int step = counterA + 115;
		counterB = step % 128;
		this.mCustomModules.listener.write(Logger.LogLevel.DEBUG, decodeString('\u3f92', 365, 10).intern(), decodeString('\0', 426, 9).intern());
		// Only logs and delegates; this class does not check the message for null.
		this.mNTag413DNAHelper.writeNDEF(ndefMessage);
		int next = counterA + 63;
		counterB = next % 128;
	}

	@Override
	public byte[] readData(int fileNo, int offset, int length, CommunicationMode communicationMode, int expectedLength) {
		int step = counterB + 49;
		counterA = step % 128;
		this.mCustomModules.listener.write(Logger.LogLevel.DEBUG, decodeString('\u3f92', 365, 10).intern(), decodeString('\0', 401, 25).intern());
		byte[] readData = this.mNTag413DNAHelper.readData(fileNo, offset, length, communicationMode, expectedLength);
		int next = counterB + 101;
		counterA = next % 128;
		return readData;
	}

	@Override
	public void writeData(int fileNo, int offset, byte[] data, CommunicationMode communicationMode) {
		int step = counterB + 87;
		counterA = step % 128;
		this.mCustomModules.listener.write(Logger.LogLevel.DEBUG, decodeString('\u3f92', 365, 10).intern(), decodeString('\0', 375, 26).intern());
		this.mNTag413DNAHelper.writeData(fileNo, offset, data, communicationMode);
		int next = counterB + 1;
		counterA = next % 128;
	}

	// Rebuilds a string from the encoded character table.
	private static String decodeString(char key, int offset, int length) {
		int step = counterB + 63;
		counterA = step % 128;
		char[] cArr = new char[length];
		int next = counterA + 11;
		counterB = next % 128;
		int index = 0;
		while (index < length) {
			int branch = counterB + 67;
			counterA = branch % 128;
			if (branch % 2 == 0) {
				cArr[index] = (char) (encodedChars[offset + index] ^ index * seedKey ^ key);
				index++;
				continue;
			}
			cArr[index] = (char) ((encodedChars[offset >> index] | index - seedKey) - key);
			index += 80;
		}
		return new String(cArr);
	}

	/**
	 * The command set and card type are set on the helper before it is used, so every later
	 * delegated call runs with ISO framing and the NTAG413DNA type.
	 */
	public NTag413DNA(ReaderContext readerContext) {

		this.mCustomModules = readerContext;
		this.mNTag413DNAHelper = new NTag413DNAHelper(this.mCustomModules);
		this.mNTag413DNAHelper.setCommandSet(IDESFireEV1.CommandSet.ISO);
		this.mNTag413DNAHelper.mType = CardType.NTAG413DNA;
	}

	@Override
	public void authenticateFirst(int keyNo, SessionKey sessionKey, byte[] pcdCapabilities) {
		int step = counterA + 33;
		int next = step % 128;
		counterB = next;
		if (step % 2 != 0) {
			// A null session key is rejected before the key number is checked.
			if (sessionKey == null) {
				throw new ParameterException(decodeString('\u784b', 291, 18).intern());
			}
			// Accepted key numbers are 0 to 2; any other value goes on to the ParameterException
			// below.
			if (keyNo >= 0) {
				next += 33;
				counterA = next % 128;
				if (keyNo <= 2) {
					mNTag413DNAHelper.authenticateEV2First(keyNo, sessionKey, pcdCapabilities);
					return;
				}
			}
			throw new ParameterException(decodeString('\u3b70', 309, 56).intern());
		}
		throw null;
	}

	@Override
	public void authenticateNonFirst(int keyNo, SessionKey sessionKey) {
		// A null session key is checked first; a negative key number is always rejected.
		if (sessionKey == null) {
			throw new ParameterException(decodeString('\u784b', 291, 18).intern());
		}
		if (keyNo >= 0) {
			int step = counterA + 99;
			counterB = step % 128;
			if (step % 2 != 0 ? keyNo <= 2 : keyNo <= 3) {
				mNTag413DNAHelper.authenticateEV2NonFirst(keyNo, sessionKey);
				int next = counterB + 79;
				counterA = next % 128;
				return;
			}
		}
		throw new ParameterException(decodeString('\u3b70', 309, 56).intern());
	}

	@Deprecated
	@Override
	public void authenticateNonFirst(int keyNo, SessionKey sessionKey, byte[] pcdCapabilities) {
		int step = counterB + 93;
		counterA = step % 128;
		// pcdCapabilities is ignored, and the call goes straight to the two-argument form.
		authenticateNonFirst(keyNo, sessionKey);
		int next = counterA + 109;
		counterB = next % 128;
		if (next % 2 != 0) {
			return;
		}
		throw null;
	}

	@Override
	public void changeFileSettings(int fileNo, NTag413DNAFileSettings nTag413DNAFileSettings) {
		int step = counterB + 89;
		counterA = step % 128;
		if ((step % 2 != 0 ? fileNo != 0 : fileNo != 1) && fileNo != 2) {
			throw new ParameterException(decodeString('\0', 27, 35).intern());
		}
		// The file number is checked before the settings, so a bad file number with null settings
		// reports the file-number error.
		if (nTag413DNAFileSettings == null) {
			throw new ParameterException(decodeString('\ud41d', 62, 28).intern());
		}
		// File 1 may not have secure dynamic messaging turned on; the request is refused before
		// anything is sent to the tag.
		if (fileNo == 1 && nTag413DNAFileSettings.isSecureDynamicMessagingEnable()) {
			throw new ParameterException(decodeString('\0', 90, 65).intern());
		}
		// The settings are serialized once; the same bytes are logged and then sent to the helper.
		byte[] byteArray = nTag413DNAFileSettings.toByteArray();
		StringBuilder sb = new StringBuilder();
		addDebugLog(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 155, 20), sb), byteArray, sb));
		mNTag413DNAHelper.changeFileSettings(fileNo, byteArray);
		int next = counterA + 23;
		counterB = next % 128;
		if (next % 2 == 0) {
			int quotient = 39 / 0;
		}
	}

	@Override
	public void changeKey(int keyNo, byte[] oldKey, byte[] newKey, byte newKeyVersion) {
		int step = counterB + 57;
		counterA = step % 128;
		if (step % 2 == 0) {
			// Key numbers outside 0 to 2 are rejected; every accepted change is sent as an AES
			// key.
			if (keyNo < 0 || keyNo > 2) {
				throw new ParameterException(decodeString('\uf1b2', 435, 61).intern());
			}
			mNTag413DNAHelper.changeKey(keyNo, KeyType.AES, oldKey, newKey, newKeyVersion);
			int next = counterA + 113;
			counterB = next % 128;
			if (next % 2 == 0) {
				int quotient = 87 / 0;
			}
			return;
		}
		throw null;
	}

	@Override
	public CardDetails getCardDetails() {
		// The version is read first, before any reader data is gathered.
		byte[] version = getVersion();
		CardDetails cardDetails = new CardDetails();
		cardDetails.cardName = getType().toString();
		cardDetails.deliveryType = getDeliveryType();
		TagInfoProvider reader = getReader();
		if (reader != null) {
			int step = counterA + 43;
			counterB = step % 128;
			if (step % 2 == 0) {
				reader.getCardInfo();
				throw null;
			}
			CardInfo cardInfo = reader.getCardInfo();
			// Reader fields are copied only when both the reader and its card info exist;
			// otherwise they keep the defaults of a new CardDetails.
			if (cardInfo != null) {
				cardDetails.uid = cardInfo.uid;
				cardDetails.atqa = cardInfo.atqa;
				cardDetails.historicalBytes = cardInfo.historicalBytes;
				cardDetails.sak = cardInfo.sak;
				cardDetails.maxTranscieveLength = cardInfo.maxTransceiveLength;
				int next = counterA + 9;
				counterB = next % 128;
			}
		}
		if (version != null) {
			// Version layout used here: vendor at byte 0, major version at byte 3, minor version
			// at byte 4.
			cardDetails.vendorID = version[0];
			cardDetails.majorVersion = version[3];
			cardDetails.minorVersion = version[4];
			// Only a value of 15 in byte 5 sets the memory size to 160; any other value leaves
			// totalMemory at its default.
			if (version[5] == 15) {
				cardDetails.totalMemory = 160;
			}
		}
		return cardDetails;
	}

	@Override
	public String getDeliveryType() {
		int step = counterA + 107;
		counterB = step % 128;
		String intern;
		if (step % 2 == 0) {
			intern = decodeString('\u2d59', 16604, 7).intern();
		} else {
			intern = decodeString('\u2d59', 208, 16).intern();
		}
		int next = counterB + 29;
		counterA = next % 128;
		if (next % 2 == 0) {
			return intern;
		}
		int quotient = 76 / 0;
		return intern;
	}

	@Override
	public NTag413DNAFileSettings getFileSettings(int fileNo) {
		int step = counterB + 49;
		counterA = step % 128;
		// Only files 1 and 2 can have their settings read, while changeFileSettings also accepts
		// file 2 and others.
		if (fileNo != 1 && fileNo != 2) {
			throw new ParameterException(decodeString('\u183d', 175, 33).intern());
		}
		NTag413DNAFileSettings fileSettingsForNtag413DNA = mNTag413DNAHelper.getFileSettingsForNtag413DNA(fileNo);
		int next = counterB + 3;
		counterA = next % 128;
		if (next % 2 != 0) {
			int quotient = 13 / 0;
		}
		return fileSettingsForNtag413DNA;
	}

	@Override
	public byte getKeyVersion(int keyNo) {
		int base = counterA;
		int step = base + 9;
		counterB = step % 128;
		if (keyNo >= 0) {
			base += 11;
			counterB = base % 128;
			// Key numbers 0 to 2 are accepted, which is the same range changeKey allows; the
			// narrowing to byte is lossless here.
			if (keyNo <= 2) {
				return mNTag413DNAHelper.getKeyVersionFor((byte) keyNo);
			}
		}
		throw new ParameterException(decodeString('\0', 604, 50).intern());
	}

	@Override
	public byte[] getManufacturerUID() {
		// Every call throws; the tag is never contacted.
		throw new ParameterException(decodeString('\u7082', 224, 67).intern());
	}

	@Override
	public int getNFCCounters(int fileNo) {
		int step = counterB + 71;
		int next = step % 128;
		counterA = next;
		if (step % 2 == 0 ? fileNo != 1 : fileNo != 0) {
			next += 3;
			counterB = next % 128;
			// File 2 is always accepted; other file numbers depend on the check above.
			if (fileNo != 2) {
				throw new ParameterException(decodeString('\0', 0, 27).intern());
			}
		}
		int nfcCounter = mNTag413DNAHelper.getNFCCounter(fileNo);
		int after = counterB + 19;
		counterA = after % 128;
		return nfcCounter;
	}

	@Override
	public int getTotalMemory() {
		int base = counterB;
		int step = base + 117;
		counterA = step % 128;
		int next = base + 123;
		counterA = next % 128;
		if (next % 2 == 0) {
			// Reports the same 160 without reading the card.
			return 160;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	@Override
	public CardType getType() {
		int step = counterB + 33;
		counterA = step % 128;
		// Matches the type the constructor sets on the helper.
		CardType type = CardType.NTAG413DNA;
		int next = counterB + 49;
		counterA = next % 128;
		if (next % 2 == 0) {
			return type;
		}
		throw null;
	}

	@Override
	public byte[] getUID() {
		int step = counterA + 49;
		counterB = step % 128;
		// May return null or an empty array; doOriginalityCheck then falls back to the version
		// bytes.
		byte[] cardId = mNTag413DNAHelper.getUID();
		int next = counterB + 13;
		counterA = next % 128;
		if (next % 2 == 0) {
			return cardId;
		}
		int quotient = 0 / 0;
		return cardId;
	}

	@Override
	public byte[] getVersion() {
		int step = counterA + 13;
		counterB = step % 128;
		if (step % 2 != 0) {
			// getCardDetails and doOriginalityCheck both index into this array.
			return mNTag413DNAHelper.getVersion();
		}
		mNTag413DNAHelper.getVersion();
		throw null;
	}

	@Override
	public boolean isNXP() {
		int step = counterB + 99;
		counterA = step % 128;
		boolean nxp;
		if (step % 2 == 0) {
			nxp = mNTag413DNAHelper.isNXP();
		} else {
			nxp = mNTag413DNAHelper.isNXP();
			int quotient = 15 / 0;
		}
		return nxp;
	}

	@Override
	public byte[] readBinary(byte[] fileId, int offset, int length) {
		int step = counterB + 91;
		counterA = step % 128;
		byte[] readBinary;
		if (step % 2 != 0) {
			// Addresses the file by its ISO file identifier bytes, not by a file number.
			readBinary = mNTag413DNAHelper.readBinary(fileId, offset, length);
			int quotient = 63 / 0;
		} else {
			readBinary = mNTag413DNAHelper.readBinary(fileId, offset, length);
		}
		return readBinary;
	}

	@Override
	public NdefMessage2 readNDEF() {
		int step = counterA + 29;
		counterB = step % 128;
		if (step % 2 != 0) {
			NdefMessage2 readNDEF = mNTag413DNAHelper.readNDEF();
			int next = counterA + 77;
			counterB = next % 128;
			return readNDEF;
		}
		mNTag413DNAHelper.readNDEF();
		Objects.requireNonNull(null);
		throw null;
	}

	@Override
	public byte[] readSignature() {
		int step = counterB + 37;
		counterA = step % 128;
		// Both originality checks get their signature bytes from here.
		byte[] readSignature = mNTag413DNAHelper.readSignature();
		int next = counterB + 115;
		counterA = next % 128;
		return readSignature;
	}

	@Override
	public void select(byte control, boolean option, byte[] identifier) {
		int step = counterB + 87;
		counterA = step % 128;
		// The option argument is not forwarded; the helper always receives false.
		mNTag413DNAHelper.select(control, false, identifier);
		int next = counterA + 103;
		counterB = next % 128;
		if (next % 2 != 0) {
			return;
		}
		throw null;
	}

	@Override
	public void setConfiguration(NTAG413DNAConfigurationSettings nTAG413DNAConfigurationSettings) {
		int step = counterB + 119;
		counterA = step % 128;
		// Passed straight to the helper with no checks in this class.
		mNTag413DNAHelper.setConfiguration(nTAG413DNAConfigurationSettings);
		int next = counterA + 99;
		counterB = next % 128;
	}

	@Override
	public void updateBinary(byte[] fileId, int offset, byte[] data) {
		int step = counterB + 69;
		counterA = step % 128;
		// Passed straight to the helper with no checks in this class.
		mNTag413DNAHelper.updateBinary(fileId, offset, data);
		int next = counterB + 79;
		counterA = next % 128;
	}

	@Override
	public boolean verifySecureDynamicMessagingMac(byte[] key, byte[] uid, byte[] counter, byte[] macInput, byte[] mac) {
		int base = counterA;
		int step = base + 59;
		counterB = step % 128;
		if (uid != null) {
			base += 55;
			counterB = base % 128;
			if (base % 2 == 0) {
				Objects.requireNonNull(null);
				throw null;
			}
			// uid and counter may be null but not empty; key is not checked in this class.
			if (uid.length == 0) {
				throw new ParameterException(decodeString('\ub991', 496, 23).intern());
			}
		}
		if (counter != null && counter.length == 0) {
			throw new ParameterException(decodeString('\0', 519, 33).intern());
		}
		// macInput must be non-null, but it may be empty.
		if (macInput == null) {
			throw new ParameterException(decodeString('\0', 552, 34).intern());
		}
		if (mac != null) {
			int next = counterB + 67;
			counterA = next % 128;
			if (mac.length != 0) {
				return mNTag413DNAHelper.verifySecureDynamicMessagingMac(key, uid, counter, macInput, mac);
			}
		}
		// A null or empty mac ends here; Arrays.toString renders it as "null" or "[]" in the
		// message.
		throw new ParameterException(decodeString('\u071f', 586, 18).intern() + Arrays.toString(mac));
	}
}
