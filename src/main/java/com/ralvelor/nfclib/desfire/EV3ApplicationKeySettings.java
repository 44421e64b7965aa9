/*
 * Extends the EV2 application key settings with one flag. The flag is read from the third settings
 * byte when the second byte marks that byte present, and it is written back into that byte when
 * serializing.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.ReaderContext;
import codec.DataSerializer;

/**
 * DESFire EV3 application key settings: the EV2 settings, and in the third settings byte (bit 4) whether the
 * application master key may delete the application.
 */
public class EV3ApplicationKeySettings extends EV2ApplicationKeySettings {

	/**
	 * Stays false unless a parsed third byte has bit 4 set or the setter turns it on.
	 */
	public boolean appDeletionWithAppMasterKey = false;

	public EV3ApplicationKeySettings() {
	}

	public EV3ApplicationKeySettings(byte[] keySettingsData) {
		super(keySettingsData);
		// The third byte is read only when the KEYSETTING3_PRESENT bit of the second byte says it
		// exists and the array holds it.
		if ((keySettingsData[1] & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT && keySettingsData.length >= 3) {
			appDeletionWithAppMasterKey = (keySettingsData[2] & 0x10) == 0x10;
		}
	}

	public EV3ApplicationKeySettings(byte appSettings, byte maxKeys, byte appSettings3, byte activeKeySetVersion,
									 byte numberOfKeySets, byte maxKeySize, byte rollKeysetAccessRight) {
		super(appSettings, maxKeys, appSettings3, activeKeySetVersion, numberOfKeySets, maxKeySize, rollKeysetAccessRight);
		// The same rule as the parsing constructor: appSettings3 counts only when maxKeys carries
		// the present bit.
		if ((maxKeys & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT) {
			appDeletionWithAppMasterKey = (appSettings3 & 0x10) == 0x10;
		}
	}

	public void setAppDeletionWithAppMasterKey(boolean appDeletionWithAppMasterKey) {
		this.appDeletionWithAppMasterKey = appDeletionWithAppMasterKey;
	}

	@Override
	public byte[] toByteArray() {
		byte[] settings = super.toByteArray();
		// With the flag off the EV2 encoding is returned as it is.
		if (!appDeletionWithAppMasterKey) {
			return settings;
		}
		// A third byte already exists, so bit 4 is set in it in place.
		if ((settings[1] & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT) {
			settings[2] |= 0x10;
			return settings;
		}
		// No third byte yet: the present bit is set in the second byte and a third byte 0x10 is
		// appended, so [0x0F, 0x05] becomes [0x0F, 0x05 with the present bit, 0x10].
		settings[1] |= KEYSETTING3_PRESENT;
		return ((DataSerializer) ReaderContext.getProvider()).concat(settings, new byte[]{0x10});
	}
}
