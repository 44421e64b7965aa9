/*
 * Builds the ClearRecordFile command (INS 0xEB) for one file, with the file number as its only
 * header byte and no data. The three access values given at construction decide whether
 * authentication is needed; if it is, the supplied communication mode is used both ways, otherwise
 * plain. Each response is logged through the context's logger before its status is checked, and
 * its data is kept for returnResponse. decodeString applies the same steps as in the
 * abort-transaction command, with the key test written the other way round.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.desfire.MFPCard.APDUFormat;
import com.ralvelor.nfclib.desfire.MFPCard.CommunicationMode;

import app.crypto.LogSink;

import util.Logger;

class MFPClearRecordFileCommand extends AbstractMIFAREPrimeCommand {

	private final int fileNumber;
	private byte[] responseData = null;
	/**
	 * Used for command and response only when authentication is required.
	 */
	private final CommunicationMode commMode;
	private final byte readAccess;
	private final byte readWriteAccess;
	private final byte writeAccess;
	private static final String TAG = "MFPClearRecordFileCommand";
	private static char[] encodedChars = {};
	private final Logger mLogger;
	
	public MFPClearRecordFileCommand(int fileNumber, CommunicationMode aCommMode, byte aReadAccess, byte aReadWriteAccess, byte aWriteAccess) {
		this.fileNumber = fileNumber;
		this.commMode = aCommMode;
		this.readAccess = aReadAccess;
		this.readWriteAccess = aReadWriteAccess;
		this.writeAccess = aWriteAccess;
		mLogger = DESFireLightContext.getInstance().getLogger();
	}

	/**
	 * Decodes a string constant stored in encoded form.
	 */
	private static String decodeString(String key, int[] params, boolean reverse) {
		try {
			byte[] keyBytes = key != null ? key.getBytes("ISO-8859-1") : null;
			int offset = params[0];
			int length = params[1];
			int shift = params[2];
			int rotation = params[3];
			char[] chars = new char[length];
			// Copies length chars from the shared table, starting at offset.
			System.arraycopy(encodedChars, offset, chars, 0, length);
			if (keyBytes != null) {
				char[] decoded = new char[length];
				char previous = '\0';
				for (int i = 0; i < length; i++) {
					if (keyBytes[i] != 1) {
						decoded[i] = (char) ((chars[i] << 1) - previous);
					} else {
						decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
					}
					previous = decoded[i];
				}
				chars = decoded;
			}
			if (rotation > 0) {
				char[] copy = new char[length];
				System.arraycopy(chars, 0, copy, 0, length);
				int rest = length - rotation;
				System.arraycopy(copy, 0, chars, rest, rotation);
				System.arraycopy(copy, rotation, chars, 0, rest);
			}
			if (reverse) {
				char[] reversed = new char[length];
				for (int i = 0; i < length; i++) {
					reversed[i] = chars[length - i - 1];
				}
				chars = reversed;
			}
			// Every char is lowered by the shift, e.g. a shift of 3 turns 'd' into 'a'.
			if (shift > 0) {
				for (int i = 0; i < length; i++) {
					chars[i] -= params[2];
				}
			}
			return new String(chars);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#generateAPDU(com.ralvelor.nfclib.desfire.MFPCard.
	 * APDUFormat)
	 */
	@Override
	public MIFAREPrimeAPDU generateAPDU(APDUFormat aPDUFormat) {
		MIFAREPrimeAPDU wrapper = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xEB, (byte) 0x00, (byte) 0x00);
		// The byte cast keeps only the low eight bits of the file number.
		wrapper.setCommandHeader(new byte[] { (byte) fileNumber });
		return wrapper;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#getCommandCommunicationMode(boolean)
	 */
	@Override
	public CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
		return isAuthenticationRequired() ? commMode : CommunicationMode.Plain;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#getResponseCommunicationMode(boolean)
	 */
	@Override
	public CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
		return isAuthenticationRequired() ? commMode : CommunicationMode.Plain;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#handleResponse(com.ralvelor.nfclib.desfire.ResponseAPDU)
	 */
	@Override
	public void handleResponse(ResponseAPDU response) {
		// Logging comes before the status check, so responses that the check rejects are still
		// logged.
		logDebug(decodeString("", new int[]{}, true).intern() + response);
		Error.checkForISO7816Error(response.getResponseCode());
		responseData = response.getResponseData();
		setExecutionOver(true);

	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#isAuthenticationRequired()
	 */
	@Override
	public boolean isAuthenticationRequired() {
		// Returns false only when read, write and read-write access are all 14; e.g. read-write 14
		// with read 0 still needs authentication.
		if(readWriteAccess == 14) {
			if(readAccess == 14 && writeAccess == 14) {
				return false;
			}
		} else {
			return true;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand#returnResponse()
	 */
	@Override
	public Object returnResponse() {
		// Null until handleResponse has run.
		return responseData;
	}
	
	/**
	 * Unlike the abort command's log tag, this tag is decoded with reverse set to false.
	 */
	private void logDebug(String message) {
		((LogSink) mLogger).log(Logger.LogLevel.DEBUG, decodeString("", new int[]{}, false).intern(), message);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
