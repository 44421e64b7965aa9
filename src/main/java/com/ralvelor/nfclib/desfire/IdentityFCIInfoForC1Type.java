/*
 * Parses an identity FCI response held as a byte array into typed fields. The constructor copies
 * the array and throws ParameterException unless byte 2 is 0xC1. It then calls decodeFCIData,
 * which reads bytes 4 to 8 once into the fields. The getters only return those values, and nothing
 * changes them after construction.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.ParameterException;

public class IdentityFCIInfoForC1Type {
	
	private final byte[] fciData;


	/**
	 * A null argument fails at fciData.length. An array shorter than 3 bytes fails the type check
	 * with an index error, and any array shorter than 9 bytes fails later inside decodeFCIData.
	 */
	public IdentityFCIInfoForC1Type(final byte[] fciData) {
		// The array is copied first, so later changes to the caller's array cannot alter the bytes
		// that are decoded.
		this.fciData = new byte[fciData.length];
		System.arraycopy(fciData, 0, this.fciData, 0, fciData.length);
		if ((fciData[2] & 0xFF) != 0xC1)
			throw new ParameterException(decryptString("").intern());
		decodeFCIData();
	}

	private void decodeFCIData() {
		// Bytes 4 to 6 are read as signed Java bytes, so a token size byte of 0xFF is stored as -1
		// in the int field, not 255.
		mstTokenSize = fciData[4];
		mstAccessKeyVersion = fciData[5];
		offlineTransactionKeyVersion = fciData[6];
		// Byte 8 holds capability bits, and 0x01, 0x02, 0x10 and 0x20 each set one flag. For
		// example, 0x31 sets secure messaging, statically signed and ECC dynamic authentication,
		// and leaves static-key encryption false. Flags are only ever set to true here and rely on
		// their false defaults.
		if ((fciData[8] & 0x01) == 1) {
			isSecureMessagingSupported = true;
		}
		if ((fciData[8] & 0x02) == 2) {
			isStaticKeyBasedDynamicEncryptionSupported = true;
		}
		if ((fciData[8] & 0x10) == 0x10) {
			isMSTStaticallySigned = true;
		}
		if ((fciData[8] & 0x20) == 0x20) {
			isECCDynamicAuthenticationSupported = true;
		}
		if ((fciData[7] & 0x01) == 1) {
			isOfflineTransactionKeyIsDiversified = true;
		}
		if ((fciData[7] & 0x02) == 2) {
			isMSTAccessKeyIsDiversified = true;
		}
		// Bits 2 to 5 of byte 7 (mask 0x3C) must all be clear for identityType to be set; any
		// other value, such as 0x04, keeps the empty default. Bit 0x40 of byte 7 is never read.
		if ((fciData[7] & 0x3C) == 0) {
			identityType = decryptString("").intern();
		}
		
		if ((fciData[7] & 0x80) == 0x80) {
			isOfflineTransactionIsAllowed = true;
		}
		
	}
	

	private static String decryptString(String input) { 
		 return xor(input); 
	 } 
	 
	// The first char is the per-string key; the rest is XOR-encoded with it, the index and xorKey.
	private static String xor(final String inputStr) { 
		 final char[] chars = inputStr.toCharArray(); 
		 final char secret = chars[0]; 
		 final char[] newChars = new char[chars.length - 1]; 
		 for (int i = 1; i < chars.length; i++) { 
			 newChars[i - 1] = (char) (chars[i] ^ i * secret ^ xorKey); 
		 } 
		 return new String(newChars); 
	 } 
	 private static long xorKey = 5748498457766015781L; 
	

	/**
	 * These initializers run before the constructor body even though they appear below it, so
	 * decodeFCIData overwrites the defaults and is not reset by them.
	 */
	private int    mstTokenSize                                = 0;
	private byte   mstAccessKeyVersion                         = 0;
	private byte   offlineTransactionKeyVersion                = 0;
	private boolean isSecureMessagingSupported                 = false;
	private boolean isStaticKeyBasedDynamicEncryptionSupported = false;
	private boolean isMSTStaticallySigned                      = false;
	private boolean isECCDynamicAuthenticationSupported        = false;
	private boolean isOfflineTransactionKeyIsDiversified       = false;
	private boolean isMSTAccessKeyIsDiversified                = false;
	private String  identityType                                = "";
	private boolean isOfflineTransactionIsAllowed               = false;

	public  int getMstTokenSize(){
		return mstTokenSize;
	}

	public  byte getMstAccessKeyVersion(){
		return mstAccessKeyVersion;
	}

	public  byte getOfflineTransactionKeyVersion(){
		return offlineTransactionKeyVersion;
	}

	public  boolean isSecureMessagingSupported(){
		return isSecureMessagingSupported;
	}

	public  boolean isStaticKeyBasedDynamicEncryptionSupported(){
		return isStaticKeyBasedDynamicEncryptionSupported;
	}

	public  boolean isMSTStaticallySigned(){
		return isMSTStaticallySigned;
	}

	public  boolean isECCDynamicAuthenticationSupported(){
		return isECCDynamicAuthenticationSupported;
	}

	public  boolean isOfflineTransactionKeyIsDiversified(){
		return isOfflineTransactionKeyIsDiversified;
	}

	public  boolean isMSTAccessKeyIsDiversified(){
		return isMSTAccessKeyIsDiversified;
	}

	public  String getIdentityType(){
		return identityType;
	}
	
	public boolean isOfflineTransactionIsAllowed() {
		return isOfflineTransactionIsAllowed;
	}


}
