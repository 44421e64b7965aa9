/*
 * Declares the same tag operations as INTAG424DNA, with two changes. File settings are typed as
 * NTAG424DNATTFileSettings, and two tamper methods are added, one to configure tamper handling and
 * one to return a TagTamper status. Code written against one interface cannot be moved to the
 * other without changing the settings type it passes and receives.
 */
package com.ralvelor.nfclib.desfire;

import app.desfire.CardType;

import core.SessionKey;
import api.TagInfoProvider;
import ndef.NdefMessage2;

public interface INTAG424DNATT {

	public CardType getType();
	
	public TagInfoProvider getReader();

	public byte[] getUID();
	
	public byte[] getManufacturerUID();

	public String getDeliveryType();
	
	public int getTotalMemory();
	
	public byte[] getVersion();

	public void authenticateEV2First(int keyNumber, SessionKey ky2, byte[] key) ;
	
	public void authenticateEV2NonFirst(int keyNumber, SessionKey ky2);	

	public void authenticateLRPFirst(int keyNumber, byte[] key, byte[] cmac);
	
	public void authenticateLRPNonFirst(int keyNumber, byte[] key);	
	
	public void writeData(int fileNo, int offset, byte[] inputData);
	
	public void writeData(int fileNo, int offset, byte[] inputData, MFPCard.CommunicationMode communication, byte fidCardKeyNo, byte newKeyNum);

	/**
	 * This overload and the other file-settings methods below take NTAG424DNATTFileSettings in
	 * place of NTAG424DNAFileSettings; apart from the two tamper methods at the end, that type is
	 * the only signature difference from INTAG424DNA.
	 */
	public void writeData(int fileNo, int offset, byte[] inputData, NTAG424DNATTFileSettings fileSettings);

	public byte[] readData(int fileNo, int offset, int length);

	public byte[] readData(int fileNo, int offset, int length, MFPCard.CommunicationMode communication, byte fidCardKeyNo, byte newKeyNum);

	public byte[] readData(int fileNo, int offset, int length, NTAG424DNATTFileSettings fileSettings);

	public void writeNDEF(NdefMessage2 ndef);
	
	public NdefMessage2 readNDEF();
	
	public void changeFileSettings(int fileNumber, NTAG424DNATTFileSettings setting) ;
	
	public void changeKey(int keyNumber, byte[] currentKey, byte[] newKey, byte keyVer);

	public byte[] getCardUID() ;

	public byte getKeyVersion(int keyNo) ;

	public boolean doOriginalityCheck() ;
	
	public boolean isNXP();
	
	public NTAG424DNATTFileSettings getFileSettings(int fileNo);
	
	public byte[] getFileCounters(int fileNumber);
	
	public byte[] isoReadBinary(int offset, int length);

	public byte[] isoSelectApplicationByDFName(byte[] dfName);

	public byte[] isoSelectApplicationByFileID(byte[] fileId);

	public byte[] isoReadBinary(byte[] fileId, int offset, int length);

	public void isoUpdateBinary(byte[] fileId, int offset, byte[] data);

	public void isoSelectPICC();
	
	public void setHardwareConfiguration(MFPCard.HardwareOption option);
	
	public void setCapabilityData(boolean option, byte[] capability);
	
	public void setSecureMessagingConfig(boolean option);
	
	public void setFailedAuthenticationCounterConfiguration(boolean option, int triesCount,  int durationWaitTime);
	
	public void setPICCConfiguration(boolean option);
	
	public byte[] readSignature();

	public boolean verifySecureDynamicMessagingMacWithAESMode(byte[] uid, byte[] streamData, byte[] CMAC,
			byte[] fileCryptoKey, byte[] mcReader);

	public boolean verifySecureDynamicMessagingMacWithLRPMode(byte[] uid, byte[] streamData, byte[] cmac,
			byte[] fileCryptoKey, byte[] ctr);
	
	/**
	 * The permission travels as a single byte, separate from the boolean flag; its encoding is
	 * left to implementations.
	 */
	public void setTagTamperConfiguration(boolean option, byte permission);
	
	/**
	 * Returns the tamper status as a TagTamper object, not as raw response bytes.
	 */
	public TagTamper getTTStatus();
}
