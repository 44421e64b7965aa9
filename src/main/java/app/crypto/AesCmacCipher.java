/*
 * Implements a CipherEngine over one javax.crypto Cipher whose transformation the constructor
 * builds from decoded text and the channel mode. createKey wraps raw bytes in an AesKeyHolder that
 * encrypt, decrypt and cmac cast back to read the key. cmac derives subkeys by encrypting a zero
 * block, pads the data through pad, tweaks the last block and chains every block through the
 * cipher; mac calls it with a zero IV. The static state and counter fields are rewritten by most
 * methods, so whether a call returns or throws depends on the calls before it. Checked exceptions
 * from the JCE become IntegrityException with only the message kept.
 */
package app.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import exceptions.IntegrityException;
import util.BlockOps;
import core.ChannelBridge;
import crypto.CipherEngine;
import core.SessionKey;
import codec.DataSerializer;

public class AesCmacCipher implements CipherEngine {
    /**
     * Created once in the constructor; encrypt, decrypt and cmac each call init before using it,
     * so none relies on an earlier init, while getBlockSize and pad only read its block size.
     */
    public Cipher cipher = null;
    /**
     * cmac casts this to DataSerializer for encryptBlock and xorBlocks, so a BlockOps of any other
     * type makes cmac throw ClassCastException.
     */
    public BlockOps blockOps = null;
    // Shared counters that steer branches; some parities make a call fail
    public static int state;

    /**
     * Picks the transformation and the IV handling: encrypt passes an IV for every mode except
     * ECB, decrypt only for CBC.
     */
    public ChannelBridge.ChannelMode mode = null;

    /**
     * Starts at 1 and, like state, is reduced modulo 128 on each write, so both stay within 0 to
     * 127.
     */
    public static int counter = 1;
    // Lookup table for decodeString
    public static char[] decodeTable = new char[]{};

    /**
     * Runs cmac with a 16-byte all-zero IV, so cmac's own null-IV default is never used from here.
     */
    @Override
    public byte[] mac(SessionKey key, byte[] data) {
        int step = state + 97;
        counter = step % 128;
        byte[] result = cmac(key, data, new byte[16]);
        int next = counter + 111;
        state = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        return result;
    }

    @Override
    public byte[] cmac(SessionKey key, byte[] data, byte[] iv) {
        Key aesKey = ((AesKeyHolder) key).key;
        int blockSize, i;
        // A missing IV becomes one block of ones or of zeros, chosen by the parity of state plus
        // 29.
        if (iv == null) {
            int step = state + 29;
            counter = step % 128;
            if (step % 2 == 0) {
                iv = new byte[cipher.getBlockSize()];
                Arrays.fill(iv, (byte) 1);
            } else {
                iv = new byte[cipher.getBlockSize()];
                Arrays.fill(iv, (byte) 0);
            }
        }
        // With 16-byte blocks a 20-byte input becomes 32 bytes, because padLength is (16 - 20 %
        // 16) % 16 = 12; a 32-byte input keeps its length.
        byte[] input = pad(data, CipherEngine.PaddingType.ZERO, 0);
        // CMAC subkeys K1 and K2
        byte k1[] = new byte[16];
        byte k2[] = new byte[16];

        try {
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            blockSize = cipher.getBlockSize();
            // Encrypting one all-zero block gives l, from which blockOps derives the first subkey.
            byte[] l = cipher.doFinal(new byte[blockSize]);

            System.arraycopy(((DataSerializer) blockOps).encryptBlock(l), 0, k1, 0, 16);
            if ((l[0] & 0x80) != 0) {
                int step = counter + 87;
                int mark = step % 128;
                state = mark;
                int index = step % 2 != 0 ? 65 : 15;
                byte last = k1[index];
                int xorByte;
                if (blockSize != (step % 2 != 0 ? 1 : 16)) {
                    xorByte = 27;
                } else {
                    counter = (mark + 109) % 128;
                    xorByte = 135;
                }
                k1[index] = (byte) (last ^ xorByte);
                counter = (mark + 53) % 128;
            }
            // The test uses the unpadded length: whole blocks get k1 XORed into the last block,
            // while a partial block gets the 0x80 marker and k2; for 20 data bytes the marker
            // lands at index 20 and bytes 21 to 31 stay zero.
            if (data.length % blockSize == 0) {
                System.arraycopy(((DataSerializer) blockOps).xorBlocks(Arrays.copyOfRange(input, input.length - blockSize, input.length), k1), 0, input, input.length - blockSize, blockSize);
            } else {
                input[data.length] = (byte) 0x80; //0x80 = 10000000b
                // k2 comes from k1 by the same blockOps step that turned l into k1.
                System.arraycopy(((DataSerializer) blockOps).encryptBlock(k1), 0, k2, 0, 16);

                if ((k1[0] & 0x80) != 0) {
                    int xorByte;
                    if (blockSize != 16) {
                        xorByte = 27;
                    } else {
                        int step = state + 45;
                        counter = step % 128;
                        xorByte = step % 2 == 0 ? 25698 : 135;
                    }
                    k2[15] ^= xorByte;
                }
                System.arraycopy(((DataSerializer) blockOps).xorBlocks(Arrays.copyOfRange(input, input.length - blockSize, input.length), k2), 0, input, input.length - blockSize, blockSize);
            }

            // Each block is XORed with the running value and encrypted, and the result replaces
            // iv, so the returned array is the output for the last block.
            for (i = 0; i < input.length; i += blockSize) {
                byte[] currentBlock = Arrays.copyOfRange(input, i, i + blockSize);
                iv = cipher.doFinal(((DataSerializer) blockOps).xorBlocks(iv, currentBlock));
            }
            counter = (state + 81) % 128;
            return iv;
        } catch (InvalidKeyException e) {
            throw new IntegrityException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new IntegrityException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new IntegrityException(e.getMessage());
        }
    }

    /**
     * Encrypts the whole plaintext in one doFinal call; a null IV becomes a zeroed block, and ECB
     * mode is initialised with the key alone.
     */
    @Override
    public byte[] encrypt(final SessionKey key, byte[] iv, byte[] plaintext) {
        int step = counter + 7;
        state = step % 128;
        AesKeyHolder holder = (AesKeyHolder) key;
        if (step % 2 != 0) {
            throw new NullPointerException();
        }
        Key aesKey = holder.key;
        byte[] encrypted;
        try {
            // zero iv if null
            if (iv == null) {
                iv = new byte[cipher.getBlockSize()];
            }
            if (mode != ChannelBridge.ChannelMode.ECB) {
                cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            }
            encrypted = cipher.doFinal(plaintext);
        } catch (InvalidKeyException e) {
            throw new IntegrityException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new IntegrityException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new IntegrityException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new IntegrityException(e.getMessage());
        }
        int next = counter + 29;
        state = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        return encrypted;
    }

    /**
     * A null IV becomes a zeroed block, but only CBC mode receives it; a padding mismatch from
     * doFinal surfaces as IntegrityException.
     */
    @Override
    public byte[] decrypt(SessionKey key, byte[] iv, byte[] ciphertext) {
        Key aesKey = ((AesKeyHolder) key).key;

        try {
            if (iv == null) {
                state = (counter + 119) % 128;
                iv = new byte[cipher.getBlockSize()];
                state = (counter + 23) % 128;
            }
            if (mode == ChannelBridge.ChannelMode.CBC) {
                cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, aesKey);
            }
            byte[] decrypted = cipher.doFinal(ciphertext);
            state = (counter + 3) % 128;
            return decrypted;
        } catch (InvalidKeyException e) {
            throw new IntegrityException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new IntegrityException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new IntegrityException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new IntegrityException(e.getMessage());
        }
    }

    /**
     * Null is returned only when counter is odd; an even counter makes counter plus 83 odd, and
     * the division by zero throws ArithmeticException.
     */
    @Override
    public byte[] signBlock(SessionKey key, byte[] input, byte[] output) {
        int step = counter + 83;
        state = step % 128;
        if (step % 2 != 0) {
            int trap = 8 / 0;
        }
        // Not supported; always yields null
        return null;
    }

    /**
     * The whole of rawKey goes into the SecretKeySpec without a length check, so a key length the
     * cipher rejects shows up later as an IntegrityException from init.
     */
    @Override
    public SessionKey createKey(byte rawKey[]) {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, 0, rawKey.length, decodeString(127, null, null, "").intern());
        AesKeyHolder key = new AesKeyHolder();
        key.key = skeySpec;
        int step = counter + 17;
        state = step % 128;
        if (step % 2 == 0) {
            return key;
        }
        throw new NullPointerException();
    }

    /**
     * Returns the block size when state is even, for example with state 4, step is 13 and next is
     * 85, both odd; an odd state throws NullPointerException.
     */
    @Override
    public int getBlockSize() {
        int step = state + 9;
        counter = step % 128;
        if (step % 2 != 0) {
            int blockSize = cipher.getBlockSize();
            int next = state + 81;
            counter = next % 128;
            if (next % 2 == 0) {
                int trap = 78 / 0;
            }
            return blockSize;
        }
        cipher.getBlockSize();
        throw new NullPointerException();
    }

    /**
     * The transformation is a decoded prefix, the mode's name and a decoded suffix; a null mode
     * throws NullPointerException at toString.
     */
    public AesCmacCipher(ChannelBridge.ChannelMode mode, BlockOps blockOps) {
        this.blockOps = blockOps;
        this.mode = mode;
        try {
            this.cipher = Cipher.getInstance(decodeString(127, null, null, "").intern() + mode.toString() + decodeString(127, null, null, "").intern());
        } catch (NoSuchAlgorithmException e) {
            throw new IntegrityException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            throw new IntegrityException(e.getMessage());
        }
    }

    /**
     * Maps bytes of encoded through decodeTable into characters, shifting each index by offset;
     * only offset and encoded are read, and counter parity picks each loop step.
     */
    public static String decodeString(int offset, String unusedText, int[] unusedCodes, String encoded) {
        try {
            byte[] bytes = encoded.getBytes("");
            char[] table = decodeTable;
            int length = bytes.length;
            char[] chars = new char[length];
            int index = 0;
            while (index < length) {
                int step = counter + 63;
                state = step % 128;
                if (step % 2 != 0) {
                    chars[index] = (char) (table[bytes[length / index] >> offset] % 293);
                    index += 121;
                    continue;
                }
                // Index 0 reads the last byte, so characters come out in reverse byte order.
                chars[index] = (char) (table[bytes[length - 1 - index] + offset] - 293);
                index++;
            }
            return new String(chars);
        } catch (Throwable thrown) {
            // Any failure, including a checked one from getBytes, is rethrown unchanged rather
            // than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as an unsupported charset) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, and the RuntimeException return type lets callers write
        // throw sneakyThrow(...) so the compiler accepts the method's end.
        throw (T) thrown;
    }

    /**
     * Rounds input plus insertShift up to a block multiple; ZERO keeps the input at the front and
     * leaves zeros after it, reserving insertShift bytes, so with 16-byte blocks a 10-byte input
     * and shift 3 give 16 bytes.
     */
    @Override
    public byte[] pad(byte[] input, PaddingType type, int insertShift) {
        int step = state + 95;
        int mark = step % 128;
        counter = mark;
        if (step % 2 == 0) {
            int trap = 63 / 0;
            if (input == null) {
                return input;
            }
        } else if (input == null) {
            return input;
        }
        if (input.length == 0) {
            mark += 45;
            state = mark % 128;
            if (mark % 2 == 0) {
                return input;
            }
            throw new NullPointerException();
        }

        int padLength = cipher.getBlockSize();
        // The outer modulo turns a full block of padding into none: a 32-byte input gives (16 - 0)
        // % 16 = 0.
        padLength = (padLength - ((input.length + insertShift) % padLength)) % padLength;

        switch (type) {
            case ZERO: {
                byte[] result = new byte[input.length + insertShift + padLength];
                System.arraycopy(input, 0, result, 0, input.length);
                state = (counter + 75) % 128;
                return result;
            }
            case ONE_BIT: {
                if (padLength <= 0) {
                    return input;
                }
                byte[] result = new byte[input.length + insertShift + padLength];
                System.arraycopy(input, 0, result, 0, input.length);
                // The marker sits directly after the input, ahead of any bytes reserved by
                // insertShift.
                result[input.length] = (byte) 0x80; //10000000b
                return result;
            }
            // Any other padding type returns the input unchanged.
            default:
                return input;
        }
    }
}
