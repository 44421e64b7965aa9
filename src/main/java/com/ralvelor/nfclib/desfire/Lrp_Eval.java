/*
 * Derives a 17-entry table of cipher blocks from a key and evaluates byte strings against it
 * nibble by nibble. getPRG expands a value by encrypting a constant block filled with 0x55 or 0xAA
 * under it. generateSecretPlaintexts builds entries 0 to 15 from such a chain and then fills the
 * last slot. doEval starts from the last slot and encrypts one table entry per input nibble under
 * the running state. setKey runs in the constructor, generateSecretPlaintexts must run before
 * doEval, and one Cipher instance is shared by every operation.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.desfire.ReaderContext;

import app.crypto.LogSink;

import util.Logger;

class Lrp_Eval{
	private static long stringKey = -242269952890334973L;
	/**
	 * 2^4 gives the 16 table entries one nibble can select; the table has one extra slot beyond
	 * them.
	 */
	private final int nibbleBits = 4;
	private Cipher cipher;
	private byte[] key;
	/**
	 * Indices 0 to 15 are picked by nibble values in doEval; the last slot is the starting state,
	 * written by generateUpdatedKey or setCheckpoint.
	 */
	private byte[][] secretPlaintexts;
	public ReaderContext modulesObj;
	private static final String TAG = "";

	public Lrp_Eval(byte[] key) {
		setKey(key);

		try {
			cipher = Cipher.getInstance(decode("").intern());
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			((LogSink) modulesObj.listener).log(
					Logger.LogLevel.ERROR,
					decode("").intern(),
					e.getMessage()
			);
		}

	}

	public byte[] aesOperation(
			byte[] transformedMaterial,
			byte[] input,
			boolean encrypt
	) {
		// The shared cipher is reinitialized on every call, so each call replaces the previous
		// mode and key; when doFinal throws, the failure is logged and null is returned.
		SecretKeySpec keySpec = new SecretKeySpec(transformedMaterial, decode("").intern());

		try {
			if (encrypt) {
				cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
			}
		} catch (InvalidKeyException ex) {
			((LogSink) modulesObj.listener).log(
					Logger.LogLevel.WARN,
					decode("").intern(),
					ex.getMessage()
			);
		}

		byte[] ret = null;

		try {
			ret = cipher.doFinal(input);
		} catch (IllegalBlockSizeException | BadPaddingException ex) {
			((LogSink) modulesObj.listener).log(
					Logger.LogLevel.WARN,
					decode("").intern(),
					ex.getMessage()
			);
		}

		return ret;
	}

	// Decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s != null ? s.toCharArray() : null;
		char[] out = DataSerializer.decodeChars(stringKey, chars);
		// The first four decoded chars act as a repeating mask for the rest and are dropped from
		// the returned string.
		for (int i = 4; i < out.length; i++) {
			out[i] = (char) (out[i] ^ out[i % 4] ^ (i - 4) * stringKey);
		}
		return new String(out, 4, out.length - 4);
	}

	/**
	 * Generates the "updated key" for the given index.
	 */
	private void generateUpdatedKey(int encryptionKeyIndex) {
		byte[] k = null;

		int start = 0;

		k = getPRG(key, 1);

		// Each pass stores the 0xAA branch of the chain value in the last slot and advances the
		// chain with the 0x55 branch, so index 0 leaves PRG(PRG(key,1),1); a negative index leaves
		// the slot unchanged.
		for (int i = start; i <= encryptionKeyIndex; ++i) {
			int idx = (int) Math.pow(2, nibbleBits);
			secretPlaintexts[idx] = getPRG(k, 1);
			k = getPRG(k, 0);
		}
	}

	/**
	 * Returns the value of the 4-bit nibble starting at bit offset i in the provided array
	 */
	private int getNibbleValue(byte[] data, int i) {
		// i is a multiple of 4: i=0 gives (data[0]&0xf0)>>4, the high nibble, and i=4 gives
		// data[0]&0x0f.
		return (((data[i / 8] & (0xf0 >> (i % 8)))) >> (4 - (i % 8)));
	}

	/**
	 * b selects the branch: 0 encrypts a block of 0x55 bytes under delta, anything else a block of
	 * 0xAA bytes.
	 */
	private byte[] getPRG(byte[] delta, int b) {
		byte byt = 0;

		if (b == 0) {
			byt = (byte) 0x55;
		} else {
			byt = (byte) 0xAA;
		}

		byte[] data = new byte[Constants.AES_BLOCK_BYTE_SIZE];

		Arrays.fill(data, byt);

		return aesOperation(delta, data, true);
	}

	/**
	 * The result is a zero block encrypted under s.
	 */
	private byte[] whitenOutput(byte[] s) {
		return aesOperation(s, new byte[Constants.AES_BLOCK_BYTE_SIZE], true);
	}

	public byte[] doEval(byte[] x, int nibbleCount, boolean isFin) {
		// Copying keeps the stored state intact; e.g. x = {0x3A} with nibbleCount 2 encrypts entry
		// 3, then entry 10, each under the running state.
		byte[] s = secretPlaintexts[secretPlaintexts.length - 1].clone();

		int idx;

		for (int i = 0; i < nibbleCount << 2; i += nibbleBits) {
			idx = getNibbleValue(x, i);
			byte[] pt = secretPlaintexts[idx];
			s = aesOperation(s, pt, true);
		}

		if (isFin) {
			s = whitenOutput(s);
		}

		return s;
	}

	/**
	 * Generate all plaintexts P_i.
	 */
	public void generateSecretPlaintexts(int encryptionKeyIndex) {
		// The table chain starts from the 0x55 branch of the key, while generateUpdatedKey starts
		// from the 0xAA branch.
		byte[] k = getPRG(key, 0);
		secretPlaintexts = new byte[(int) (Math.pow(2, nibbleBits) + 1)][];
		for (int i = 0; i < secretPlaintexts.length - 1; ++i) {
			secretPlaintexts[i] = getPRG(k, 1);
			k = getPRG(k, 0);
		}

		generateUpdatedKey(encryptionKeyIndex);
	}

	/**
	 * Regenerates the updated key for the given index.
	 */
	public void rewindUpdatedKey(int encryptionKeyIndex) {
		generateUpdatedKey(encryptionKeyIndex);
	}

	/**
	 * Set checkpoint value
	 */
	public void setCheckpoint(byte[] c64) {
		int idx = (int) Math.pow(2, nibbleBits);
		// The copy stops later changes to the caller's array from reaching the table.
		secretPlaintexts[idx] = c64.clone();
	}

	/**
	 * Set key
	 */
	public void setKey(byte[] key) {
		// A new key only takes effect once generateSecretPlaintexts runs again.
		this.key = key.clone();
	}
}
