package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;

import app.desfire.ReaderContext;

/**
 * This class Reads data from files in Data Files file type.
 * 
 * 
 */
class MFPReadDataCommand
	extends AbstractMIFAREPrimeCommand
{
	/**
	 * Holds File Number used in ReadData operation of MIFARE DESFire File(s).
	 * 
	 */
	private final byte fileNumber;

	/**
	 * Holds offset used in ReadData operation of MIFARE DESFire File(s).
	 * 
	 */
	private final int offset;

	/**
	 * Holds length used in ReadData operation of MIFARE DESFire File(s).
	 * 
	 */
	private final int length;

	/**
	 * Holds communication mode that should be used for this operation.
	 * 
	 */
	private final MFPCard.CommunicationMode commMode;

	/**
	 * Holds read access condition for ReadData operation.
	 * 
	 */
	private final byte readAccess;

	/**
	 * Holds read-write access condition for ReadData operation.
	 * 
	 */
	private final byte readWriteAccess;

	/**
	 * stores response of this operation
	 */
	private byte[] readDataResponse;


	/**
	 * Constructor - builds an instance of MFPReadDataCommand.<br>
	 * Calls {@link com.ralvelor.nfclib.desfire.ParameterValidator#validateReadDataParams(MFPCard.CommunicationMode, byte, int, int, int)} to validate
	 * the parameters.
	 * 
	 * @param fileNumber : File Number used in ReadData operation of MIFARE DESFire File(s).
	 * @param offset : offset used in ReadData operation of MIFARE DESFire File(s).
	 * @param length : length used in ReadData operation of MIFARE DESFire File(s).
	 * @param commMode : communication mode that should be used for this operation.<br>
	 *            See {@link MFPCard.CommunicationMode} for more details.
	 * @param readAccess : read access condition for ReadData operation.
	 * @param readWriteAccess : read-write access condition for ReadData operation.
	 * @param maxSize : maximum size passed to the parameter validation.
	 */
	public MFPReadDataCommand(byte fileNumber, int offset, int length, MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess,
			int maxSize)
	{
		ParameterValidator.validateReadDataParams(commMode, fileNumber, offset, length, maxSize);
		this.fileNumber = fileNumber;
		this.offset = offset;
		this.length = length;
		this.commMode = commMode;
		this.readAccess = readAccess;
		this.readWriteAccess = readWriteAccess;

	}


	/**
	 * Constructor - builds an instance of MFPReadDataCommand.<br>
	 * Calls {@link com.ralvelor.nfclib.desfire.ParameterValidator#validateReadDataParamsWithFileSettings(byte, int, int, MFPDESFireFile.FileSettings)} to validate
	 * the parameters.
	 * 
	 * @param fileNumber : File Number used in ReadData operation of DESFire File(s).
	 * @param offset : offset used in ReadData operation of DESFire File(s).
	 * @param length : length used in ReadData operation of DESFire File(s).
	 * @param fileSettings : values of File settings for the file to be read.
	 */
	public MFPReadDataCommand(byte fileNumber, int offset, int length, MFPDESFireFile.FileSettings fileSettings)
	{
		ParameterValidator.validateReadDataParamsWithFileSettings(fileNumber, offset, length, fileSettings);
		this.fileNumber = fileNumber;
		this.offset = offset;
		this.length = length;
		this.commMode = fileSettings.getCommunicationMode();
		this.readAccess = fileSettings.readAccess;
		this.readWriteAccess = fileSettings.readWriteAccess;

	}


	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
	{
		MIFAREPrimeAPDU r_Apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xAD, (byte) 0x00, (byte) 0x00);

        // command header: file number, 3-byte offset, 3-byte length
        byte[] fileNumberTemp = new byte[1];
		fileNumberTemp[0] = fileNumber;
		byte[] tmp = ((DataSerializer) ReaderContext.getBlockOps()).intToBytes(offset, 3);
       
       tmp = ((DataSerializer) ReaderContext.getBlockOps()).concat(new byte[][]{fileNumberTemp, tmp});
       tmp = ((DataSerializer) ReaderContext.getBlockOps()).concat(new byte[][]{tmp, ((DataSerializer) ReaderContext.getBlockOps()).intToBytes(length, 3)});
		
		r_Apdu.setCommandHeader(tmp);
		
		return r_Apdu;
	}


	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated)
	{

		if (isAuthenticationRequired()) {
			return commMode;
		}
		else {
			return MFPCard.CommunicationMode.Plain;
		}

	}


	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated)
	{

		if (isAuthenticationRequired()) {
			return commMode;
		}
		else {
			return MFPCard.CommunicationMode.Plain;
		}
	}


	@Override
	public void handleResponse(ResponseAPDU r_Apdu)
	{
		Error.checkForISO7816Error(r_Apdu.getResponseCode());
		readDataResponse = r_Apdu.getResponseData();
		
		
		// a non-empty response is cut or padded to the requested length; length 0 reads to the end of the file
		if (readDataResponse != null) {
			if (readDataResponse.length != 0 && length != 0) {
				readDataResponse = Arrays.copyOfRange(readDataResponse, 0, length);
			}
		}

		
		setExecutionOver(true);
	}


	@Override
	public boolean isAuthenticationRequired()
	{

		if (readAccess != 0x0E && readWriteAccess != 0x0E) {
			return true;
		}
		else {
			return false;
		}
	}


	@Override
	public Object returnResponse()
	{
		return readDataResponse;
	}
}
