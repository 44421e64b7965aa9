package com.ralvelor.nfclib.desfire;

import codec.CharArrayMixer;

import app.desfire.ReaderContext;

import codec.DataSerializer;

import util.BlockOps;

/**
 * PICC Level command for SELECT applications.
 */
class MFPSelectPICCCommand extends AbstractMIFAREPrimeCommand {

	/** Key values used to decode the string constants of this class. */
	private static char keyMask;
	private static long keySeed = 6589820841956431962L;
	private static int keyOffset;

	/** The PICC mf name hex. */
	private static final String PICC_MF_NAME_HEX = "";

	/**
	 * Decodes an encoded string constant with a key stream derived from the
	 * given key and state characters.
	 */
	private static String decodeString(int offset, String stateChars, String keyChars, String encoded, char mask) {
		char[] data = encoded != null ? encoded.toCharArray() : null;
		char[] keySource = keyChars != null ? keyChars.toCharArray() : null;
		char[] stateSource = stateChars != null ? stateChars.toCharArray() : null;
		char[] key = keySource.clone();
		char[] state = stateSource.clone();
		key[0] = (char) (mask ^ key[0]);
		state[2] += (char) offset;
		int length = data.length;
		char[] result = new char[length];
		for (int index = 0; index < length; index++) {
			CharArrayMixer.step(key, state, index);
			result[index] = (char) (int) (data[index] ^ key[(index + 3) % 4] ^ keySeed ^ keyOffset ^ keyMask);
		}
		return new String(result);
	}

	/**
	 * Instantiates a new MFPSelect picc command.
	 */
	public MFPSelectPICCCommand() {
		super();
	}

	@Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduType) {
		MIFAREPrimeAPDU retApdu = new MIFAREPrimeAPDU(
				(byte) 0, DESFireCommandSet.CMD_ISO_SELECT_FILE,
				(byte) 4, (byte) 0);

        BlockOps provider = ReaderContext.getProvider();
        String dfName = decodeString(0, "", "",
                "", '\u8ad5').intern();
        byte[] data = ((DataSerializer) provider).toBytes(dfName);
        retApdu.setCommandData(data);
        return retApdu;
	}

	/**
	 * Method to get CommunicationMode Returns the CommunicationMode for the
	 * command APDU which is send to the PICC for this command.
	 *
	 * @param authenticationState
	 * @return the command communication mode
	 * 
	 */
	@Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticationState) {
		return MFPCard.CommunicationMode.Plain;
	}

	/**
	 * Method to get CommunicationMode Returns the CommunicationMode for the
	 * response APDU which is received from the PICC for this command.
	 *
	 * @param authenticationState
	 * @return the response communication mode
	 * 
	 */
	@Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticationState) {
		return MFPCard.CommunicationMode.Plain;
	}

	/**
	 * Handle response.
	 * 
	 * @param rApdu
	 *            the r apdu
	 */
	@Override
    public void handleResponse(ResponseAPDU rApdu) {
		MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
		Error.checkForISO7816Error(rApdu.getResponseCode());
		setExecutionOver(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#isAuthenticationRequired
	 * ()
	 */
	@Override
    public boolean isAuthenticationRequired() {
		return false;
	}

	/**
	 * Return response.
	 * 
	 * @return the object
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#returnResponse()
	 */
	@Override
    public Object returnResponse() {
		return null;
	}

}
