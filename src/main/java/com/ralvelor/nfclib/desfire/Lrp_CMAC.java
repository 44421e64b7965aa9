/*
 * Computes a 16-byte LRP CMAC. The constructor prepares the evaluation for one updated key, and
 * doMac chains the data blocks through that evaluation, masking the last block with the first or
 * second subkey as in standard CMAC.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import app.desfire.ReaderContext;
import codec.DataSerializer;

/**
 * CMAC with the LRP evaluation (the updated key of the given index, the whole block as 32 nibbles, final
 * whitening) in place of the block cipher: subkeys from the evaluation of a zero block, doubled in GF(2^128).
 */
class Lrp_CMAC extends Lrp_Eval {

	public Lrp_CMAC(byte[] key, int updatedKeyIndex) {
		super(key);
		generateSecretPlaintexts(updatedKeyIndex);
	}

	public byte[] doMac(byte[] data) {
		DataSerializer bytes = (DataSerializer) ReaderContext.getBlockOps();
		// K1 is the doubled evaluation of a zero block, and K2 is K1 doubled again.
		byte[] k1 = doubleSubkey(bytes, doEval(new byte[Constants.AES_BLOCK_BYTE_SIZE], 32, true));
		byte[] k2 = doubleSubkey(bytes, k1);
		// Empty data still counts as one block, so it is MACed as a single padded block; 20 bytes
		// make 2 blocks.
		int blocks = Math.max(1, (data.length + Constants.AES_BLOCK_BYTE_SIZE - 1) / Constants.AES_BLOCK_BYTE_SIZE);
		boolean complete = data.length > 0 && data.length % Constants.AES_BLOCK_BYTE_SIZE == 0;
		byte[] state = new byte[Constants.AES_BLOCK_BYTE_SIZE];
		for (int i = 0; i < blocks - 1; i++) {
			byte[] block = Arrays.copyOfRange(data, i * Constants.AES_BLOCK_BYTE_SIZE, (i + 1) * Constants.AES_BLOCK_BYTE_SIZE);
			state = doEval(bytes.xor(state, block), 32, true);
		}
		int last = (blocks - 1) * Constants.AES_BLOCK_BYTE_SIZE;
		// copyOfRange fills past the end of the data with zeros; with 20 bytes the last block
		// holds bytes 16 to 19, then 0x80 at index 4, then zeros.
		byte[] lastBlock = Arrays.copyOfRange(data, last, last + Constants.AES_BLOCK_BYTE_SIZE);
		if (!complete) {
			lastBlock[data.length - last] = (byte) 0x80;
		}
		return doEval(bytes.xor(state, bytes.xor(lastBlock, complete ? k1 : k2)), 32, true);
	}

	/**
	 * Shifts the block left one bit and, when a top bit falls out, folds it back with an XOR of
	 * 0x87 into the last byte.
	 */
	private static byte[] doubleSubkey(DataSerializer bytes, byte[] value) {
		byte[] doubled = bytes.shiftLeft(value);
		if ((value[0] & 0x80) != 0) {
			doubled[Constants.AES_BLOCK_BYTE_SIZE - 1] ^= (byte) 0x87;
		}
		return doubled;
	}
}
