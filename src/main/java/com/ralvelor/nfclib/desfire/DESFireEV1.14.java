package com.ralvelor.nfclib.desfire;

import java.util.Arrays;
import java.util.Objects;

import com.ralvelor.nfclib.desfire.DESFireConstants.CipherMode;
import com.ralvelor.nfclib.desfire.DESFireFile.DataFileSettings;
import com.ralvelor.nfclib.desfire.DESFireFile.FileSettings;
import com.ralvelor.nfclib.desfire.DESFireFile.FileType;
import com.ralvelor.nfclib.desfire.DESFireFile.ValueFileSettings;

import app.desfire.CardType;
import app.desfire.KeyType;
import o2.ErrorReporter;
import exceptions.AuthenticationException;
import exceptions.ParameterException;
import core.SessionKey;

class DESFireEV1 implements IDESFireEV1 {

	// Counter advanced together with BuildConfig; its parity selects the branch taken.
	private static int flowCounter;

	private static int BuildConfig=1;
	/**
	 * SessionKey object holds the session key used by the secure messaging ciphers.
	 */
	public SessionKey sessionKey = null;

	public CardType mType = CardType.DEFAULT;

	public AuthType mCurrentAuth =  AuthType.Native;

	public byte[] mIV = null;

	public boolean mIsAuthenticated = false;

	/**
	 * 
	 * @param fileNo  indicates the File No. belonging to the Value File Type.
	 * @param amount	value which needs to be deducted.
	 */
	@Override
	public void debit(int fileNo, int amount) {
		if (mType == CardType.ACTIVE) {
			int opCounter = flowCounter + 99;
			BuildConfig = opCounter % 128;
			ErrorReporter.getInstance().log(decodeString('\u85C7', 61, 5996).intern());
			int opCounter2 = BuildConfig + 103;
			flowCounter = opCounter2 % 128;
		} else if (mType == CardType.PASSIVE) {
			ErrorReporter.getInstance().log(decodeString('\u4B75', 61, 6057).intern());
			int opCounter2 = BuildConfig + 91;
			flowCounter = opCounter2 % 128;
		}

		try {
			// File numbers are checked on the low 7 bits only, so 0x80 | n passes when n is 0 to
			// 0x1F; 0x20 and above are rejected before any card access.
			if ((fileNo & 0x7F) > 0x1F) {
				throw new ParameterException(
						decodeString('\0', 63, 4550).intern());
			}
			// A negative amount is rejected here; zero is allowed through to the card command.
			if (amount < 0) {
				throw new ParameterException(
						decodeString('\uDC6A', 55, 5896).intern());
			}
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null)
				throw new ParameterException(
						decodeString('\uA4CB', 29, 4083).intern());

			if (fileSettings.type != FileType.Value) {
				throw new ParameterException(
						decodeString('\uEB50', 44, 5521).intern());
			}
			// The communication mode comes from the file's own settings, so a file that does not
			// exist or is not a value file must be rejected before this call.
			debit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte)-'$'));
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}
	
	
	/**
	 * 
	 * @param fileNo  indicates the File No. belonging to the Value File Type.
	 * @param amount	value which needs to be added.
	 */
	@Override
	public void credit(int fileNo, int amount) {
		ErrorReporter reporter;
		String message;
		if (mType == CardType.ACTIVE) {
			int opCounter = BuildConfig + 121;
			flowCounter = opCounter % 128;
			if (opCounter % 2 != 0) {
				reporter = ErrorReporter.getInstance();
				message = decodeString('\0', 53, 2649);
			} else {
				reporter = ErrorReporter.getInstance();
				message = decodeString('\0', 63, 5612);
			}
			reporter.log(message.intern());
		} else if (mType == CardType.PASSIVE) {
			int opCounter = flowCounter + 103;
			BuildConfig = opCounter % 128;
			reporter = ErrorReporter.getInstance();
			message = decodeString('\0', 63, 5675);
			reporter.log(message.intern());
		}

		try {
			// Same file-number rule as debit: bit 7 is ignored, and the remaining value must not
			// exceed 0x1F.
			if ((fileNo & 0x7F) > 0x1F) {
				throw new ParameterException(decodeString('\0', 63, 4550).intern());
			}
			if (amount < 0) {
				throw new ParameterException(decodeString('\0', 56, 5738).intern());
			}
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null)
				throw new ParameterException(decodeString('\uA4CB', 29, 4083).intern());

			if (fileSettings.type != FileType.Value) {
				throw new ParameterException(decodeString('\uA714', 44, 5794).intern());
			}
			// Uses the same routing as debit, differing only in the byte passed to the settings
			// helper.
			credit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte)12));
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}


	/**
	 * 
	 * @param fileNo  indicates the File No. belonging to the Record File Type.
	 * 
	 */
	@Override
	public void clearRecordFile(int fileNo) {
		int opCounter = BuildConfig + 89;
		flowCounter = opCounter % 128;
		try {
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null) {
				throw new ParameterException(decodeString('\uA4CB', 29, 4083).intern());
			}
			FileType fileType = fileSettings.type;
			// Cyclic and linear record files are both accepted; every other type, including value
			// and data files, is rejected.
			if (fileType != FileType.RecordCyclic) {
				int opCounter2 = flowCounter + 103;
				BuildConfig = opCounter2 % 128;
				if (fileType != FileType.RecordLinear) {
					throw new ParameterException(decodeString('\0', 45, 6657).intern());
				}
			}
			clearRecordFile(fileNo, getCorrectCommunicationSettingsApplied(fileSettings, (byte)-'\u0015'));
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}

	/**
	 * 
	 * @param fileNo	indicates the File No. belonging to the DataStandard/DataBackup/TransactionMac File Type.
	 * @param offset	offset within that file from where the data needs to be read.
	 * @param length	total number of bytes of data which needs to be read from the file.
	 * @return byte[] containing the data read from the file
	 */
	private byte[] readDataHelper(int fileNo, int offset, int length) {
		try {
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null) {
				throw new ParameterException(decodeString('\uA4CB', 29, 4083).intern());
			}
			FileType type = fileSettings.type;
			// Standard, backup and TransactionMac files are readable here; other types fail with a
			// parameter exception.
			if (type != FileType.DataBackup && type != FileType.DataStandard) {
				int opCounter = BuildConfig + 51;
				flowCounter = opCounter % 128;
				if (opCounter % 2 != 0) {
					Objects.requireNonNull(null);
					throw null;
				}
				if (type != FileType.TransactionMac) {
					throw new ParameterException(decodeString('\uC0B8', 24, 4848).intern());
				}
			}
			// TransactionMac files pass 0 as the size bound because their settings are not cast to
			// DataFileSettings.
			if (type == FileType.TransactionMac) {
				return readData(fileNo, offset, length, getCorrectCommunicationSettingsApplied(fileSettings, (byte)(-'C')), 0);
			}
			// For standard and backup files the declared file size is passed along with offset and
			// length, so the read can be bounded by it.
			byte[] data = readData(fileNo, offset, length,
					getCorrectCommunicationSettingsApplied(fileSettings, (byte)(-'C')), ((DataFileSettings)fileSettings).fileSize);
			int opCounter = flowCounter + 31;
			BuildConfig = opCounter % 128;
			return data;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
	}
	
	
	/**
	 * 
	 * @param fileNo	indicates the File No. belonging to the DataStandard/DataBackup File Type.
	 * @param offset	offset within the file from where the data needs to be written.
	 * @param data	data which needs to be written
	 */
	private void writeDataHelper(int fileNo, int offset, byte[] data) {
		try {
			FileSettings fileSettings = getFileSettings(fileNo);
			if (fileSettings == null) {
				throw new ParameterException(decodeString('\uA4CB', 29, 4083).intern());
			}
			FileType type = fileSettings.type;
			// Only standard and backup data files can be written; TransactionMac files, readable
			// above, are refused here.
			if (type != FileType.DataBackup) {
				int opCounter = flowCounter + 59;
				BuildConfig = opCounter % 128;
				if (type != FileType.DataStandard) {
					throw new ParameterException(decodeString('\u91F8', 42, 5282).intern());
				}
			}
			writeData(fileNo, offset, data, getCorrectCommunicationSettingsApplied(fileSettings, (byte)61));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
		int opCounter = flowCounter + 57;
		BuildConfig = opCounter % 128;
	}
	
	
	/**
	 * 
	 * @param settings File settings of the referred value file
	 * @return CommunicationType to use for the GetValue command, based on the access
	 * rights (0xE means free access) and the free GetValue setting
	 */
	private CommunicationType getCommModeForGetValueCmd(FileSettings settings) {
		// The cast assumes the caller passes value file settings; any other settings type raises
		// ClassCastException.
		ValueFileSettings valueFileSettings = (ValueFileSettings) settings;

		boolean freeAccess = false;
        byte readAccess = settings.readAccess;
        // Access value 0xE in all three of read, read-write and write counts as free access; any
        // other value in one of them leaves it false.
        if (readAccess == (byte) 0xE) {
			int opCounter = BuildConfig;
			flowCounter = (opCounter + 21) % 128;
			if (settings.readWriteAccess == (byte) 0xE) {
				opCounter = (opCounter + 3) % 128;
				flowCounter = opCounter;
				if (settings.writeAccess == (byte) 0xE) {
					BuildConfig = (opCounter + 109) % 128;
					freeAccess = true;
				}
			}
        }

		boolean freeValueEnabled = valueFileSettings.getFreeValueEnabled;

		// Without authentication, free access or free GetValue gives plain mode; otherwise the
		// file's configured mode is returned.
		if (!mIsAuthenticated) {
			if (freeAccess) {
				return CommunicationType.Plain;
			}
			int opCounter2 = BuildConfig + 1;
			flowCounter = opCounter2 % 128;
			if (opCounter2 % 2 != 0) {
				opCounter2 = 90 / 0;
			}
			if (freeValueEnabled) {
				return CommunicationType.Plain;
			}
		} else {
			// Once authenticated, free GetValue yields plain under native authentication and MACed
			// under ISO or AES.
			if (freeValueEnabled) {
				if (AuthType.Native == mCurrentAuth)
					return CommunicationType.Plain;
				return CommunicationType.MACed;
			}
			// A plain or free-access file is answered in plain only under native authentication;
			// other schemes still use MACed mode.
			if (CommunicationType.Plain == settings.getComSettings() || freeAccess) {
				if (AuthType.Native == mCurrentAuth) {
					int opCounter = flowCounter + 5;
					BuildConfig = opCounter % 128;
					if (opCounter % 2 == 0) {
						opCounter = 76 / 0;
					}
					return CommunicationType.Plain;
				}
				return CommunicationType.MACed;
			}
		}
		// All remaining cases use the communication mode stored in the file settings.
		return settings.comSettings;
	}

	// EV1 adds no delegated application MAC; the data is returned unchanged.
	public byte[] addDelegatedApplicationMacForDesFireEV2(EV1PICCConfigurationSettings settings, byte[] data) {
		int opCounter = flowCounter + 107;
		int state = BuildConfig = opCounter % 128;
		int opCounter2 = state + 97;
		flowCounter = opCounter2 % 128;
		if (opCounter2 % 2 == 0) {
			return data;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	@Override
	public void formatT4T(int fileNo) {
		int opCounter = flowCounter + 47;
		BuildConfig = opCounter % 128;
		// Formats with a key built from the default 24-byte 3DES value in ECB mode.
		formatT4T(fileNo, getmECBdesCipher().createKey(DESFireKeyUtils.KEY_3DES_DEFAULT_24), null);
		if (opCounter % 2 == 0) {
			opCounter = 65 / 0;
		}
		int opCounter2 = BuildConfig + 85;
		flowCounter = opCounter2 % 128;
	}

	@Override
	public void authenticate(int keyNo, AuthType authType, KeyType keyType, SessionKey key) {
		ErrorReporter reporter;
		String message;
		if (mType == CardType.ACTIVE) {
			int opCounter = flowCounter + 95;
			BuildConfig = opCounter % 128;
			if (opCounter % 2 != 0) {
				reporter = ErrorReporter.getInstance();
				message = decodeString('\0', 68, 216);
			} else {
				reporter = ErrorReporter.getInstance();
				message = decodeString('\0', 41, 9680);
			}
			reporter.log(message.intern());
		} else if (mType == CardType.PASSIVE) {
			int opCounter = BuildConfig + 77;
			flowCounter = opCounter % 128;
			reporter = ErrorReporter.getInstance();
			if (opCounter % 2 == 0) {
				message = decodeString('\0', 68, 284);
			} else {
				message = decodeString('\0', 72, 22577);
			}
			reporter.log(message.intern());
		}

		authenticateHelper(keyNo, authType, keyType, key);
	}

	@Override
	public void createFile(int fileNo, FileSettings fileSettings) {
		int opCounter = flowCounter + 9;
		BuildConfig = opCounter % 128;
		try {
			if (opCounter % 2 == 0) {
				opCounter = 90 / 0;
			}
			if (fileSettings == null) {
				throw new ParameterException(decodeString('\u8943', 38, 4512).intern());
			}
			if ((fileNo & 0x7F) > 0x1F) {
				throw new ParameterException(decodeString('\0', 63, 4550).intern());
			}
			// Without an ISO file id the create command holds only the file number byte.
			createFileIntern(new byte[] { (byte)fileNo }, fileSettings);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
		}
		int opCounter3 = flowCounter + 107;
		BuildConfig = opCounter3 % 128;
	}

	@Override
	public void createFile(int fileNo, byte[] isoFid, FileSettings fileSettings) {
		int opCounter = BuildConfig + 115;
		flowCounter = opCounter % 128;
		if (opCounter % 2 == 0) {
			try {
				if (isoFid == null)
					throw new ParameterException(decodeString('\u27A2',42,4613).intern());
				if (fileSettings == null)
					throw new ParameterException(decodeString('\0',37,4655).intern());
				if ((fileNo & 0x7F) > 0x1F)
					throw new ParameterException(decodeString('\uBD30',62,4692).intern());
				// Value files cannot take an ISO file id and are rejected on this path.
				if (fileSettings.type == FileType.Value)
					throw new ParameterException(decodeString('\u6BA8',36,4754).intern());
				// isoFid must have at least two bytes; a shorter array raises
				// ArrayIndexOutOfBoundsException, reported as an authentication failure.
				createFileIntern(new byte[] { (byte)fileNo, isoFid[0], isoFid[1] }, fileSettings);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
			}
			int opCounter2 = BuildConfig + 79;
			flowCounter = opCounter2 % 128;
			return;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	private void verifyWriteRecordParameters(byte[] data, int recNum, int offset) {
		int opCounter = BuildConfig + 45;
		int state = opCounter % 128;
		flowCounter = state;
		if (opCounter % 2 != 0) {
			opCounter = 21 / 0;
		}
		// Record data must be non-null and non-empty; the record number uses the same 7-bit range
		// rule as file numbers.
		if (data == null) {
			throw new ParameterException(
					decodeString('\0', 23, 5116).intern());
		}
		if (data.length == 0) {
			throw new ParameterException(
					decodeString('\0', 39, 6702).intern());
		}
		if ((recNum & 0x7F) > 0x1F) {
			throw new ParameterException(
					decodeString('\0', 63, 4550).intern());
		}
		if (offset < 0) {
			throw new ParameterException(
					decodeString('\uBE46', 48, 6741).intern());
		}
		state += 47;
		BuildConfig = state % 128;
		if (state % 2 != 0) {
			return;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	// Checks the file number and that offset and length are not negative.
	private void verifyReadRecordsParameters(int fileNo, int offset, int length) {
		if ((fileNo & 0x7F) > 0x1F) {
			throw new ParameterException(
					decodeString('\0', 63, 4550).intern());
		}
		// Zero is valid for both offset and length; only negative values go on to the exception.
		if (offset >= 0) {
			int opCounter = BuildConfig;
			flowCounter = (opCounter + 53) % 128;
			if (length >= 0) {
				flowCounter = (opCounter + 59) % 128;
				return;
			}
		}
		throw new ParameterException(
				decodeString('\0', 29, 7078).intern());
	}
	

	public byte[] aes(byte[] data, CipherMode mode) { 
		int opCounter = flowCounter + 7;
		BuildConfig = opCounter % 128;
		if (opCounter % 2 != 0) {
			// Uses CBC with the current session key and IV, then stores the last cipher-text block
			// as the next IV so that commands chain. When encrypting, that block comes from the
			// result; when decrypting, from the input.
			byte[] result;
			// The last cipher-text block becomes the IV of the next operation.
			if (mode == CipherMode.ENCRYPT) {
				result = getmCbcAESCryptogram().encrypt(sessionKey, mIV, data);
				// The result must be at least one AES block long; a shorter array makes
				// copyOfRange throw.
				mIV = (Arrays.copyOfRange(result, result.length - getmEcbAESCryptogram().getBlockSize(), result.length));
			} else {
				result = getmCbcAESCryptogram().decrypt(sessionKey, mIV, data);
				mIV = (Arrays.copyOfRange(data, (data.length - getmEcbAESCryptogram().getBlockSize()), data.length));
			}
			int opCounter2 = flowCounter + 65;
			BuildConfig = opCounter2 % 128;
			if (opCounter2 % 2 == 0) {
				opCounter2 = 49 / 0;
			}
			return result;
		}
		Objects.requireNonNull(null);
		throw null;
	}
	
	public byte[] decrypt(byte[] data) {
		// A null input returns null and an empty input is returned unchanged, without using the
		// cipher or touching the IV.
		if (data == null) {
			int opCounter = flowCounter + 77;
			BuildConfig = opCounter % 128;
			return null;
		}
		if (data.length == 0) {
			return data;
		}
		// The cipher follows the current authentication type: native and ISO use 3DES variants and
		// AES uses AES CBC; any other type returns null.
		switch (mCurrentAuth) {
			case Native:
				return tripleDesNative(data, CipherMode.DECRYPT);
			case ISO:
				return tripleDes(data, CipherMode.DECRYPT);
			case AES:
				return aes(data, CipherMode.DECRYPT);
			default: {
				int opCounter = BuildConfig + 119;
				flowCounter = opCounter % 128;
				return null;
			}
		}
	}

	// Builds the key version from the lowest bit of each of the first 8 bytes, most significant first.
	public byte decodeKeyVersion(byte[] arr) {
		int opCounter = BuildConfig + 5;
		flowCounter = opCounter % 128;
		int bit = 0;
		byte version = 0;
		while (bit < 8) {
			int opCounter2 = BuildConfig + 109;
			flowCounter = opCounter2 % 128;
			if (opCounter2 % 2 != 0) {
				version ^= (arr[bit] & 1) >> bit + 64;
				bit += 105;
				continue;
			}
			// Byte i supplies bit 7 - i, so byte 0 becomes the most significant bit.
			version |= (arr[bit] & 1) << 7 - bit;
			bit++;
		}
		return version;
	}

	public byte[] generateCMACAES(byte[] src) {
		int opCounter = flowCounter + 109;
		BuildConfig = opCounter % 128;
		// The CMAC uses the current session key and IV; this method does not change mIV.
		byte[] mac = getmEcbAESCryptogram().calculateCmac(sessionKey, src, mIV);
		int opCounter1 = flowCounter + 83;
		BuildConfig = opCounter1 % 128;
		return mac;
	}
}
