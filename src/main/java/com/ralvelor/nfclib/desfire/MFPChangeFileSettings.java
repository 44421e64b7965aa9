/*
 * Builds the ChangeFileSettings command (INS 0x5F) for one file, with the file number in the
 * header and the new settings, serialized by FileSettings.toByteArray, as the data. Transaction
 * MAC settings add option bits and an optional limit, and NTAG424 DNA setting types pass the bytes
 * through their own helpers. Whether the exchange is encrypted or plain depends on the file's
 * current change-access value, not on the session state, and the card's response data is kept for
 * returnResponse.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.desfire.MFPCard.APDUFormat;
import com.ralvelor.nfclib.desfire.MFPCard.CommunicationMode;
import com.ralvelor.nfclib.desfire.MFPDESFireFile.FileSettings;
import com.ralvelor.nfclib.desfire.MFPDESFireFile.FileType;
import com.ralvelor.nfclib.desfire.MFPDESFireFile.TransactionMACFileSettings;

import app.desfire.ReaderContext;

import codec.DataSerializer;

class MFPChangeFileSettings extends AbstractMIFAREPrimeCommand {

	private final int fileNumber;
	private final FileSettings fileSettings;
	private final FileSettings currentFileSettings;
	private byte[] responseBytes;

	public MFPChangeFileSettings(int fileNo, FileSettings fileSettings, FileSettings currentFileSettings) {
		this.fileNumber = fileNo;
		this.fileSettings = fileSettings;
		this.currentFileSettings = currentFileSettings;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#generateAPDU(com.ralvelor.nfclib.desfire.MFPCard.
	 * APDUFormat)
	 */
	@Override
	public MIFAREPrimeAPDU generateAPDU(APDUFormat aPDUFormat) {
		MIFAREPrimeAPDU wrapper = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x5F, (byte) 0x00, (byte) 0x00);
		// Only the low eight bits of the file number survive the byte cast.
		wrapper.setCommandHeader(new byte[] { (byte) this.fileNumber });

		byte[] cmdData = generateFileSettingsBitMapForChangeFileSettings(this.fileSettings);
		
		if (this.fileSettings.getFileType() == FileType.TRANSACTION_MAC_FILE) {
			TransactionMACFileSettings transMacsettings = (TransactionMACFileSettings)this.fileSettings;
			if (transMacsettings.isExcludeUnAuthenticatedOpEnabled()) {
				// Bits 4 and 5 of the first settings byte flag the two options; a first byte of
				// 0x01 with both set becomes 0x31.
				cmdData[0] = (byte) (cmdData[0] | (byte) (1 << 4));
			}
			if (transMacsettings.isTMCLimitConfigEnabled()) {
				cmdData[0] = (byte) (cmdData[0] | (byte) (1 << 5));
			}
			if (transMacsettings.isTMCLimitConfigEnabled()) {
				// The limit bytes are appended after the serialized settings, so they follow every
				// other field.
				cmdData = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][] { cmdData, transMacsettings.getTMCLimit() });
			}
		}

		// These run after the transaction MAC handling; each helper receives the bytes built so
		// far and returns the data that is sent.
		if (this.fileSettings instanceof NTAG424DNAFileSettings)
			cmdData = NTAG424DNAFileSettingsHelper.generateFileSettingBitMapForNTAG424DNA(cmdData, fileSettings);

		if (this.fileSettings instanceof NTAG424DNATTFileSettings)
			cmdData = NTAG424DNATTFileSettingsHelper.generateFileSettingBitMapForNTAG424DNATT(cmdData, fileSettings);

		wrapper.setCommandData(cmdData);
		return wrapper;
	}

	private byte[] generateFileSettingsBitMapForChangeFileSettings(FileSettings fileSettings2) {
		return FileSettings.toByteArray(fileSettings2);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#getCommandCommunicationMode(boolean)
	 */
	@Override
	public CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
		// The isAuthenticated argument is ignored: a current change access of 14 sends plain, and
		// any other value sends encrypted.
		return isAuthenticationRequired() ? CommunicationMode.Encrypted : CommunicationMode.Plain;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#getResponseCommunicationMode(boolean)
	 */
	@Override
	public CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
		return isAuthenticationRequired() ? CommunicationMode.Encrypted : CommunicationMode.Plain;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#handleResponse(com.ralvelor.nfclib.desfire.ResponseAPDU)
	 */
	@Override
	public void handleResponse(ResponseAPDU response) {
		Error.checkForISO7816Error(response.getResponseCode());
		// Stays null until a response is handled, so returnResponse gives null before that.
		responseBytes = response.getResponseData();
		setExecutionOver(true);

	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#isAuthenticationRequired()
	 */
	@Override
	public boolean isAuthenticationRequired() {
		// Reads the settings the file has now, not the new ones being written.
		return currentFileSettings.getChangeAccess() != 14 ? true : false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#returnResponse()
	 */
	@Override
	public Object returnResponse() {
		return responseBytes;
	}

}
