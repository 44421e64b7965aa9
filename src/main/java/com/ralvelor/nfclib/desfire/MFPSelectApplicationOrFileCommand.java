package com.ralvelor.nfclib.desfire;

import app.desfire.ReaderContext;

import codec.DataSerializer;

/**
 * The Class MFPSelectApplicationOrFileCommand.
 */
class MFPSelectApplicationOrFileCommand extends AbstractMIFAREPrimeCommand {

	/**
	 * This field holds the ISO ID of the file that needs to be selected.
	 */
	private byte[] fileISOIdentifier;

	/** The response bytes. */
	private byte[] responseBytes;

	/**
	 * Instantiates a new MFPSelect application or file command.
	 * 
	 * @param fileISOIdentifier
	 *            the ISO identifier of the file
	 */
	public MFPSelectApplicationOrFileCommand(byte[] fileISOIdentifier) {
		super();
		this.fileISOIdentifier = fileISOIdentifier;
	}

	/**
	 * Generate apdu.
	 * 
	 * @param apduType
	 *            apduType
	 * @return the MIFARE Prime APDU
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#generateAPDU(com.ralvelor.nfclib.desfire.MFPCard.APDUFormat)
	 */
	@Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduType) {
		fileISOIdentifier = ((DataSerializer) ReaderContext.getProvider()).encodeIdentifier( fileISOIdentifier);
		MIFAREPrimeAPDU retApdu = new MIFAREPrimeAPDU(
				(byte) 0, DESFireCommandSet.CMD_ISO_SELECT_FILE,
				(byte) 0, (byte) 0);
		retApdu.setCommandData(fileISOIdentifier);
		return retApdu;
	}

	/**
	 * Method to get CommunicationMode This function returns CommunicationMode
	 * for the command bytes as send to the card.
	 *
	 * @param authenticationState
	 *
	 * @return CommunicationMode used for the APDU
	 */
	@Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticationState) {
		return MFPCard.CommunicationMode.Plain;
	}

	/**
	 * Method to get CommunicationMode This function returns CommunicationMode
	 * for the response bytes as received as result of the command.
	 *
	 * @param authenticationState
	 *
	 * @return CommunicationMode used for the APDU
	 */
	@Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticationState) {
		return MFPCard.CommunicationMode.Plain;
	}

	/**
	 * Handle response.
	 * 
	 * @param rApdu
	 *            rApdu
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#
	 *      handleResponse(com.ralvelor.nfclib.desfire.ResponseAPDU)
	 */
	@Override
    public void handleResponse(ResponseAPDU rApdu) {
		MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
		Error.checkForISO7816Error(rApdu.getResponseCode());
		this.responseBytes = rApdu.getResponseData();
		setExecutionOver(true);
	}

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
		return responseBytes;
	}

}
