/*
 * Encrypts or decrypts data block by block in counter style. The counter comes from the bytes
 * passed as key, read as an unsigned integer. doCrypt evaluates the counter's fixed high nibbles
 * once and stores the result as the checkpoint. Each block then evaluates only its changing low
 * nibbles to get a per-block cipher key, and the padded block is encrypted or decrypted under it.
 * The checkpoint overwrites inherited state, so doCrypt restores the updated key before it starts.
 */
package com.ralvelor.nfclib.desfire;

import java.math.BigInteger;
import java.util.Arrays;

class Lrp_LRICB extends Lrp_Eval {

	private static long stringKey = -8653372807753305373L;

	/**
	 * Used to restore the updated key at the start of every doCrypt, undoing the previous call's
	 * checkpoint.
	 */
	private final int encryptionKeyIndex;
	
	// Decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s != null ? s.toCharArray() : null;
		char seed = chars[0];
		char[] out = new char[chars.length - 1];
		for (int i = 1; i < chars.length; i++) {
			out[i - 1] = (char) (chars[i] ^ i * seed ^ stringKey);
		}
		return new String(out);
	}
	
    /**
     * Constructs the LRICB class
     */
	public Lrp_LRICB(byte[] key, int encryptionKeyIndex) {
		super(key);
		this.encryptionKeyIndex = encryptionKeyIndex;
		
		generateSecretPlaintexts(encryptionKeyIndex);
	}
	
	private byte[] LRP_LRICB_FinalTransformation(byte[] data, byte[] laddr, boolean encrypt) {
		byte[] buff = new byte[Constants.AES_BLOCK_BYTE_SIZE];
		
		if(data.length < Constants.AES_BLOCK_BYTE_SIZE) {
			// A short block (including an empty one) gets 0x80 right after its data and zeros
			// after that. The copy below covers only the data bytes and never overwrites this
			// marker; a full block gets no marker.
			buff[data.length] = (byte) 0x80;
		}
		
		if(data.length > 0) {
			System.arraycopy(data, 0, buff, 0, data.length);
		}

		return aesOperation(laddr, buff, encrypt);
	}
	
	private byte[] doCrypt(byte[] key, int reducedIVLength, byte[] data, boolean provideMoreData, boolean encrypt) {
		validateInput(data, provideMoreData);
		
		BigInteger IV = new BigInteger(1, key);
		
		int numBlocks = getNumBlocks(data, provideMoreData, encrypt);
		
		// This is the number of low nibbles that change over numBlocks increments. Only these are
		// re-evaluated per block; the rest are folded into the checkpoint.
		int nbUpdateNibbles = getNumChangingNibbles(reducedIVLength, data, IV, numBlocks);
		
		byte[] out = new byte[numBlocks<<4];
		
		byte[] rx;
		
		// The previous call's setCheckpoint replaced the starting state; without this restore,
		// evaluations would chain from it.
		rewindUpdatedKey(encryptionKeyIndex);
		
		int dataBlockIdx = 0;
		
		setCheckpoint(
				doEval(
						key, reducedIVLength - nbUpdateNibbles, false
						)
				);
		
		while(dataBlockIdx < numBlocks) {
			// process block
			byte[] tempIn = Arrays.copyOfRange(data, dataBlockIdx<<4,  (dataBlockIdx<<4)+Math.min(data.length - (dataBlockIdx<<4), Constants.AES_BLOCK_BYTE_SIZE));
			
			byte[] laddr = getReducedIV(IV, nbUpdateNibbles);
			
			rx = doEval(
					laddr, nbUpdateNibbles, true
					);
			
			rx = LRP_LRICB_FinalTransformation(tempIn, rx, encrypt);
			
			System.arraycopy(rx, 0, out, dataBlockIdx<<4, Constants.AES_BLOCK_BYTE_SIZE);
			
			// increase IV
			IV = IV.add(BigInteger.ONE);
			// The counter wraps within reducedIVLength nibbles: with 2 nibbles, 0xFF + 1 = 0x100
			// has 9 bits > 8, so it becomes 0.
			if(IV.bitLength() > reducedIVLength<<2) {
				IV = BigInteger.ZERO;
			}
			
			dataBlockIdx++;
		}
		
		// remove extra padding from decrypted data
		if(!encrypt && provideMoreData) {
			// Only decryption with provideMoreData strips, undoing the marker added for the final
			// partial or extra block.
			out = stripPadding(out);
		}
		
		return out;
	}
	
	private static int getNumBlocks(byte[] data, boolean provideMoreData, boolean encrypt) {
		int numBlocks;
		
		// For block size B, without provideMoreData the count is ceil(len/B). When encrypting with
		// provideMoreData it is floor(len/B)+1, so 2B bytes give 3 blocks and the marker always
		// has room.
		if(!provideMoreData) numBlocks = (data.length + Constants.AES_BLOCK_BYTE_SIZE-1) / Constants.AES_BLOCK_BYTE_SIZE;
		else {
			if(encrypt) {
				numBlocks = (data.length + Constants.AES_BLOCK_BYTE_SIZE) / Constants.AES_BLOCK_BYTE_SIZE;
			} else {
				numBlocks = (data.length + Constants.AES_BLOCK_BYTE_SIZE-1) / Constants.AES_BLOCK_BYTE_SIZE;
			}
		}
		
		return numBlocks;
	}
	
	private static int getNumChangingNibbles(int reducedIVLength, byte[] data, BigInteger IV, int numBlocks) {
		// The count is the bit length of IV xor (IV+numBlocks), rounded up to whole nibbles. E.g.
		// IV=0x0F, numBlocks=1: 0x0F^0x10=0x1F has 5 bits, giving 2 nibbles. numBlocks 0 gives 0.
		int nbUpdateNibbles = (IV.xor(IV.add(BigInteger.valueOf(numBlocks))).bitLength() + 3) >> 2;
		if(nbUpdateNibbles > reducedIVLength) nbUpdateNibbles = reducedIVLength;
		return nbUpdateNibbles;
	}
	
	private byte[] getReducedIV(BigInteger IV, int nbUpdateNibbles) {
		BigInteger laddr = IV.mod(BigInteger.valueOf(2).pow(nbUpdateNibbles<<2));
		
		// an odd nibble count is left-aligned by one nibble
		if((nbUpdateNibbles&1) == 1) {
			// With n=3 and low bits 0xABC, the shift gives 0xABC0, filling two whole bytes.
			laddr = laddr.shiftLeft(4);
		}
		
		int usedKeyLength = (nbUpdateNibbles+1)>>1;
		byte[] rxPrime = new byte[usedKeyLength];
		
		byte[] laddrTemp = laddr.toByteArray();
		// toByteArray may add a leading sign byte: 0xABC0 gives {0x00,0xAB,0xC0}, which is longer
		// than the 2-byte target, so the first byte is skipped. Shorter results are right-aligned.
		int inputFirstByte = (laddrTemp.length > rxPrime.length)?1:0;
		
		int outputFirstByte = rxPrime.length - laddrTemp.length + inputFirstByte;
		
		try { 
			System.arraycopy(laddrTemp, inputFirstByte, rxPrime, outputFirstByte, laddrTemp.length - inputFirstByte);
		} catch(Exception ex) {
			System.out.println(decode("").intern());
		}
		
		return rxPrime;
	}
	
	private byte[] stripPadding(byte[] buffer) {
		int paddingLength = 0;
		
		byte paddingByte = (byte) 0x80;
		
		// The scan counts bytes from the end up to and including the last 0x80. E.g.
		// [...,'i',0x80,0,0] drops 3 bytes; with no 0x80 the whole buffer counts, so an empty
		// array is returned.
		for(int pos = buffer.length-1; pos >= 0; pos--) {
			
			paddingLength++;
			
			if(buffer[pos] == paddingByte) break;
		}
		
		if(buffer.length == paddingLength) {
			return new byte[0];
		} else {
			return Arrays.copyOfRange(buffer, 0, buffer.length - paddingLength);
		}
	}
	
	private static void validateInput(byte[] input, boolean provideMoreData) {
		try {
			// Without provideMoreData, the input must be non-empty and a whole number of blocks.
			// The checked Exception reaches callers undeclared, through sneakyThrow.
			if(input.length == 0 && !provideMoreData) throw new Exception(decode("").intern());
			
			if(!provideMoreData && input.length%Constants.AES_BLOCK_BYTE_SIZE!=0) throw new Exception(decode("").intern());
		} catch(Throwable ex) {
			throw sneakyThrow(ex);
		}
	}
	
	public byte[] doDec(byte[] key, int reducedIVLength, byte[] data, boolean provideMoreData) {

		return doCrypt(
				key,
				reducedIVLength,
				data,
				provideMoreData,
				
				false
				);
	}
	
	public byte[] doEnc(byte[] key, int reducedIVLength, byte[] data, boolean provideMoreData) {

		return doCrypt(
				key,
				reducedIVLength,
				data,
				provideMoreData,
				
				true
				);
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so any Throwable is rethrown as is. The return type lets
		// callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}
}
