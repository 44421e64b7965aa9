/*
 * Builds the abort-transaction command (CLA 0x90, INS 0xA7, P1 and P2 zero, no header or data) and
 * picks MAC framing when the session is authenticated, plain otherwise. The command needs no
 * authentication and returns no result object. A logger taken from the shared DESFireLightContext
 * at construction gets a debug line per response, whose text and tag are rebuilt by decodeString
 * from the static encodedChars table.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import com.ralvelor.nfclib.desfire.MFPCard.APDUFormat;
import com.ralvelor.nfclib.desfire.MFPCard.CommunicationMode;

import app.crypto.LogSink;

import util.Logger;

/**
 * Command object for aborting a transaction.
 *
 */
class MFPAbortTransactionIDCCommand extends AbstractMIFAREPrimeCommand {

	private static final String TAG = "MFPAbortTransactionIDCCommand";
	/**
	 * Source table that decodeString slices by offset and length; every call in this class reads
	 * the same table.
	 */
	private static char[] encodedChars = {};
	private final Logger mLogger;

	public MFPAbortTransactionIDCCommand() {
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
			System.arraycopy(encodedChars, offset, chars, 0, length);
			if (keyBytes != null) {
				char[] decoded = new char[length];
				char previous = '\0';
				// Each output char is twice the stored char, plus one where the key byte is 1,
				// minus the previous output; e.g. stored {3, 4} with key bytes {1, 0} give 7, then
				// 8 - 7 = 1.
				for (int i = 0; i < length; i++) {
					if (keyBytes[i] == 1) {
						decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
					} else {
						decoded[i] = (char) ((chars[i] << 1) - previous);
					}
					previous = decoded[i];
				}
				chars = decoded;
			}
			if (rotation > 0) {
				char[] copy = new char[length];
				System.arraycopy(chars, 0, copy, 0, length);
				// A left rotation by rotation places: with length 5 and rotation 2, 'abcde'
				// becomes 'cdeab'.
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

	@Override
	public MIFAREPrimeAPDU generateAPDU(
			APDUFormat aPDUFormat) {
		return new MIFAREPrimeAPDU(
				(byte) 0x90, 
				(byte) 0xA7, 
				(byte) 0x00, (byte) 0x00);
	}

	@Override
	public CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
		if(isAuthenticated) {
			return CommunicationMode.MAC;
		} else {
			return CommunicationMode.Plain;
		}
	}

	@Override
	public CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
		if(isAuthenticated) {
			return CommunicationMode.MAC;
		} else {
			return CommunicationMode.Plain;
		}
		
	}

	@Override
	public void handleResponse(ResponseAPDU response) {
		// The status is checked before logging, so if the check throws, nothing is logged and the
		// command is not marked over.
		Error.checkForISO7816Error(response.getResponseCode());
		logDebug(decodeString("", new int[]{}, true).intern() + Arrays.toString(response.getResponseCode()));
		setExecutionOver(true);
	}

	@Override
	public boolean isAuthenticationRequired() {
		return false;
	}

	@Override
	public Object returnResponse() {
		return null;
	}
	
	private void logDebug(String message) {
		((LogSink) mLogger).log(Logger.LogLevel.DEBUG, decodeString(null, new int[]{}, true).intern(), message);
	}

	/**
	 * Throws any Throwable unwrapped, checked ones included; the declared RuntimeException return
	 * only lets callers write throw rethrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
