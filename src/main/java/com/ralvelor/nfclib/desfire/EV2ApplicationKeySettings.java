package com.ralvelor.nfclib.desfire;

import app.desfire.KeyType;
import app.desfire.ReaderContext;

import codec.DataSerializer;

import exceptions.ParameterException;

public class EV2ApplicationKeySettings extends EV1ApplicationKeySettings {

	public int activeKeySetVersion;
	public int numberOfKeySets;
	public int maxKeySize;
	public byte rollKeysetAccessRight;
	public boolean applicationCapabilityData = false;
	public boolean applicationVCKeys = false;
	public boolean applicationKeySets = false;
	public static final byte KEYSETTING3_PRESENT = 0x10;

	public EV2ApplicationKeySettings(){}
	/**
	 * Used by application to create variable length application settings
	 * <p>
	 * @param appsettings(0x1byte)
	 * @param maxKeys(0x1byte)
	 * @param appSettings3(0x1byte)
	 * @param activeKeySetVersion(0x1byte)
	 * @param numberOfKeySets(0x1byte)
	 * @param maxKeySize(0x1byte)
	 * @param rollKeysetAccessRight(0x1byte)
	 */
	public EV2ApplicationKeySettings(byte appsettings, byte maxkeys, byte appSettings3, byte activeKeySetVersion,byte numberOfKeySets,byte maxKeySize,byte rollKeysetAccessRight) {
		super(appsettings, maxkeys);
		if((maxkeys & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT) {
			setApplicationKeySets((appSettings3 & 0x01) == 0x01);
			setApplicationVCKeys((appSettings3 & 0x02) == 0x02);
			setApplicationCapabilityData((appSettings3 & 0x04) == 0x04);
		}
		if(isApplicationKeySetsSet()) {
			setActiveKeySetVersion(activeKeySetVersion);
			setNumberOfKeySets(numberOfKeySets);
			setMaxKeySize(maxKeySize);
			setRollKeysetAccessRight(rollKeysetAccessRight);
		}
	}
	/**
	 * Used by application to create variable length application settings byte array response
	 * <p>
	 * @param EV2ApplicationSettings
	 */
	public EV2ApplicationKeySettings(byte[] EV2ApplicationSettings){
		super(EV2ApplicationSettings);
		if(((EV2ApplicationSettings[1] & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT) && EV2ApplicationSettings.length >= 3) {
			setApplicationKeySets((EV2ApplicationSettings[2] & 0x01) == 0x01);
			setApplicationVCKeys((EV2ApplicationSettings[2] & 0x02) == 0x02);
			setApplicationCapabilityData((EV2ApplicationSettings[2] & 0x04) == 0x04);
		}
		if(isApplicationKeySetsSet() && EV2ApplicationSettings.length >= 4) {
			setActiveKeySetVersion(EV2ApplicationSettings[3]);
		}
		if(isApplicationKeySetsSet() && EV2ApplicationSettings.length >= 5) {
			setNumberOfKeySets(EV2ApplicationSettings[4]);
		}
		if(isApplicationKeySetsSet() && EV2ApplicationSettings.length >= 6) {
			setMaxKeySize(EV2ApplicationSettings[5]);
		}
		if(isApplicationKeySetsSet() && EV2ApplicationSettings.length >= 7) {
			setRollKeysetAccessRight((byte)(EV2ApplicationSettings[6] & 0x07));
		}
	}
	/**
	 * Parses received raw Key Settings response into {@link EV2ApplicationKeySettings}
	 * object.
	 */
	public static EV2ApplicationKeySettings createEV2ApplicationKeySettings(byte[] rawKeySettings) {
		EV2ApplicationKeySettings keySettings = new EV2ApplicationKeySettings();

		byte encodedApplicationKeySettings = (byte) (rawKeySettings[0] & 0x0F);
		if ((encodedApplicationKeySettings & 0x08)==0x08)
			keySettings.setAppKeySettingsChangeable(true);
		else
			keySettings.setAppKeySettingsChangeable(false);

		if ((encodedApplicationKeySettings & 0x01)==0x01)
			keySettings.setAppMasterKeyChangeable(true);
		else
			keySettings.setAppMasterKeyChangeable(false);

		if ((encodedApplicationKeySettings & 0x02)==0x02)
			keySettings.setAuthenticationRequiredForFileManagement(false);
		else
			keySettings.setAuthenticationRequiredForFileManagement(true);

		if ((encodedApplicationKeySettings & 0x04)==0x04)
			keySettings.setAuthenticationRequiredForFileConfigurationData(false);
		else
			keySettings.setAuthenticationRequiredForFileConfigurationData(true);

		keySettings.appKeyChangeAccessRight = (byte) ((((rawKeySettings[0] & 0xF0) >> 4) & 0x0F) & 0xff);
		keySettings.setMaxNumberOfApplicationKeys((byte) ((rawKeySettings[1] & 0x0F) & 0xff));

		keySettings.setKeyTypeOfApplicationKeys(EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes(rawKeySettings[1]));
		keySettings.setIsoFileIdentifierPresent(false);
		//parse and initialize EV2ApplicationKeySettings
		if(rawKeySettings.length >= 3) {
			keySettings.setActiveKeySetVersion(rawKeySettings[2]);
		}
		if(rawKeySettings.length >= 4) {
			keySettings.setApplicationKeySets(true);// a fourth byte means key sets are in use
			keySettings.setNumberOfKeySets(rawKeySettings[3]);
		}
		if(rawKeySettings.length >= 5) {
			keySettings.setMaxKeySize(rawKeySettings[4]);
		}
		if(rawKeySettings.length >= 6) {
			keySettings.setRollKeysetAccessRight((byte)(rawKeySettings[5] & 0x07));
		}
		return keySettings;
	}
	public int getActiveKeySetVersion(){
		return activeKeySetVersion;
	}
	public int getApplicationKeySetVersion(){
		return activeKeySetVersion;
	}
	public int getMaxKeySize(){
		return maxKeySize;
	}
	public int getNumberOfKeySets(){
		return numberOfKeySets;
	}
	public byte getRollKeysetAccessRight(){
		return rollKeysetAccessRight;
	}
	public boolean isApplicationCapabilityDataSet() {
		return applicationCapabilityData;
	}
	public boolean isApplicationKeySetsSet(){
		return applicationKeySets;
	}
	public boolean isApplicationVCKeysSet(){
		return applicationVCKeys;
	}

	public void setActiveKeySetVersion(int activeKeySetVersion){
		this.activeKeySetVersion = activeKeySetVersion;
	}
	public void setApplicationCapabilityData(boolean applicationCapabilityData) {
		this.applicationCapabilityData = applicationCapabilityData;
	}
	public void setApplicationKeySets(boolean applicationKeySets) {
		this.applicationKeySets = applicationKeySets;
	}
	public void setApplicationVCKeys(boolean applicationVCKeys) {
		this.applicationVCKeys = applicationVCKeys;
	}
	public void setMaxKeySize(int maxKeySize){
		this.maxKeySize = maxKeySize;
	}
	public void setNumberOfKeySets(int numberOfKeySets){
		this.numberOfKeySets = numberOfKeySets;
	}
	public void setRollKeysetAccessRight(byte rollKeysetAccessRight){
		this.rollKeysetAccessRight = rollKeysetAccessRight;
	}

	@Override
	public byte[] toByteArray(){
		byte[] superBytes = super.toByteArray();
		boolean appsettings3Added  = false;
		if(applicationCapabilityData || applicationVCKeys || applicationKeySets) {
			superBytes[1] |=KEYSETTING3_PRESENT;
			appsettings3Added = true;
		}
		byte[] keySetData = new byte[]{(byte) activeKeySetVersion,(byte) numberOfKeySets,(byte) maxKeySize,(byte) rollKeysetAccessRight};
		byte appsetting3 = 0;
		appsetting3  = (applicationCapabilityData)?(byte)(appsetting3|0x04):(byte)(appsetting3|0x00);
		appsetting3  = (applicationVCKeys)?(byte)(appsetting3|0x02):(byte)(appsetting3|0x00);
		appsetting3  = (applicationKeySets)?(byte)(appsetting3|0x01):(byte)(appsetting3|0x00);
		if(appsettings3Added){
			if(applicationKeySets){
				superBytes = ((DataSerializer) ReaderContext.getProvider()).concatenate(superBytes,new byte[]{appsetting3},keySetData);
			}else{
				superBytes = ((DataSerializer) ReaderContext.getProvider()).concatenate(superBytes,new byte[]{appsetting3});
			}
		}
		return superBytes;
	}
	public byte[] toByteArrayEV2() {
		return super.toByteArray();
	}

	public static class Builder extends EV1ApplicationKeySettings.Builder {
		private static char[] decodeTable = {};
		private static char decodeWidth = '\u0006';
		private int activeKeySetVersion = 0;
		private int numberOfKeySets = 2;
		private int maxKeySize = 24;
		private byte rollKeysetAccessRight = 0;
		private boolean applicationCapabilityData = false;
		private boolean applicationVCKeys = false;
		private boolean applicationKeySets = false;

		// Decodes an encoded message by character pairs through the lookup table
		private static String decodeString(int length, byte key, String encoded) {
			char[] input = encoded != null ? encoded.toCharArray() : null;
			char[] table = decodeTable;
			char width = decodeWidth;
			char[] output = new char[length];
			if (length % 2 != 0) {
				length--;
				output[length] = (char) (input[length] - key);
			}
			if (length > 1) {
				for (int index = 0; index < length; index += 2) {
					char first = input[index];
					char second = input[index + 1];
					if (first == second) {
						output[index] = (char) (first - key);
						output[index + 1] = (char) (second - key);
					} else {
						int firstRow = first / width;
						int firstColumn = first % width;
						int secondRow = second / width;
						int secondColumn = second % width;
						if (firstColumn != secondColumn) {
							if (firstRow != secondRow) {
								output[index] = table[firstRow * width + secondColumn];
								output[index + 1] = table[secondRow * width + firstColumn];
							} else {
								output[index] = table[firstRow * width + DataSerializer.shiftIndex(firstColumn, width)];
								output[index + 1] = table[secondRow * width + DataSerializer.shiftIndex(secondColumn, width)];
							}
						} else {
							output[index] = table[DataSerializer.shiftIndex(firstRow, width) * width + firstColumn];
							output[index + 1] = table[DataSerializer.shiftIndex(secondRow, width) * width + secondColumn];
						}
					}
				}
			}
			return new String(output);
		}

		/**
		 * applies the build settings to {@link EV2ApplicationKeySettings} object
		 */
		@Override
		public EV2ApplicationKeySettings build() {
			EV2ApplicationKeySettings keySettings = new EV2ApplicationKeySettings();
			keySettings.setApplicationVCKeys(applicationVCKeys);
			keySettings.setApplicationKeySets(applicationKeySets);
			keySettings.setApplicationCapabilityData(applicationCapabilityData);
			keySettings.setActiveKeySetVersion(activeKeySetVersion);
			keySettings.setNumberOfKeySets(numberOfKeySets);
			keySettings.setMaxKeySize(maxKeySize);
			keySettings.setRollKeysetAccessRight(rollKeysetAccessRight);

			keySettings.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
			keySettings.setAuthenticationRequiredForFileConfigurationData(authenticationRequiredForDirectoryConfigurationData);
			keySettings.setAppKeySettingsChangeable(appKeySettingsChangeable);
			keySettings.setAppMasterKeyChangeable(appMasterKeyChangeable);
			keySettings.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
			keySettings.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
			keySettings.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
			keySettings.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);

			return keySettings;
		}

		/**
		 * Sets the active key set version to be specified in the application settings
		 */
		public Builder setActiveKeySetVersion(int activeKeySetVersion) {
			this.activeKeySetVersion = activeKeySetVersion;
			return this;
		}

		@Override
		public Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
			super.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
			return this;
		}

		@Override
		public Builder setAppKeySettingsChangeable(boolean changeable) {
			super.setAppKeySettingsChangeable(changeable);
			return this;
		}

		@Override
		public Builder setAppMasterKeyChangeable(boolean changeable) {
			super.setAppMasterKeyChangeable(changeable);
			return this;
		}

		/**
		 * Sets the ApplicationCapabilityData to be specified in the application settings
		 */
		public Builder setApplicationCapabilityData(boolean applicationCapabilityData) {
			this.applicationCapabilityData = applicationCapabilityData;
			return this;
		}


		/**
		 * Sets the key set version of the application to be specified in the application settings
		 */
		public Builder setApplicationKeySetVersion(int applicationKeySetVersion) {
			this.activeKeySetVersion = applicationKeySetVersion;
			return this;
		}

		/**
		 * Sets the ApplicationKeySets to be specified in the application settings
		 */
		public Builder setApplicationKeySets(boolean applicationKeySets) {
			this.applicationKeySets = applicationKeySets;
			return this;
		}

		/**
		 * Sets the ApplicationVCKeys to be specified in the application settings
		 */
		public Builder setApplicationVCKeys(boolean applicationVCKeys) {
			this.applicationVCKeys = applicationVCKeys;
			return this;
		}

		@Override
		public Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean requireAuthentication) {
			super.setAuthenticationRequiredForDirectoryConfigurationData(requireAuthentication);
			return this;
		}

		@Override
		public Builder setAuthenticationRequiredForFileManagement(boolean requireAuthentication) {
			super.setAuthenticationRequiredForFileManagement(requireAuthentication);
			return this;
		}

		@Override
		public Builder setIsoFileIdentifierPresent(boolean isPresent) {
			super.setIsoFileIdentifierPresent(isPresent);
			return this;
		}

		@Override
		public Builder setKeyTypeOfApplicationKeys(KeyType keyType) {
			super.setKeyTypeOfApplicationKeys(keyType);
			return this;
		}

		/**
		 * Sets the maximum key size to be specified in the application settings
		 */
		public Builder setMaxKeySize(int maxKeySize) {
			if(maxKeySize > 25){
				throw new ParameterException(decodeString(35, (byte) 90, "").intern());
			}
			this.maxKeySize = maxKeySize;
			return this;
		}

		@Override
		public Builder setMaxNumberOfApplicationKeys(int number) {
			super.setMaxNumberOfApplicationKeys(number);
			return this;
		}

		/**
		 * Sets the number of key sets to be specified in the application settings
		 */
		public Builder setNumberOfKeySets(int numberOfKeySets) {
			if(numberOfKeySets >= 2 && numberOfKeySets <= 16 ) {
				this.numberOfKeySets = numberOfKeySets;
			}else{
				throw new ParameterException(decodeString(42, (byte) 29, "").intern());
			}
			return this;
		}

		/**
		 * Sets the roll key set access right to be specified in the application settings
		 */
		public Builder setRollKeysetAccessRight(byte rollKeysetAccessRight) {
			this.rollKeysetAccessRight = rollKeysetAccessRight;
			return this;
		}

	}

}
