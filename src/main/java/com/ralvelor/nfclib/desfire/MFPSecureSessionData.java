package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import util.BlockOps;
import crypto.CipherEngine;
import core.SessionKey;

import exceptions.ParameterException;

/**
 * The Class MFPSecureSessionData.
 */
class MFPSecureSessionData {

    /** Key characters used to decode the string constants of this class. */
    private static char stringKey3 = '\ufa6a';
    private static char stringKey2 = '\ud2c4';
    private static char stringKey1 = '\u34ff';
    private static char stringKey0 = '\uc73e';
    
	/** The Transaction identifier. */
	private final byte[] transactionIdentifier;

    /** The secure session master key LRP. */
    private byte[] secureSessionMasterKeyLRP;

    /** The Command counter. */
	private int commandCounter;

    /** The sessionENC key. */
    private byte[] sessionENCKey;

    /** The sessionMAC key. */
    private byte[] sessionMACKey;

    /** The sessionENC key data. */
    private SessionKey sessionENCKeyKeyData;

    /** The sessionMAC key data. */
    private SessionKey sessionMACKeyKeyData;

    /** The key number. */
    private final int keyNumber;

    /**
     * Decodes an encoded string constant pair by pair; the first decoded
     * character holds the length of the result.
     */
    private static String decodeString(String encoded) {
        char[] data = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = new char[data.length];
        char[] pair = new char[2];
        for (int index = 0; index < data.length; index += 2) {
            pair[0] = data[index];
            pair[1] = data[index + 1];
            DataSerializer.transformPair(pair, stringKey0, stringKey1, stringKey2, stringKey3);
            decoded[index] = pair[0];
            decoded[index + 1] = pair[1];
        }
        return new String(decoded, 1, decoded[0]);
    }

    /**
	 * Instantiates a new MFPSE secure session data.
	 * 
	 * @param keyNumber
	 *            the key number for which the session is active
	 * @param transactionIdentifier
	 *            the transaction identifier
	 */
	public MFPSecureSessionData(int keyNumber,byte[] transactionIdentifier) {
		super();
		if (transactionIdentifier == null || transactionIdentifier.length == 0) {
			throw new ParameterException(decodeString("").intern());
		}
		this.transactionIdentifier = transactionIdentifier;
		this.commandCounter = 0;
		this.secureSessionMasterKeyLRP = null;
        this.keyNumber = keyNumber;
	}

	/**
	 * Instantiates a new MFPSE secure session data.
	 * 
	 * @param keyNumber
	 *            keyNumber
	 * @param transactionIdentifier
	 *            transactionIdentifier
	 * @param secureSessionMasterKeyLRP
	 *            secureSessionMasterKeyLRP
	 */
	public MFPSecureSessionData(int keyNumber,byte[] transactionIdentifier, byte[] secureSessionMasterKeyLRP) {
		super();
		if (transactionIdentifier == null || transactionIdentifier.length == 0) {
			throw new ParameterException(decodeString("").intern());
		}
		this.transactionIdentifier = transactionIdentifier;
		this.commandCounter = 0;
		this.secureSessionMasterKeyLRP = secureSessionMasterKeyLRP;
        this.keyNumber = keyNumber;
	}

	/**
	 * Returns the commandCounter.
	 * 
	 * @return the commandCounter
	 */
	public int getCommandCounter() {
		return this.commandCounter;
	}

    /**
     * Returns the keyNumber.
     * @return the keyNumber
     */
    public int getKeyNumber() {
        return this.keyNumber;
    }

	/**
	 * Returns the secureSessionMasterKeyLRP.
	 * 
	 * @return the secureSessionMasterKeyLRP
	 */
	public byte[] getSecureSessionMasterKeyLRP() {
		return this.secureSessionMasterKeyLRP;
	}

    /**
     * Returns the sessionENCKeyData.
     * 
     * @return the sessionENCKeyData
     */
    public SessionKey getSessionENCKeyData() {
        return this.sessionENCKeyKeyData;
    }

    /**
     * Returns the sessionMACKeyData.
     * 
     * @return the sessionMACKeyData
     */
    public SessionKey getSessionMACKeyData() {
        return this.sessionMACKeyKeyData;
    }
	
    /**
	 * Returns the transactionIdentifier.
	 * 
	 * @return the transactionIdentifier
	 */
	public byte[] getTransactionIdentifier() {
		return this.transactionIdentifier;
	}

	/**
	 * Increment command counter.
	 */
	public void incrementCommandCounter() {
		this.commandCounter++;

	}

    /**
     * This method sets the secureSessionKeys.
     *
     * @param cipher  the cipher engine deriving the key data
     * @param encKey  encKey
     * @param macKey  macKey
     */
    public void setSecureSessionKeys(CipherEngine cipher, byte[] encKey,
                                     byte[] macKey) {
        this.sessionENCKey = encKey.clone();
        this.sessionMACKey = macKey.clone();

        this.sessionENCKeyKeyData = cipher.createKey(sessionENCKey);
        this.sessionMACKeyKeyData = cipher.createKey(sessionMACKey);
    }

    /**
	 * Sets the secureSessionMasterKeyLRP.
	 * 
	 * @param secureSessionMasterKeyLRP
	 *            the new secureSessionMasterKeyLRP
	 */
	public void setSecureSessionMasterKeyLRP(byte[] secureSessionMasterKeyLRP) {
		this.secureSessionMasterKeyLRP = secureSessionMasterKeyLRP;
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		BlockOps provider = android.support.v4.media.HexLog.label(decodeString(""), builder);
		builder.append(((DataSerializer) provider).getBinaryDump(transactionIdentifier));
		provider = android.support.v4.media.HexLog.label(decodeString(""), builder);
		builder.append(((DataSerializer) provider).getBinaryDump(this.secureSessionMasterKeyLRP));
		builder.append(decodeString("").intern());
		builder.append(commandCounter);
		provider = android.support.v4.media.HexLog.label(decodeString(""), builder);
		builder.append(((DataSerializer) provider).getBinaryDump(this.sessionENCKey));
		builder.append(decodeString("").intern());
		builder.append(this.sessionENCKeyKeyData);
		provider = android.support.v4.media.HexLog.label(decodeString(""), builder);
		builder.append(((DataSerializer) provider).getBinaryDump(this.sessionMACKey));
		builder.append(decodeString("").intern());
		builder.append(this.sessionMACKeyKeyData);
		builder.append('}');
		return builder.toString();
	}

}
