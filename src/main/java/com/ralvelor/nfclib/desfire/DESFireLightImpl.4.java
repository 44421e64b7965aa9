package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;

import app.desfire.CardType;

import app.desfire.ReaderContext;

import exceptions.ParameterException;

import ndef.NdefMessage;

import ndefimpl.DefaultNdefMessage;

import util.BlockOps;

class DESFireLightImpl implements IDESFireLight {


	private final BlockOps mUtility;

	private final ReaderContext customModules;

	private final DESFireLightHelper mDESFireLightHelper;

	private static int callCounter;

	private static final byte[] NDEF_APP_DFNAME;
	private static final byte[] NDEF_DATA_FID;
	private static int BuildConfig;


	@Override
	public byte[] getManufacturerUID() {
		BuildConfig = (callCounter + 13) % 128;
		boolean z2 = false;
		if (BuildConfig % 2 != 0) {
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
		callCounter = (BuildConfig + 125) % 128;
		int i = callCounter % 2;
		callCounter = (BuildConfig + 23) % 128;
		int i2 = callCounter % 2;
		return 640;
	}

	@Override
	public CardType getType() {
		BuildConfig = (callCounter + 23) % 128;
		int i = BuildConfig % 2;
		CardType cardType = CardType.DESFIRE_LIGHT;
		BuildConfig = (callCounter + 41) % 128;
		int i2 = BuildConfig % 2;
		return cardType;
	}

	@Override
	public byte[] getUID() {
		logDebug(decodeString('\0', 16, 4815).intern());
		byte[] uid = new MFPGetUID(customModules).getUID();
		StringBuilder stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 15, 4831), stringBuilder), uid, stringBuilder));
		BuildConfig = (callCounter + 5) % 128;
		if ((BuildConfig % 2 == 1 ? 'V' : '\f') != 'V') {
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
		logDebug(androidx.fragment.app.d_2.e(decodeString('\uc916', 40, 2582), stringBuilder, i));
		ParameterValidator.validateFileNumber(i);
		MFPDESFireFile.FileSettings fileSettings = getFileSettings(i);
		ParameterValidator.validateValueFile(i, fileSettings);
		int intValue = ((Integer) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetValueCommand((byte) i, (MFPDESFireFile.ValueFileSettings) fileSettings))).intValue();
		stringBuilder = new StringBuilder();
		logDebug(androidx.fragment.app.d_2.e(decodeString('\u8f16', 21, 2622), stringBuilder, intValue));
		BuildConfig = (callCounter + 7) % 128;
		if ((BuildConfig % 2 != 0 ? '$' : '\u0004') != '$') {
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
		logDebug(decodeString('\0', 21, 426).intern());
		byte[] bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPGetVersionCommand());
		StringBuilder stringBuilder = new StringBuilder();
		logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decodeString('\u7c75', 37, 447), stringBuilder), bArr, stringBuilder));
		callCounter = (BuildConfig + 25) % 128;
		int i = callCounter % 2;
		return bArr;
	}

	@Override
	public boolean isNXP() {
		BuildConfig = (callCounter + 113) % 128;
		int i = 42;
		int i2 = BuildConfig % 2;
		if (i2 != 0) {
			i = 26;
		}
		if (i != 26) {
			if (this.getVersion()[0] == 4) {
				return true;
			}
		} else if (this.getVersion()[1] == 5) {
			return true;
		}
		BuildConfig = (callCounter + 121) % 128;
		int i3 = BuildConfig % 2;
		return false;
	}

	@Override
	public byte[] isoReadBinary(int i, int i2) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.c_2.c(decodeString('\u03df', 34, 4359), stringBuilder, i);
		logDebug(androidx.fragment.app.d_2.e(decodeString('\0', 13, 4393), stringBuilder, i2));
		byte[] bArr = null;
		bArr = isoReadBinary(bArr, i, i2);
		BuildConfig = (callCounter + 79) % 128;
		int i3 = BuildConfig % 2;
		return bArr;
	}

	@Override
	public byte[] isoReadBinary(byte[] bArr, int i, int i2) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(((DataSerializer) android.support.v4.media.a_2.e(decodeString('\uc316', 34, 4406), stringBuilder)).toHexString(bArr));
		android.support.v4.media.c_2.c(decodeString('\0', 9, 4440), stringBuilder, i);
		logDebug(androidx.fragment.app.d_2.e(decodeString('\0', 13, 4449), stringBuilder, i2));
		ParameterValidator.validateNonNegative(i, decodeString('\0', 7, 4462).intern());
		ParameterValidator.validateNonNegative(i2, decodeString('\0', 12, 4469).intern());
		bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadBinaryCommand(bArr, i, i2));
		stringBuilder = new StringBuilder();
		logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decodeString('\ufac4', 25, 4481), stringBuilder), bArr, stringBuilder));
		BuildConfig = (callCounter + 35) % 128;
		boolean z = true;
		if ((BuildConfig % 2 != 0 ? 0 : 1) != 0) {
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
		logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decodeString('\ue008', 53, 4175), stringBuilder), bArr, stringBuilder));
		bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectApplicationByDFName(bArr));
		stringBuilder = new StringBuilder();
		logDebug(android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decodeString('\ue4eb', 37, 4228), stringBuilder), bArr, stringBuilder));
		callCounter = (BuildConfig + 17) % 128;
		int i = callCounter % 2;
		return bArr;
	}


	@Override
	public byte[] isoSelectApplicationOrFile(byte[] bArr) {
		StringBuilder stringBuilder = new StringBuilder();
		logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decodeString('\u0c9d', 59, 4265), stringBuilder), bArr, stringBuilder));
		bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectApplicationOrFileCommand(bArr));
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 35, 4324), stringBuilder2), bArr, stringBuilder2));
		BuildConfig = (callCounter + 3) % 128;
		int i = BuildConfig % 2;
		return bArr;
	}

	@Override
	public void isoSelectPICC() {
		boolean z = true;
		MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectPICCCommand());
		callCounter = (BuildConfig + 87) % 128;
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
		stringBuilder.append(((DataSerializer) android.support.v4.media.a_2.e(decodeString('\u1b9d', 36, 4506), stringBuilder)).toHexString(bArr));
		android.support.v4.media.c_2.c(decodeString('\0', 9, 4440), stringBuilder, i);
		logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 6, 2499), stringBuilder), bArr2, stringBuilder));
		ParameterValidator.validateNonNegative(i, decodeString('\0', 7, 4462).intern());
		ParameterValidator.validateNullOrEmpty(bArr2);
		MIFAREPrimeCommandController.INS.executeCommand(new MFPUpdateBinaryCommand(bArr, i, bArr2));
		callCounter = (BuildConfig + 3) % 128;
		int i2 = callCounter % 2;
	}

	@Override
	public void limitedCredit(int i, int i2) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.c_2.c(decodeString('\0', 45, 2813), stringBuilder, i);
		logDebug(androidx.fragment.app.d_2.e(decodeString('\0', 7, 2680), stringBuilder, i2));
		ParameterValidator.validateFileNumber(i);
		ParameterValidator.validateNonNegative(i2, decodeString('\0', 43, 2687).intern());
		MFPDESFireFile.FileSettings fileSettings = getFileSettings(i);
		ParameterValidator.validateValueFile(i, fileSettings);
		MFPDESFireFile.ValueFileSettings valueFileSettings = (MFPDESFireFile.ValueFileSettings) fileSettings;
		ParameterValidator.validateLimitedCreditValueEnabled(valueFileSettings);
		StringBuilder sb = new StringBuilder();
		sb.append(decodeString('\uf6f4', 31, 2858).intern());
		sb.append(valueFileSettings.isLimitedCreditValueEnabled());
		logDebug(sb.toString());
		MIFAREPrimeCommandController.INS.executeCommand(new DESFireLightLimitedCreditOperationCommand((byte) i, i2, valueFileSettings));
		logDebug(decodeString('\ua187', 35, 2889).intern());
		BuildConfig = (callCounter + 3) % 128;
		int i3 = BuildConfig % 2;
	}

	@Override
	public byte[] readData(int i, int i2, int i3) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.c_2.c(decodeString('\uc437', 34, 2246), stringBuilder, i);
		android.support.v4.media.c_2.c(decodeString('\0', 9, 2280), stringBuilder, i2);
		logDebug(androidx.fragment.app.d_2.e(decodeString('\0', 9, 2289), stringBuilder, i3));
		ParameterValidator.validateFileNumber(i);
		MFPDESFireFile.FileSettings fileSettings = getFileSettings(i);
		ParameterValidator.validateReadDataParamsWithFileSettings((byte) i, i2, i3, fileSettings);
		byte[] bArr = mDESFireLightHelper.readDataHelper(i, i3, i2, fileSettings);
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 21, 2298), stringBuilder2), bArr, stringBuilder2));
		callCounter = (BuildConfig + 21) % 128;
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
		android.support.v4.media.c_2.c(decodeString('\uec8d', 51, 2370), stringBuilder, i);
		android.support.v4.media.c_2.c(decodeString('\0', 9, 2280), stringBuilder, i2);
		android.support.v4.media.c_2.c(decodeString('\0', 9, 2289), stringBuilder, i3);
		stringBuilder.append(decodeString('\0', 11, 2421).intern());
		stringBuilder.append(communicationMode);
		android.support.v4.media.c_2.c(decodeString('\0', 13, 2432), stringBuilder, b);
		logDebug(androidx.fragment.app.d_2.e(decodeString('\u4d5b', 18, 2445), stringBuilder, b2));
		ParameterValidator.validateFileNumber(i);
		MFPDESFireFile.FileSettings fileSettings = getFileSettings(i);
		ParameterValidator.validateReadDataParamsWithFileSettings((byte) i, i2, i3, fileSettings);
		int readDataGetFileSize = ParameterValidator.readDataGetFileSize(fileSettings);
		byte[] bArr = mDESFireLightHelper.readDataWithCommModeAndAccessRightsHelper(i, i3, i2, communicationMode, b, b2, readDataGetFileSize);
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 21, 2298), stringBuilder2), bArr, stringBuilder2));
		callCounter = (BuildConfig + 77) % 128;
		int i4 = callCounter % 2;
		return bArr;
	}

	@Override
	public byte[] readData(int i, int i2, int i3, MFPDESFireFile.FileSettings fileSettings) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.c_2.c(decodeString('\0', 51, 2319), stringBuilder, i);
		android.support.v4.media.c_2.c(decodeString('\0', 9, 2280), stringBuilder, i2);
		logDebug(androidx.fragment.app.d_2.e(decodeString('\0', 9, 2289), stringBuilder, i3));
		ParameterValidator.validateReadDataParamsWithFileSettings((byte) i, i2, i3, fileSettings);
		byte[] bArr = mDESFireLightHelper.readDataHelper(i, i3, i2, fileSettings);
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 21, 2298), stringBuilder2), bArr, stringBuilder2));
		callCounter = (BuildConfig + 83) % 128;
		int i4 = callCounter % 2;
		return bArr;
	}

	@Override
	public NdefMessage readNDEF() {
		BuildConfig = (callCounter + 49) % 128;
		int i = BuildConfig % 2;
		if (!isT4T()) {
			throw new ParameterException(decodeString('\u9097', 24, 5147).intern());
		}

		isoSelectApplicationByDFName(
				NDEF_APP_DFNAME);
		isoSelectApplicationOrFile(((DataSerializer) mUtility).reverse(NDEF_DATA_FID));
		byte[] isoReadBinary = isoReadBinary(0, 2);
		DefaultNdefMessage ndefMessage = null;
		boolean z = false;
		if ((isoReadBinary != null ? 77 : 16) != 16) {
			BuildConfig = (callCounter + 3) % 128;
			int i2 = BuildConfig % 2;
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
				throw new ParameterException(decodeString('\0', 34, 5296).intern());
			}
			byte[] bArr = new byte[i2];
			isoReadBinary = isoReadBinary(2, i2 + 2);
			if (isoReadBinary != null) {
				z = true;
			}
			if (z) {
				System.arraycopy(isoReadBinary, 0, bArr, 0, i2);
				ndefMessage = new DefaultNdefMessage(bArr);
				callCounter = (BuildConfig + 25) % 128;
				int i3 = callCounter % 2;
			}
		}
		return ndefMessage;
	}

	@Override
	public byte[] readRecords(int i, int i2, int i3) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.c_2.c(decodeString('\u2016', 57, 2924), stringBuilder, i);
		android.support.v4.media.c_2.c(decodeString('\ud10f', 15, 2981), stringBuilder, i2);
		logDebug(androidx.fragment.app.d_2.e(decodeString('\u733b', 14, 2996), stringBuilder, i3));
		ParameterValidator.validateFileNumber(i);
		ParameterValidator.validateNonNegative(i2, decodeString('\u49e7', 13, 3010).intern());
		ParameterValidator.validateNonNegative(i3, decodeString('\0', 12, 3023).intern());
		byte[] bArr = readRecords(i, i2, i3, getFileSettings(i));
		callCounter = (BuildConfig + 121) % 128;
		int i4 = callCounter % 2;
		return bArr;
	}

	@Override
	public byte[] readRecords(int i, int i2, int i3, MFPCard.CommunicationMode communicationMode, byte b, byte b2) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.c_2.c(decodeString('\uf89a', 36, 3035), stringBuilder, i);
		android.support.v4.media.c_2.c(decodeString('\ud10f', 15, 2981), stringBuilder, i2);
		android.support.v4.media.c_2.c(decodeString('\u733b', 14, 2996), stringBuilder, i3);
		stringBuilder.append(decodeString('\0', 20, 3086).intern());
		stringBuilder.append(communicationMode);
		android.support.v4.media.c_2.c(decodeString('\uf9c7', 14, 3106), stringBuilder, b);
		logDebug(androidx.fragment.app.d_2.e(decodeString('\u31a6', 19, 3120), stringBuilder, b2));
		ParameterValidator.validateFileNumber(i);
		ParameterValidator.validateNonNegative(i2, decodeString('\u49e7', 13, 3010).intern());
		ParameterValidator.validateNonNegative(i3, decodeString('\0', 12, 3023).intern());
		ParameterValidator.validateCommunicationMode(communicationMode);
		stringBuilder = new StringBuilder();
		ParameterValidator.validateAccessRights(androidx.fragment.app.d_2.e(decodeString('\0', 13, 3139), stringBuilder, b), b2);
		byte[] bArr = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
				new MFPReadRecordCommand(i, i2, i3, communicationMode, b, b2));
		StringBuilder stringBuilder2 = new StringBuilder();
		logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 22, 3152), stringBuilder2), bArr, stringBuilder2));
		BuildConfig = (callCounter + 43) % 128;
		int i4 = BuildConfig % 2;
		return bArr;
	}

	@Override
	public byte[] readRecords(int i, int i2, int i3, MFPDESFireFile.FileSettings fileSettings) {
		StringBuilder stringBuilder = new StringBuilder();
		android.support.v4.media.c_2.c(decodeString('\uf89a', 36, 3035), stringBuilder, i);
		android.support.v4.media.c_2.c(decodeString('\ud10f', 15, 2981), stringBuilder, i2);
		android.support.v4.media.c_2.c(decodeString('\u733b', 14, 2996), stringBuilder, i3);
		logDebug(stringBuilder.append(decodeString('\ud7d7', 15, 3071).intern()).append(fileSettings).toString());
		ParameterValidator.validateFileNumber(i);
		ParameterValidator.validateNonNegative(i2, decodeString('\u49e7', 13, 3010).intern());
		ParameterValidator.validateNonNegative(i3, decodeString('\0', 12, 3023).intern());
		ParameterValidator.validateFileSettingsForRecordFile(fileSettings);
		byte[] bArr = readRecords(i, i2, i3, fileSettings.getCommunicationMode(), fileSettings.getReadAccess(), fileSettings.getReadWriteAccess());
		callCounter = (BuildConfig + 85) % 128;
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
		logDebug(decodeString('\0', 52, 979).intern());
		boolean z = false;
		ParameterValidator.validateSetConfigDFNameAndISOFileID(bArr, bArr2);
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder e = stringBuilder.append(((DataSerializer) android.support.v4.media.a_2.e(decodeString('\ufefa', 29, 1031), stringBuilder)).toHexString(bArr));
		logDebug(android.support.v4.media.a_2.b((DataSerializer) ReaderContext.getProvider(), bArr2, e));
		MIFAREPrimeCommandController.INS.executeCommand(new DESFireLightSetDFNameConfigurationCommand(bArr, bArr2));
		logDebug(decodeString('\0', 28, 1060).intern());
		callCounter = (BuildConfig + 75) % 128;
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
		stringBuilder.append(decodeString('\0', 44, 893).intern());
		stringBuilder.append(isWriteProtected);
		logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decodeString('\u99f2', 12, 937), stringBuilder), capabilityData, stringBuilder));
		ParameterValidator.validatePDCap2DataLength(capabilityData);
		byte[] generateCapabilityDataConfig = MFPSetConfigDataHelper.generateCapabilityDataConfig(isWriteProtected, capabilityData);
		byte b = generateCapabilityDataConfig[0];
		byte[] copyOfRange;
		if ((generateCapabilityDataConfig.length > 1 ? '\'' : ')') != ')') {
			BuildConfig = (callCounter + 67) % 128;
			boolean z = BuildConfig % 2 == 0;
			if (z) {
				copyOfRange = Arrays.copyOfRange(generateCapabilityDataConfig, 1, generateCapabilityDataConfig.length);
			} else {
				copyOfRange = Arrays.copyOfRange(generateCapabilityDataConfig, 0, generateCapabilityDataConfig.length);
			}
		} else {
			copyOfRange = null;
		}
		MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(b, copyOfRange));
		logDebug(decodeString('\0', 30, 949).intern());
		callCounter = (BuildConfig + 21) % 128;
		int i = callCounter % 2;
	}



}
