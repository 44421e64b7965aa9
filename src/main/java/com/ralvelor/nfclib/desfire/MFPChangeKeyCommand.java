/*
 * Builds the ChangeKey command (INS 0xC4) with the key number in the header and key data that is
 * always sent encrypted, with a plain response expected. Once a response passes the status check,
 * the secure messaging manager is told which key number changed.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.desfire.MFPCard.APDUFormat;
import com.ralvelor.nfclib.desfire.MFPCard.CommunicationMode;

import app.desfire.ReaderContext;

import codec.DataSerializer;

class MFPChangeKeyCommand extends AbstractMIFAREPrimeCommand {

	private final byte[] newKey;
	private final int keyNumber;
	/**
	 * Used only for keys other than 0, where it is XORed with the new key.
	 */
	private final byte[] currentKey;
	private final byte newKeyVersion;

	public MFPChangeKeyCommand(int keyNumber, byte[] currentKey, byte[] newKey, byte newKeyVersion) {
		this.keyNumber = keyNumber;
		this.currentKey = currentKey;
		this.newKey = newKey;
		this.newKeyVersion = newKeyVersion;
	}

	private byte[] getKeydata() {
		byte[] keydata;
		// Key 0 sends the new key followed by its version byte, e.g. 17 bytes for a 16-byte key.
		// Other keys send the new key XORed with the current key, then the version byte, then a
		// 4-byte checksum of the new key before the XOR.
		if (keyNumber == 0) {
			byte[] iv = ((DataSerializer) ReaderContext.getProvider()).appendByte(newKey,newKeyVersion);
			keydata = iv;
		} else {
			int checkSum = ((DataSerializer) ReaderContext.getProvider()).computeChecksum(newKey);
			byte[] newKeyXOR = ((DataSerializer) ReaderContext.getProvider()).xor(newKey, currentKey);
			byte[] encUnknownData = ((DataSerializer) ReaderContext.getProvider()).appendByte(newKeyXOR, newKeyVersion);
			byte[] checksumBytes = ((DataSerializer) ReaderContext.getProvider()).intToByteArray(checkSum, 4);
            keydata = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][] { encUnknownData, checksumBytes });
		}
		return keydata;
	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(APDUFormat aPDUFormat) {
		return (MIFAREPrimeAPDU) new MIFAREPrimeAPDU((byte) 0x90,//CLA
				(byte) 0xC4,//INS
				(byte) 0x00, (byte) 0x00)//P1,P2
				.setCommandHeader(new byte[] { (byte) keyNumber })//header
				.setCommandData(getKeydata());//data
	}

	@Override
	public CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
		return CommunicationMode.Encrypted;
	}

	@Override
	public CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
		return CommunicationMode.Plain;
	}

	@Override
	public void handleResponse(ResponseAPDU response) {
		Error.checkForISO7816Error(response.getResponseCode());
		setExecutionOver(true);
		// Runs after the status check and setExecutionOver; if the check throws, the manager is
		// not told.
		MFPSecureMessagingManager.getIns().onChangeKeySuccessful(keyNumber);
	}

	@Override
	public boolean isAuthenticationRequired() {
		return true;
	}

	@Override
	public Object returnResponse() {
		return null;
	}

}
