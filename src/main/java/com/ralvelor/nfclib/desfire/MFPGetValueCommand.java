/*
 * Reads the balance of a value file. generateAPDU sends the file number after instruction 0x6C,
 * handleResponse converts the returned bytes to an int, and returnResponse hands it back as an
 * Integer. isAuthenticationRequired decides from the file settings whether both directions use the
 * file's own communication mode or Plain, regardless of the session state passed in.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

import util.BlockOps;

/**
 * Reads value from a file of value file type
 */
class MFPGetValueCommand
	extends AbstractMIFAREPrimeCommand
{

	/**
	 * value file number.
	 */
	private final byte fileNumber;

	
	/**
	 * Balance from the last response; it is 0 until handleResponse runs.
	 */
	private int getValueResponseData;

	/**
	 * Settings of file with number fileNumber.
	 */
	private final MFPDESFireFile.ValueFileSettings fileSettings;


	/**
	 * Constructor
	 * 
	 * @param fileNumber value file number.
	 * @param fileSettings settings of file with number fileNumber.
	 */
	public MFPGetValueCommand(byte fileNumber, MFPDESFireFile.ValueFileSettings fileSettings)
	{
		this.fileNumber = fileNumber;
		this.fileSettings = fileSettings;
	}


	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
	{
		// The header is the single file-number byte; no other parameters are sent.
		MIFAREPrimeAPDU r_Apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x6C, (byte) 0x00, (byte) 0x00);
		r_Apdu.setCommandHeader(new byte[]{fileNumber});		
		return r_Apdu;
	}


	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated)
	{

		// The isAuthenticated argument is ignored; only the file's access settings choose between
		// the file mode and Plain.
		if (isAuthenticationRequired()) {
			return fileSettings.getCommunicationMode();
		}
		else {
			return MFPCard.CommunicationMode.Plain;
		}
	}


	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated)
	{
		if (isAuthenticationRequired()) {
			return fileSettings.getCommunicationMode();
		}
		else {
			return MFPCard.CommunicationMode.Plain;
		}
	}


	@Override
	public void handleResponse(ResponseAPDU r_Apdu)
	{
		Error.checkForISO7816Error(r_Apdu.getResponseCode());
		
		
		// The byte-to-int conversion is delegated to the shared BlockOps, used here as a
		// DataSerializer.
		BlockOps dsc = ReaderContext.getBlockOps();

		
		byte balanceValue[] = r_Apdu.getResponseData();
		
		getValueResponseData = ((DataSerializer) dsc).toInt(balanceValue);
		setExecutionOver(true);
	}


	@Override
	public Object returnResponse()
	{
		// The int is autoboxed to an Integer.
		return getValueResponseData;
	}


	@Override
	public boolean isAuthenticationRequired()
	{
		// The checks run in order, and any match lifts the requirement. For example, with GetValue
		// disabled and read access 0x0E it returns false; with GetValue disabled, read access 0x01
		// and read-write access 0x02 it returns true.
		if (fileSettings.isGetValueEnabled()) {
			return false;
		}
		else if (fileSettings.getReadAccess() == 0x0E) {
			return false;
		}
		else if (fileSettings.getReadWriteAccess() == 0x0E) {
			return false;
		}
		else {
			return true;
		}
	}
}
