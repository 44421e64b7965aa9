package com.ralvelor.nfclib.desfire;

/**
 * MFPSelectApplicationByDFName Command for the SelectApplicationByDFName (A4h)
 * command.
 * 
 */
class MFPSelectApplicationByDFName extends AbstractMIFAREPrimeCommand {

	/** The d f name. */
	private final byte[] dfName;

	/** The response bytes. */
	private byte[] responseBytes;

	/**
	 * Instantiates a new MFPSelectApplicationByDFName command.
	 * 
	 * @param dfName
	 *            the d f name
	 */
	public MFPSelectApplicationByDFName(byte[] dfName) {
		super();
		this.dfName = dfName;
	}

	/**
	 * Generate apdu.
	 * 
	 * @param apduType
	 *            the apdu type
	 * @return the MIFARE Prime APDU
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#generateAPDU(com.ralvelor.nfclib.desfire.MFPCard.APDUFormat)
	 */
	@Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduType) {
		MIFAREPrimeAPDU retApdu = new MIFAREPrimeAPDU(
				(byte) 0, DESFireCommandSet.CMD_ISO_SELECT_FILE,
				(byte) 4, (byte) 0);
		retApdu.setCommandData(dfName);
		return retApdu;
	}

	/**
	 * Method to get CommunicationMode
	 * 
	 * This function returns CommunicationMode for the command bytes as
	 * send to the card.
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
	 * Method to get CommunicationMode
	 * 
	 * This function returns CommunicationMode for the response bytes as
	 * received as result of the command.
	 * 
	 * @param authenticationState
	 * 
	 * @return CommunicationMode used for the APDU
	 */
	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode( boolean authenticationState) {
		return MFPCard.CommunicationMode.Plain;
	}

	/**
	 * Handle response.
	 * 
	 * @param rApdu
	 *            the r apdu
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
		return responseBytes;
	}

}
