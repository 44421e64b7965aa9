/*
 * Queries the card version. generateAPDU sends a bare frame with instruction 0x60 and no header,
 * handleResponse checks the status and keeps the raw response data, and returnResponse returns
 * that array. No authentication is needed, and modes are MAC when the session is authenticated and
 * Plain otherwise.
 */
package com.ralvelor.nfclib.desfire;

/**
 * 
 * This command allows to query the version information of the card.
 * 
 */
class MFPGetVersionCommand
	extends AbstractMIFAREPrimeCommand
{
	/**
	 * holds version info data
	 */
	private byte[] mGetVersionData;

	/**
	 * Default constructor
	 */
	public MFPGetVersionCommand()
	{
	}


	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
	{
		return new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x60, (byte) 0x00, (byte) 0x00);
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
	public boolean isAuthenticationRequired()
	{
		return false;
	}


	@Override
	public void handleResponse(ResponseAPDU r_Apdu)
	{
		Error.checkForISO7816Error(r_Apdu.getResponseCode());
		setExecutionOver(true);
		mGetVersionData = r_Apdu.getResponseData();
	}


	@Override
	public Object returnResponse()
	{
		// Returns the array as received, or null before any response has been handled.
		return mGetVersionData;
	}
}
