package com.ralvelor.nfclib.desfire;

import codec.CharArrayMixer;

import app.desfire.KeyType;

import exceptions.ParameterException;

/**
 * Represents the Application Settings of an EV1 card.
 *
 */
public class EV1ApplicationKeySettings extends EV1KeySettings {

	public static final byte APP_MASTERKEY_CHANGEABLE = (byte) 0x01;
	public static final byte AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT = (byte) 0x02;
	public static final byte AUTH_NOT_REQUIRED_FILE_CONFIG_DATA = (byte) 0x04;
	public static final byte APP_KEYSETTINGS_CHANGEABLE = (byte) 0x08;
	/** Bit 0x20 of the second key settings byte indicates that ISO file identifiers are present. */
	private static final byte ISO_FILE_IDENTIFIER_PRESENT = (byte) 0x20;

	/** true indicates that the application master key is changeable and false indicates it is frozen */
	private boolean appMasterKeyChangeable;

	/** true indicates that you need to be authenticated with the application master key
	 * (unless the master key is frozen) to perform the operations on the files contained in the application and to change the directory configuration data.
	 * false indicates all operations on all files can be performed without authentication and all file access rights are defined by the associated indexes to specified keys in the file headers,
	 * except for changing the application settings.
	 */
	private boolean authenticationRequiredForFileManagement;

	/**
	 * true indicates that authentication is needed to change the file configuration data, false indicates
	 * no authentication required.
	 */
	private boolean authenticationRequiredForFileConfigurationData;

	/**
	 * true indicates that the keys0 in the Application Key Settings can be changed as long as the master key is not frozen and false
	 * indicates they are frozen, and if a part of them describe a key index, as above the keys themselves can be changed
	 * as long as the defined key, as above the application master key, is not frozen.
	 */
	private boolean appKeySettingsChangeable;

	public byte appKeyChangeAccessRight;

	/**
	 * maximum number of keys stored in the application (including the master key). This can only be changed when the card is reformatted.
	 */
	private int maxNumberOfApplicationKeys;

	/**
	 * false indicates that the ISO FileIDs are not present (no file will be addressable by an ISO FileID except the DF itself, which is addressed with the AID),
	 * and true indicates the ISO FileIDs are present.
	 *
	 * See the ISO7816-4 standard for more information about ISO File IDs
	 */
	private boolean isoFileIdentifierPresent;

	/** This key is used to define the type of all keys (including the master key) of the application and to enable AES key versioning (in combination with card transaction MAC) */
	private KeyType keyTypeOfApplicationKeys = KeyType.UNKNOWN;

	/**
	 * Default constructor instantiating an object with all flags set to false, access rights and
	 * maximum number of keys set to zero and the key type set to {@link KeyType#UNKNOWN}.
	 *
	 * <p>Refer to {@link EV1ApplicationKeySettings.Builder} for details on how to build the
	 * EV1ApplicationKeySettings with different configuration. </p>
	 */
	public EV1ApplicationKeySettings() {

	}

	/**
	 * This constructor takes in keysettings byte array and extracts properties out of it.
	 * @param keySettings array of 2 bytes which represent the application key settings.
	 * @throws ParameterException if keySettings is null or length less than 2.
	 */
	public EV1ApplicationKeySettings(byte[] keySettings) {
		if (keySettings == null || keySettings.length < 2) {
			throw new ParameterException(decodeString('\0', 28, 16).intern());
		}

		setAppMasterKeyChangeable((keySettings[0] & APP_MASTERKEY_CHANGEABLE) == 0x01 ? true : false);
		setAuthenticationRequiredForFileManagement((keySettings[0] & AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT) == 0x02 ? false : true);
		setAuthenticationRequiredForFileConfigurationData((keySettings[0] & AUTH_NOT_REQUIRED_FILE_CONFIG_DATA) == 0x04 ? false : true);
		setAppKeySettingsChangeable((keySettings[0] & APP_KEYSETTINGS_CHANGEABLE) == 0x08 ? true : false);
		appKeyChangeAccessRight = (byte)((byte)(keySettings[0] & 0xF0) >> 4 & 0xF);
		setMaxNumberOfApplicationKeys((byte)(keySettings[1] & 0x0F));
		setKeyTypeOfApplicationKeys(getKeyTypeBaseOnKeySettingBytes(keySettings[1]));
		setIsoFileIdentifierPresent((keySettings[1] & ISO_FILE_IDENTIFIER_PRESENT) == ISO_FILE_IDENTIFIER_PRESENT? true: false);
	}

	/**
	 * This constructor takes in primitive data type byte and extracts properties out of it.
	 * @param keySettings1 byte which represent the application key settings.
	 * @param keySettings2 byte which represent the application key settings.
	 */
	public EV1ApplicationKeySettings(byte keySettings1, byte keySettings2)
	{
		setAppMasterKeyChangeable((keySettings1 & APP_MASTERKEY_CHANGEABLE) == 0x01 ? true : false);
		setAuthenticationRequiredForFileManagement((keySettings1 & AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT) == 0x02 ? false : true);
		setAuthenticationRequiredForFileConfigurationData((keySettings1 & AUTH_NOT_REQUIRED_FILE_CONFIG_DATA) == 0x04 ? false : true);
		setAppKeySettingsChangeable((keySettings1 & APP_KEYSETTINGS_CHANGEABLE) == 0x08 ? true : false);
		appKeyChangeAccessRight = (byte)((byte)(keySettings1 & 0xF0) >> 4 & 0xF);
		setMaxNumberOfApplicationKeys((byte)(keySettings2 & 0x0F));
		setKeyTypeOfApplicationKeys(getKeyTypeBaseOnKeySettingBytes(keySettings2));
		setIsoFileIdentifierPresent((keySettings2 & ISO_FILE_IDENTIFIER_PRESENT) == ISO_FILE_IDENTIFIER_PRESENT? true: false);
	}

	/**
	 * This method creates EV1ApplicationKeySettings object with the settings stored in byte.
	 * @param b application key settings
	 * @return EV1ApplicationKeySettings object .
	 */
	public static EV1ApplicationKeySettings createEV1ApplicationKeySettings(byte[] b) {

		EV1ApplicationKeySettings appSettings = new EV1ApplicationKeySettings();

		byte setting = (byte)(b[0] & 0x0F);

		if ((setting & APP_KEYSETTINGS_CHANGEABLE) == APP_KEYSETTINGS_CHANGEABLE) {
			appSettings.setAppKeySettingsChangeable(true);
		} else {
			appSettings.setAppKeySettingsChangeable(false);
		}

		if ((setting & APP_MASTERKEY_CHANGEABLE) == APP_MASTERKEY_CHANGEABLE) {
			appSettings.setAppMasterKeyChangeable(true);
		} else {
			appSettings.setAppMasterKeyChangeable(false);
		}

		if ((setting & AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT) == AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT) {
			appSettings.setAuthenticationRequiredForFileManagement(false);
		} else {
			appSettings.setAuthenticationRequiredForFileManagement(true);
		}

		boolean flag = false;
		if ((setting & AUTH_NOT_REQUIRED_FILE_CONFIG_DATA) == AUTH_NOT_REQUIRED_FILE_CONFIG_DATA) {
			flag = false;
		} else {
			flag = true;
		}

		if (flag) {
			appSettings.setAuthenticationRequiredForFileConfigurationData(true);
		} else {
			appSettings.setAuthenticationRequiredForFileConfigurationData(false);
		}


		appSettings.appKeyChangeAccessRight = (byte)((b[0] & 0xF0) >> 4 & 0xF);
		appSettings.setMaxNumberOfApplicationKeys((byte)(b[1] & 0x0F));
		appSettings.setKeyTypeOfApplicationKeys(getKeyTypeBaseOnKeySettingBytes(b[1]));
		appSettings.setIsoFileIdentifierPresent((b[1] & ISO_FILE_IDENTIFIER_PRESENT) == ISO_FILE_IDENTIFIER_PRESENT);

		return appSettings;
	}

	public static KeyType getKeyTypeBaseOnKeySettingBytes(final byte keySetting) {
		final byte tmp = (byte) (keySetting & 0xC0);

		KeyType keyType = null;
		switch (tmp) {
		case 0:
			keyType = KeyType.TWO_KEY_THREEDES;
			break;
		case (byte) (0x40):
			keyType = KeyType.THREE_KEY_THREEDES;
			break;
		case (byte) (0xFFFFFF80):
			keyType = KeyType.AES;
			break;
		default:
			throw new ParameterException(decodeString('\u8428', 16, 0).intern());
		}

		return keyType;
	}

	/**
	 * Returns the access rights for changing the application master key. Can only be AllKeys, NoKey, or a key index in range 0–13.
	 * This option can only be changed by reformatting the card.
	 * @return Access rights for changing the <b>application master key</b>
	 */
	public byte getAppKeyChangeAccessRight() {
		return this.appKeyChangeAccessRight;
	}

	/**
	 * Returns the <b>type of application keys</b> set for the application.
	 * @return type of application keys
	 */
	public KeyType getKeyTypeOfApplicationKeys() {
		return keyTypeOfApplicationKeys;
	}

	/**
	 * Returns the <b>maximum number of keys</b> supported by the application.
	 * This can only be changed by reformatting the card.
	 * @return Maximum number of keys.
	 */
	public int getMaxNumberOfApplicationKeys() {
		return maxNumberOfApplicationKeys;
	}

	/**
	 * Gets the flag indicating if all Application Key Setting bits can be changed.
	 * @return {@code true} if they can be changed, {@code false} otherwise.
	 */
	public boolean isAppKeySettingsChangeable() {
		return this.appKeySettingsChangeable;
	}

	/**
	 * Returns the flag indicating if <b>application master key</b> is changeable.
	 * @return {@code true} if application master key is changeable, {@code false} otherwise.
	 */
	public boolean isAppMasterKeyChangeable() {
		return this.appMasterKeyChangeable;
	}

	/**
	 * Determines whether authentication is required for creation/deletion of any application
	 * file or when file configuration data needs to be changed.
	 * @return {@code true} if application authentication required, {@code false} if application
	 * authentication not required.
	 */
	public boolean isAuthenticationRequiredForFileConfigurationData() {
		return this.authenticationRequiredForFileConfigurationData;
	}

	/**
	 * Gets whether application authentication is required for performing the operations on the files
	 * contained in the application and to change the directory configuration data.
	 * If true it indicates that you need to be authenticated with the application master key.
	 * The opposite indicates all operations on all files can be performed without authentication and
	 * all file access rights are defined by the associated indexes to specified keys in the file headers,
	 * except for changing the application settings.
	 * @return {@code true} if application authentication required, {@code false} if application
	 * authentication not required
	 */
	public boolean isAuthenticationRequiredForFileManagement() {
		return this.authenticationRequiredForFileManagement;
	}

	/**
	 * Flag indicating whether ISO file identifiers are present in an application or not.
	 * false indicates that the ISO FileIDs are not present (no file will be addressable by an ISO FileID except the DF itself,
	 * which is addressed with the AID), and true indicates the ISO FileIDs are present.
	 * See the ISO7816-4 standard for more information about ISO File IDs
	 * @return {@code true} if ISO identifiers present, {@code false} otherwise.
	 */
	public boolean isIsoFileIdentifierPresent() {
		return this.isoFileIdentifierPresent;
	}

	/**
	 * Set the access rights for changing the application master key. Can only be AllKeys, NoKey, or a key index in range 0–13.
	 * This option can only be changed by reformatting the card.
	 * @param appKeyChangeAccessRight Access rights for the app master key which can take values AllKeys, NoKey
	 * or key index from range 0 to 13.
	 */
	public void setAppKeyChangeAccessRight(final byte appKeyChangeAccessRight) {
		this.appKeyChangeAccessRight = appKeyChangeAccessRight;
	}

	/**
	 * Sets the flag indicating if all Application Key Settings bits can be changed.
	 * @param appKeySettingsChangeable flag indicating if the application key settings can be changed.
	 */
	public void setAppKeySettingsChangeable(final boolean appKeySettingsChangeable) {
		this.appKeySettingsChangeable = appKeySettingsChangeable;
	}

	/**
	 * Sets the flag indicating if the application master key is changeable.
	 * @param appMasterKeyChangeable flag indicating if the application master key is changeable,
	 * @see EV1ApplicationKeySettings
	 */
	public void setAppMasterKeyChangeable(final boolean appMasterKeyChangeable) {
		this.appMasterKeyChangeable = appMasterKeyChangeable;
	}

	/**
	 * Sets the authentication flag for file management operations.
	 * The flag indicates whether authentication is required for creation/deletion of any application
	 * file or when file configuration data needs to be changed.
	 * @see EV1ApplicationKeySettings
	 * @see #setAuthenticationRequiredForFileManagement(boolean)
	 * @param authentication flag indicating if the application level authentication must be performed before file management (create/delete) operation,
	 */
	public void setAuthenticationRequiredForFileConfigurationData(
			final boolean authentication) {
		this.authenticationRequiredForFileConfigurationData = authentication;
	}

	/**
	 * Sets the flag, indicating authentication is required for performing the operations on the files
	 * contained in the application and to change the directory configuration data.
	 * If set true it indicates that you need to be authenticated with the application master key.
	 * The opposite indicates all operations on all files can be performed without authentication and
	 * all file access rights are defined by the associated indexes to specified keys in the file headers,
	 * except for changing the application settings.
	 * @param authentication a flag indicating if the application master key authentication
	 * before file access is required.
	 */
	public void setAuthenticationRequiredForFileManagement(
			final boolean authentication) {
		this.authenticationRequiredForFileManagement = authentication;
	}

	/**
	 * Sets the flag indicating if ISO File IDs are present on the card.
	 * false indicates that the ISO FileIDs are not present (no file will be addressable by an ISO FileID except the DF itself, which is addressed with the AID),
	 * and true indicates the ISO FileIDs are present.
	 * See the ISO7816-4 standard for more information about ISO File IDs
	 * @param isoFileIdentifierPresent flag to indicate if ISO file identifiers are present on the card
	 */
	public void setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
		this.isoFileIdentifierPresent = isoFileIdentifierPresent;
	}

	/**
	 * Set the <b>type of application keys</b> to be used for the application.
	 * This key is used to define the type of all keys (including the master key) of the application and
	 * to enable AES key versioning (in combination with card transaction MAC)
	 * @param keyTypeOfApplicationKeys Type of application key to set, for possible values see {@link KeyType}
	 */
	public void setKeyTypeOfApplicationKeys(KeyType keyTypeOfApplicationKeys) {
		this.keyTypeOfApplicationKeys = keyTypeOfApplicationKeys;
	}

	/**
	 * Set the <b>maximum number of keys</b> supported by the application.
	 * This can only be changed by reformatting the card.
	 * @param maxNumberOfApplicationKeys Maximum number of keys, valid values are from 0 to 14 (inclusive).
	 */
	public void setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
		this.maxNumberOfApplicationKeys = maxNumberOfApplicationKeys;
	}


	/**
	 * Encodes the settings as the two key settings bytes.
	 */
	@Override
	public byte[] toByteArray() {
		byte retVal = (byte) (isAppKeySettingsChangeable() ? APP_KEYSETTINGS_CHANGEABLE
				: 0);
		if (isAppMasterKeyChangeable())
			retVal |= APP_MASTERKEY_CHANGEABLE;
		if (!isAuthenticationRequiredForFileManagement())
			retVal |= AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT;
		if (!isAuthenticationRequiredForFileConfigurationData())
			retVal |= AUTH_NOT_REQUIRED_FILE_CONFIG_DATA;

		byte retVal1 = 0;
		switch(getKeyTypeOfApplicationKeys()) {
		case TWO_KEY_THREEDES:
			retVal1 = 0;
			break;
		case THREE_KEY_THREEDES:
			retVal1 = 0x40;
			break;
		case AES:
			retVal1 = (byte)(0x80 & 0xFF);
			break;
		}

		if(isIsoFileIdentifierPresent()) {
			retVal1 |= ISO_FILE_IDENTIFIER_PRESENT;
		}

		retVal1 |= getMaxNumberOfApplicationKeys();
		return new byte[] { (byte) (retVal | (getAppKeyChangeAccessRight() << 4)), retVal1 };
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return decodeString('\0', 49, 44).intern() + appMasterKeyChangeable + decodeString('\u3ac3', 49, 93).intern() + authenticationRequiredForFileConfigurationData
				+ decodeString('\0', 42, 142).intern() + authenticationRequiredForFileManagement + decodeString('\0', 27, 184).intern()
				+ appKeySettingsChangeable
				+ decodeString('\0', 26, 211).intern() + appKeyChangeAccessRight + decodeString('\0', 29, 237).intern()
				+ maxNumberOfApplicationKeys + decodeString('\0', 27, 266).intern()
				+ isoFileIdentifierPresent + decodeString('\0', 27, 293).intern()
				+ keyTypeOfApplicationKeys + '}';
	}

	/**
	 * {@code EV1ApplicationKeySettings} builder class to perform step-by-step creation of
	 * EV1ApplicationKeySettings object.
	 * @see EV1ApplicationKeySettings
	 */
	public static class Builder {
		/**
		 * Default value of {@link #appMasterKeyChangeable} is {@code true}.
		 */
		public boolean appMasterKeyChangeable = true;
		/**
		 * Default value of {@link #authenticationRequiredForDirectoryConfigurationData} is {@code false}.
		 */
		public boolean authenticationRequiredForDirectoryConfigurationData = false;
		/**
		 * Default value of {@link #authenticationRequiredForFileManagement} is {@code false}.
		 */
		public boolean authenticationRequiredForFileManagement = false;
		/**
		 * Default value of {@link #appKeySettingsChangeable} is {@code true}.
		 */
		public boolean appKeySettingsChangeable = true;
		/**
		 * Default value of {@link #appKeyChangeAccessRight} is zero(0).
		 */
		public byte appKeyChangeAccessRight = 0x00;
		/**
		 * Default value of {@link #maxNumberOfApplicationKeys} is one(1).
		 */
		public int maxNumberOfApplicationKeys = 1;
		/**
		 * Default value of {@link #isoFileIdentifierPresent} is {@code false}.
		 */
		public boolean isoFileIdentifierPresent = false;
		/**
		 * Default value of {@link #keyTypeOfApplicationKeys} is {@link KeyType#TWO_KEY_THREEDES}.
		 */
		public KeyType keyTypeOfApplicationKeys = KeyType.TWO_KEY_THREEDES;

		/**
		 * Creates and returns an EV1ApplicationKeySettings object from the settings provided in
		 * EV1ApplicationKeySettings.Builder object.
		 * @return EV1ApplicationKeySettings object
		 */
		public EV1ApplicationKeySettings build() {
			EV1ApplicationKeySettings appKeySettings = new EV1ApplicationKeySettings();
			appKeySettings.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
			appKeySettings.setAuthenticationRequiredForFileConfigurationData(authenticationRequiredForDirectoryConfigurationData);
			appKeySettings.setAppKeySettingsChangeable(appKeySettingsChangeable);
			appKeySettings.setAppMasterKeyChangeable(appMasterKeyChangeable);
			appKeySettings.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
			appKeySettings.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
			appKeySettings.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
			appKeySettings.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
			return appKeySettings;
		}

		/**
		 * Sets the access rights for changing the application master key. Can only be AllKeys, NoKey, or a key index in range 0–13.
		 * If not set then the default value is set to zero (0).
		 * @param appKeyChangeAccessRight Access rights for the app master key which can take values AllKeys, NoKey
		 * or key index from range 0 to 13.
		 * @return Builder object, by setting provided values.
		 */
		public Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
			this.appKeyChangeAccessRight = appKeyChangeAccessRight;
			return this;
		}

		/**
		 * Sets the flag indicating if all Application Key Setting bits can be changed.
		 * If not set then the default value is set to {@code true}.
		 * @param appKeySettingsChangeable flag indicating if the application key settings can be changed.
		 * @return Builder object, by setting provided values.
		 */
		public Builder setAppKeySettingsChangeable(
				boolean appKeySettingsChangeable) {
			this.appKeySettingsChangeable = appKeySettingsChangeable;
			return this;
		}

		/**
		 * Sets the flag indicating if the application master key is changeable.
		 * If not set then the default value is set to {@code true}.
		 * @param appMasterKeyChangeable flag indicating if the application master key is changeable,
		 * @return Builder object, by setting provided values.
		 * @see EV1ApplicationKeySettings
		 */
		public Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
			this.appMasterKeyChangeable = appMasterKeyChangeable;
			return this;
		}

		/**
		 * Sets the authentication flag indicating if the application master key authentication
		 * before file configuration operation is required.
		 * If not set then default value is set to {@code false} meaning authentication is
		 * not required for file configuration change.
		 * @param authenticationRequiredForDirectoryConfigurationData a flag indicating if the application master key authentication
		 * before file configuration operation is required.
		 * @return Builder object, by setting provided values.
		 */
		public Builder setAuthenticationRequiredForDirectoryConfigurationData(
				boolean authenticationRequiredForDirectoryConfigurationData) {
			this.authenticationRequiredForDirectoryConfigurationData = authenticationRequiredForDirectoryConfigurationData;
			return this;
		}

		/**
		 * Sets the authentication flag indicating if the application master key authentication
		 * before file access is required.
		 * If not set then default value is set to {@code false} meaning authentication is
		 * not required for file management.
		 * @param authenticationRequiredForFileManagement a flag indicating if the application master key authentication
		 * before file access is required.
		 * @return Builder object, by setting provided values.
		 */
		public Builder setAuthenticationRequiredForFileManagement(
				boolean authenticationRequiredForFileManagement) {
			this.authenticationRequiredForFileManagement = authenticationRequiredForFileManagement;
			return this;
		}

		/**
		 * Set the flag indicating if ISO file identifiers are present on the card
		 * If not set then by default it is set to {@code false}.
		 * @param isoFileIdentifierPresent flag to indicate if ISO file identifiers are present on the card
		 * @return Builder object, by setting provided values.
		 */
		public Builder setIsoFileIdentifierPresent(
				boolean isoFileIdentifierPresent) {
			this.isoFileIdentifierPresent = isoFileIdentifierPresent;
			return this;
		}

		/**
		 * Set the type of application keys to be used for the application.
		 * @param keyTypeOfApplicationKeys Type of application key to set, for possible values see {@link KeyType}
		 * @return Builder object, by setting provided values.
		 */
		public Builder setKeyTypeOfApplicationKeys(
				KeyType keyTypeOfApplicationKeys) {
			this.keyTypeOfApplicationKeys = keyTypeOfApplicationKeys;
			return this;
		}

		/**
		 * Set the maximum number of keys supported by the application.
		 * If value is not set then the default value is 1.
		 * This can only be changed by reformatting the card.
		 * @param maxNumberOfApplicationKeys Maximum number of keys, valid values are from 0 to 14 (inclusive).
		 * @return Builder object, by setting provided values.
		 * @throws ParameterException if the input parameter is less than 0 or greater than 14.
		 */
		public Builder setMaxNumberOfApplicationKeys(
				int maxNumberOfApplicationKeys) {
			if(maxNumberOfApplicationKeys > 14 || maxNumberOfApplicationKeys < 0)
				throw new ParameterException(decryptLiteralParts('\0', "", "", "", 1448895278).intern());

			this.maxNumberOfApplicationKeys = maxNumberOfApplicationKeys;
			return this;
		}

		/** Decodes an obfuscated string literal. */
		private static String decryptLiteralParts(char r, String literalStart, String input, String separator, int mixerId) {
			char[] inp = (input != null) ? input.toCharArray() : null;
			char[] sep = (separator != null) ? separator.toCharArray() : null;
			char[] prefix = (literalStart != null) ? literalStart.toCharArray() : null;

			char[] mixer = prefix.clone();
			char[] mixer1 = sep.clone();

			mixer[0] ^= r;
			mixer1[2] += mixerId;

			int len = inp.length;
			char[] decrypted = new char[len];

			for (int i = 0; i < len; i++) {
				CharArrayMixer.mix(mixer, mixer1, i);

				decrypted[i] = (char) (inp[i] ^ mixer[(i + 3) % 4] ^ mixKey ^ mixKeyOffset ^ mixKeySize);
			}

			return new String(decrypted);
		}

		private static char mixKeyOffset = '\0';
		private static int mixKeySize = 0;
		private static long mixKey = 4276827485957467128L;

	}

	/** Decodes an obfuscated string literal from the shared character table. */
	private static String decodeString(char seed, int length, int offset) {
		char[] decoded = new char[length];
		for (int i = 0; i < length; i++) {
			decoded[i] = (char) (encodedChars[offset + i] ^ i * keyMask ^ seed);
		}
		return new String(decoded);
	}

	private static char[] encodedChars = {};
	private static long keyMask = -3500064910039453516L;
}
