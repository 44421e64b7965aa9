/*
 * Runs a two-pass LRP mutual authentication with a card over APDUs and hands the resulting session
 * key to MFPSecureMessagingManager. initialize stores the key number and key, then sends the
 * part-1 command and reads its response. It generates rndA, derives a session key, sends the
 * part-2 command and checks the card's reply. The three steps share authKey, keyNumber and
 * sessionAuthenticationMasterKey, so they must run in that order. The isNonFirstAuthentication
 * flag must be set before initialize, because the command code, the expected response lengths and
 * the final manager call all branch on it.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.HexLog;
import androidx.fragment.app.d_2;

import app.crypto.ChannelRegistry;
import app.crypto.LogSink;
import app.desfire.ReaderContext;

import codec.DataSerializer;

import java.util.Arrays;

import exceptions.AuthenticationException;

import exceptions.IntegrityException;

import core.ChannelBridge;
import util.Logger;

class LRPSecureMessagingTypeInitializer implements ISecureMessagingTypeInitializer
{

	private static final String TAG = "LRPSecureMessagingTypeInitializer";
	private boolean isNonFirstAuthentication = false; // Used for both first & non-first authentication to identify authentication command. 
	private int keyNumber;
	/**
	 * The caller's key, cast from the authentication context in initialize; it keys the CMAC that
	 * derives the session key, so initialize must run before the part-1 response handler.
	 */
	private byte authKey[];
	/**
	 * Written only by the part-1 response handler, then read by the part-2 MAC check, lrpDecrypt
	 * and the manager hand-off, so the part-1 handler must run before any of these.
	 */
	private byte sessionAuthenticationMasterKey[];  
	private final IMIFAREPrimeAPDUHandler apduHandler;
	private final ChannelBridge mCrypto;
	private final Logger mLogger;
	/**
	 * A constant false, so logDebug discards every message, although callers still build their hex
	 * strings before the call.
	 */
	private static final boolean enableAuthLogs = false;
	// Encoded string table and key read by decodeString
	private static char[] encodedChars;
	private static long decodeKey;

	static {
		char[] chars = new char[536];
		d_2.g("", "ISO-8859-1", chars, 0, 536);
		encodedChars = chars;
		decodeKey = 3888575664032667817L;
	}
	
	public LRPSecureMessagingTypeInitializer(ReaderContext readerContext) {
		this.mCrypto = readerContext.channel;
		this.mLogger = readerContext.listener;
		
		// Configures the static INS handler with this context's reader and keeps it for every
		// transceive in initialize.
		MIFAREPrimeAPDUHandler handler = MIFAREPrimeAPDUHandler.INS;
		handler.setAPDUHandler(readerContext.reader);
		this.apduHandler = handler;
	}

	// Decodes a string of the given length from the encoded table
	private static String decodeString(char key, int offset, int length) {
		// Each output char is the table char at offset + i, XORed with i * decodeKey and with key,
		// then truncated to 16 bits by the char cast.
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
		}
		return new String(chars);
	}

	private void logInfo(String message) {
		((LogSink) mLogger).log(Logger.LogLevel.INFO, decodeString('\u557f', 503, 33).intern(), message);
	}

	private void logError(String message) {
		((LogSink) mLogger).log(Logger.LogLevel.ERROR, decodeString('\u557f', 503, 33).intern(), message);
	}

	private void logDebug(String message) {
		if (enableAuthLogs)
			((LogSink) mLogger).log(Logger.LogLevel.DEBUG, decodeString('\u557f', 503, 33).intern(), message);
	}

	private void logWarning(String message) {
		((LogSink) mLogger).log(Logger.LogLevel.WARNING, decodeString('\u557f', 503, 33).intern(), message);
	}

	@Override
	public CommandAPDU generateSecureMessagingPart1Command(byte authMode,byte[] keyDiversificationInput,Object authenticationContext) {
		// The data always starts with the auth mode byte; a first authentication appends a length
		// byte and the diversification bytes, so the default six bytes give 1 + 1 + 6 = 8 data
		// bytes under INS 0x71, while a non-first one sends the single byte under INS 0x77.
		byte[] commandData = new byte[]{authMode};
		CommandAPDU command = null;
		if(!isNonFirstAuthentication){
			if(null == keyDiversificationInput){
				keyDiversificationInput = new byte[]{0x2,0x0,0x0,0x0,0x0,0x0};
			}
			commandData = ((DataSerializer) ReaderContext.getBlockOps()).concat (commandData,new byte[]{(byte)keyDiversificationInput.length},keyDiversificationInput);
			command = new CommandAPDU ((byte)0x90, (byte)0x71, (byte)0x00, (byte)0x00);
		}else{
			command = new CommandAPDU ((byte)0x90, (byte)0x77, (byte)0x00, (byte)0x00);
		}
		command.setCommandData(commandData);
		return command;
	}

	@Override
	public byte[] generateSessionKeysForSecureMessaging(byte[] rndA,byte[] rndB){
		logDebug(decodeString('\0', 430, 33).intern());
		// Builds a 32-byte vector: 4 fixed bytes, rndA[0..2], rndA[2..8] XOR rndB[0..6] (6 bytes),
		// rndB[6..16] (10 bytes), rndA[8..16] (8 bytes) and 2 fixed bytes, so 4+2+6+10+8+2 = 32;
		// both nonces must be at least 16 bytes.
		byte[] sessionVector = ((DataSerializer) ReaderContext.getBlockOps()).concat (new byte[]{0x00, 0x01, 0x00, (byte) 0x80},Arrays.copyOfRange(rndA, 0, 2),((DataSerializer) ReaderContext.getBlockOps()).xor (Arrays.copyOfRange(rndA, 2, 8),Arrays.copyOfRange(rndB, 0, 6)),Arrays.copyOfRange(rndB, 6, 16),Arrays.copyOfRange(rndA, 8, 16),new byte[]{(byte) 0x96, 0x69});
		StringBuilder builder = new StringBuilder();
		logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u7575', 463, 16), builder), sessionVector, builder));
		// The session key is the CMAC of that vector under authKey.
		return new Lrp_CMAC(authKey,0).doMac(sessionVector);
	}

	@Override
	public Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command(ResponseAPDU responseApdu) {
		verifyResponse(responseApdu.getResponseCode());
		byte[] rndB = responseApdu.getResponseData();
		// The card must answer with exactly 17 bytes whose first byte is 0x01; the remaining 16
		// bytes become rndB.
		if((null == rndB) || (rndB.length != 17) ){
			throw new AuthenticationException(decodeString('\u7662', 136, 27).intern());
		}
		if(rndB[0] != 0x01){
			throw new AuthenticationException(decodeString('\0', 163, 26).intern());
		}
		rndB = Arrays.copyOfRange (rndB, 1, rndB.length);
		StringBuilder builder = new StringBuilder();
		logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\uc2fe', 189, 27), builder), rndB, builder));
		// rndA is 16 fresh random bytes, matching the 16-byte slices the key derivation reads.
		byte[] rndA = ((ChannelRegistry) mCrypto).randomBytes(16);
		StringBuilder builder1 = new StringBuilder();
		logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 216, 19), builder1), rndA, builder1));
		byte[] masterKey = generateSessionKeysForSecureMessaging(rndA,rndB);
		StringBuilder builder2 = new StringBuilder();
		logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\u1f3b', 235, 21), builder2), masterKey, builder2));
		sessionAuthenticationMasterKey = masterKey;
		final byte[] sessionVector = ((DataSerializer) ReaderContext.getBlockOps()).concat (rndA,rndB);
		StringBuilder builder3 = new StringBuilder();
		logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 256, 15), builder3), sessionVector, builder3));
		// The reader's proof is the CMAC, under the new session key, of rndA followed by rndB (32
		// bytes).
		final byte[] mactA = new Lrp_CMAC(masterKey,0).doMac(sessionVector);
		final byte[] commandData = ((DataSerializer) ReaderContext.getBlockOps()).concat (rndA,mactA);
		// The 32-byte payload of rndA and its MAC goes out under INS 0xAF; the returned array
		// keeps rndA and rndB at indices 1 and 2 so initialize can pass them to the part-2
		// handler.
		final CommandAPDU commandApdu = new CommandAPDU ((byte)0x90, (byte)0xaf, (byte)0x00, (byte)0x00);
		commandApdu.setCommandData(commandData);
		return new Object[]{commandApdu,rndA,rndB};	
	}

	@Override
	public void handleSecureMessagingPart2Response(byte[] rndA,byte[] rndB,ResponseAPDU responseApdu){
		verifyResponse(responseApdu.getResponseCode());
		byte[] encryptedRAAndMactB = responseApdu.getResponseData();

		// Response must be 16 bytes for non-first and 32 bytes for first authentication
		if( null == encryptedRAAndMactB ||  ((isNonFirstAuthentication)&&( encryptedRAAndMactB.length != 16))||( (!isNonFirstAuthentication)&&(encryptedRAAndMactB.length != 32))){
			throw new AuthenticationException (decodeString('\u7662', 136, 27).intern());
		}

		// In both cases the first 16 bytes are the encrypted card data; only a 32-byte
		// first-authentication reply carries a MAC after them.
		byte[] encryptedRA = Arrays.copyOfRange(encryptedRAAndMactB,0,16);
		StringBuilder builder = new StringBuilder();
		logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 271, 20), builder), encryptedRA, builder));

		// First authentication: verify the received MAC
		if(!isNonFirstAuthentication){
			byte[] mactA = Arrays.copyOfRange(encryptedRAAndMactB,16,32);
			StringBuilder builder1 = new StringBuilder();
			logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 291, 17), builder1), mactA, builder1));
			// The expected card MAC covers rndB, rndA and the encrypted block (16 + 16 + 16 = 48
			// bytes), and a mismatch throws SecurityException before any decryption.
			byte[] sessionVector = ((DataSerializer) ReaderContext.getBlockOps()).concat (rndB,rndA,encryptedRA);
			StringBuilder builder2 = new StringBuilder();
			logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 256, 15), builder2), sessionVector, builder2));
			byte[] mactTA = new Lrp_CMAC(sessionAuthenticationMasterKey,0).doMac(sessionVector);
			StringBuilder builder3 = new StringBuilder();
			logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\ue169', 308, 15), builder3), mactTA, builder3));
			if(!Arrays.equals(mactA, mactTA)){
				throw new SecurityException (decodeString('\u0b70', 323, 39).intern());
			}
		}

		byte[] dataResponse = lrpDecrypt(encryptedRA);
		StringBuilder builder1 = new StringBuilder();
		logDebug(HexLog.hex((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 362, 10), builder1), dataResponse, builder1));

		/* Non First authentication */
		if(isNonFirstAuthentication){
			// The decrypted 16 bytes are split into two 8-byte halves that are checked against the
			// nonces.
			byte[] rndA0 = Arrays.copyOfRange(dataResponse,0,8);
			byte[] rndAn = Arrays.copyOfRange(dataResponse,8,16);
			if(! Arrays.equals (rndA0, rndA) && Arrays.equals (rndAn, rndB)){
				throw new SecurityException (decodeString('\0', 372, 58).intern());
			}
			// A non-first authentication passes only the session key and the channel cryptogram,
			// then returns without reading the key number.
			MFPSecureMessagingManager.getIns().initializeNonFirstLRPSecureMessaging(sessionAuthenticationMasterKey, ((ChannelRegistry) mCrypto).getCryptoGram(ChannelBridge.ChannelMode.DEFAULT));
			return;  
		}

		// A first authentication passes the key number, the first 4 decrypted bytes, the session
		// key and the channel cryptogram.
		MFPSecureMessagingManager.getIns().initiateLRPSecureMessaging(keyNumber,Arrays.copyOfRange(dataResponse,0,4),sessionAuthenticationMasterKey,  ((ChannelRegistry) mCrypto).getCryptoGram(ChannelBridge.ChannelMode.DEFAULT));
	}

	/**
	 * Runs both passes of the LRP authentication; the authentication context carries the authentication key.
	 */
	@Override
	public void initialize(byte authKeyNumber,byte[] keyDiversificationInput,Object authenticationContext) {
		keyNumber = authKeyNumber;
		// A context that is not a byte array fails here with ClassCastException, before any APDU
		// is sent.
		authKey = (byte[])authenticationContext;
		logDebug(decodeString('\ua120', 0, 35).intern());
		StringBuilder builder1 = new StringBuilder();
		android.support.v4.media.LogLine.appendNumber(decodeString('\0', 41, 10), builder1, authKeyNumber);
		logDebug(builder1.append(((DataSerializer) android.support.v4.media.HexLog.label(decodeString('\0', 51, 12), builder1)).toHex(keyDiversificationInput))
				.append(decodeString('\0', 63, 13).intern()).append(authenticationContext).append(decodeString('\u7fac', 76, 28).intern())
				.append(isNonFirstAuthentication).toString());
		// The key number is also sent as the auth mode byte of the part-1 command.
		final CommandAPDU commandApduPart1 = generateSecureMessagingPart1Command(authKeyNumber,keyDiversificationInput,authenticationContext);
		final ResponseAPDU responseApduPart1 = apduHandler.transceive (commandApduPart1);
		logDebug(decodeString('\ub090', 104, 16).intern() + responseApduPart1);

		final Object[] nextCommandInfo = handleSecureMessagingPart1ResponseAndGeneratePart2Command (responseApduPart1);
		final ResponseAPDU responseApduPart2 = apduHandler.transceive ((CommandAPDU) nextCommandInfo[0]);

		logDebug(decodeString('\ucf9f', 120, 16).intern() + responseApduPart2);
		// Indices 1 and 2 hold rndA and rndB as returned by the part-1 handler.
		handleSecureMessagingPart2Response ((byte[]) nextCommandInfo[1], (byte[]) nextCommandInfo[2], responseApduPart2);
	}

	private byte[] lrpDecrypt(byte[] encryptedData){
		// Decryption uses a four-byte all-zero counter and the session key; any exception is
		// rethrown as IntegrityException carrying the same message.
		byte[] updatedIV = new byte[4];
		Arrays.fill (updatedIV, (byte)0x00); // UpdateIV assumed to be {00,00,00,00}
		Lrp_LRICB lrp_LRICB = new Lrp_LRICB(sessionAuthenticationMasterKey,1);
		try{
			return lrp_LRICB.doDec (updatedIV, 8, encryptedData,false);
		}catch(Exception e){
			logDebug(decodeString('\0', 479, 24).intern() + e.getMessage());
			throw new IntegrityException (e.getMessage());
		}
	}

	private static void verifyResponse(byte[] responseCode){
		// Both response handlers call this before reading response data, so an ISO 7816 error
		// status is handled before the data is parsed.
		Error.checkForISO7816Error (responseCode);
	}

	/**
	 * Returns this so it can be chained; the flag persists across later initialize calls until it
	 * is set again.
	 */
	public LRPSecureMessagingTypeInitializer setNonFirstAuthentication(boolean isNonFirstAuthentication){
		this.isNonFirstAuthentication = isNonFirstAuthentication;
		return this;
	}

}
