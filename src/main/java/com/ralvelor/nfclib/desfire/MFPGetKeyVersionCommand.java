/*
 * Queries the version of one key. The constructor validates the key number, generateAPDU sends it
 * as the single header byte after instruction 0x64, and handleResponse keeps the first response
 * byte for returnResponse. Modes follow the session: MAC when authenticated, Plain otherwise.
 */
package com.ralvelor.nfclib.desfire;

/**
 * This command allows to query the version information of a key
 *
 */
class MFPGetKeyVersionCommand
	extends AbstractMIFAREPrimeCommand
{

	/**
	 * This field holds the key number for which key version info needs to be obtained.
	 */
	private final byte keyNumber;

	
	/**
	 * Version byte from the last response; it is 0 until handleResponse runs.
	 */
	private byte getKeyVersionResponseData;

	public MFPGetKeyVersionCommand(byte keyNumber)
	{
		// Validation runs before the field is assigned, so the key number is checked once at
		// construction rather than at send time.
		ParameterValidator.validateGetKeyVersionKeyNumber(keyNumber);
		this.keyNumber = keyNumber;
	}


	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
	{
		MIFAREPrimeAPDU r_Apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x64, (byte) 0x00, (byte) 0x00);
		byte[] commandHeader = new byte[1];
		commandHeader[0] = keyNumber;			
		r_Apdu.setCommandHeader(commandHeader);
		
		return r_Apdu;
	}


	@Override
	public void handleResponse(ResponseAPDU r_Apdu)
	{
		Error.checkForISO7816Error(r_Apdu.getResponseCode());
		// Only the first data byte is kept. An empty data array throws
		// ArrayIndexOutOfBoundsException, and a null one throws NullPointerException, before the
		// command is marked finished.
		getKeyVersionResponseData = r_Apdu.getResponseData()[0];
		setExecutionOver(true);
	}


	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated)
	{
		if (isAuthenticated) {
			return MFPCard.CommunicationMode.MAC;
		}
		else {
			return MFPCard.CommunicationMode.Plain;
		}
	}


	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated)
	{
		if (isAuthenticated) {
			return MFPCard.CommunicationMode.MAC;
		}
		else {
			return MFPCard.CommunicationMode.Plain;
		}
	}


	@Override
	public Object returnResponse()
	{
		// The byte is autoboxed to a Byte.
		return getKeyVersionResponseData;
	}
	
	
	@Override
	public boolean isAuthenticationRequired()
	{
		// No authentication is needed; the mode methods above still switch to MAC when the session
		// happens to be authenticated.
		return false;
	}
}
