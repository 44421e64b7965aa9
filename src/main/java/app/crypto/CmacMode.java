/*
 * Wraps one javax.crypto Cipher, chosen in the constructor from the channel mode, and exposes
 * block encryption, decryption, a subkey-based MAC, a chained-block tag, padding and key creation
 * through the CipherEngine interface. Every operation re-initializes the shared cipher field with
 * the key taken from an AesKeyHolder before calling doFinal. The MAC and chained methods do their
 * own block chaining with shiftLeft and xor from the blockOps helper. Provider exceptions are
 * rethrown as IntegrityException. Algorithm names and messages are rebuilt at run time by unpack
 * from int arrays and the static tableKeys table.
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

import codec.DataSerializer;
import util.BlockOps;
import crypto.CipherEngine;
import core.ChannelBridge;
import core.SessionKey;
import exceptions.IntegrityException;
import exceptions.ParameterException;
import codec.CharArrayMixer;

public class CmacMode implements CipherEngine {

    /**
     * The mode decides which transformation the cipher gets; only ECB and CBC produce a Cipher
     * instance. blockOps is later cast to DataSerializer, so it must be one.
     */
    public CmacMode(ChannelBridge.ChannelMode mode, BlockOps blockOps) {
        this.blockOps = blockOps;
        this.mode = mode;

        switch (mode) {
            case ECB:
                try {
                    cipher = Cipher.getInstance(unpack(new int[]{1510871564, 1709816702, -1466655050, 633508533, 1541115073, -946659324, -654673344, 84870204, 1675343964, 156425378}, 20).intern());
                } catch (NoSuchAlgorithmException e) {
                    // Only the provider's message is carried over; the original exception is not
                    // attached as a cause.
                    throw new IntegrityException(e.getMessage());
                } catch (NoSuchPaddingException e) {
                    throw new IntegrityException(e.getMessage());
                }
                return;
            case CBC:
                try {
                    cipher = Cipher.getInstance(unpack(new int[]{1510871564, 1709816702, -776501490, -2134485458, -1953960132, 1678590002, -654673344, 84870204, 1675343964, 156425378}, 20).intern());
                } catch (NoSuchAlgorithmException e2) {
                    throw new IntegrityException(e2.getMessage());
                } catch (NoSuchPaddingException e3) {
                    throw new IntegrityException(e3.getMessage());
                }
                return;
            // Any other mode leaves cipher null, so every later method that asks the cipher for
            // its block size would fail.
            default:
                return;
        }
    }

    /**
     * Encrypts the whole block in one doFinal call, so the cipher is freshly initialized and fully
     * reset on every call.
     */
    @Override
    public byte[] encrypt(SessionKey sessionKey,byte[] iv,byte[] block)
    {
        int i = stateMarker + 49;
        stateCounter = i % 128;
        int i2 = i % 2;
        AesKeyHolder holder = (AesKeyHolder) sessionKey;
        Key key = null;

        if (i2 == 0) {
            key = holder.key;
            try {
                int i3 = 73 / 0;
                if (iv == null) {
                    iv = new byte[this.cipher.getBlockSize()];
                }
            } catch (Throwable th) {
                throw th;
            }
        } else {
            key = holder.key;
            // A missing IV becomes an all-zero block as long as the cipher's block.
            if (iv == null) {
                iv = new byte[this.cipher.getBlockSize()];
            }
        }

        IvParameterSpec ips = new IvParameterSpec(iv);
        try {
            // Only CBC is given the IV; ECB is initialized with the key alone, so the iv argument
            // has no effect there. Opmode 1 is Cipher.ENCRYPT_MODE.
            if ((this.mode == ChannelBridge.ChannelMode.CBC ? 'F' : 'D') != 'F') {
                this.cipher.init(1, key);
            } else {
                this.cipher.init(1, key, ips);
                i = stateCounter + 97;
                stateMarker = i % 128;
                int i6 = i % 2;
            }
        } catch (InvalidKeyException e) {
            throw new IntegrityException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e2) {
            throw new IntegrityException(e2.getMessage());
        }
        try {
            // Whether the input length must be a block multiple depends on the transformation; a
            // rejected length or bad padding comes back as IntegrityException.
            return this.cipher.doFinal(block);
        } catch (IllegalBlockSizeException e3) {
            throw new IntegrityException(e3.getMessage());
        } catch (BadPaddingException e4) {
            throw new IntegrityException(e4.getMessage());
        }
    }

    /**
     * Mirrors encrypt with opmode 2, Cipher.DECRYPT_MODE: a null IV becomes a zero block, and only
     * CBC uses the IV.
     */
    @Override
    public byte[] decrypt(SessionKey sessionKey,byte[] iv,byte[] block)
    {
        int i = stateMarker + 85;
        stateCounter = i % 128;
        int i2 = i % 2;
        AesKeyHolder holder = (AesKeyHolder) sessionKey;

        Key key = holder.key;
        if ((iv == null ? 'R' : '.') != '.') {
            iv = new byte[this.cipher.getBlockSize()];
        }
        IvParameterSpec ips = new IvParameterSpec(iv);
        try {
            if (this.mode != ChannelBridge.ChannelMode.CBC) {
                this.cipher.init(2, key);
            } else {
                i = stateMarker + 13;
                stateCounter = i % 128;
                int i3 = i % 2;
                if (i3 == 0) {
                    this.cipher.init(2, key, ips);
                } else {
                    this.cipher.init(2, key, ips);
                }
            }
        } catch (InvalidKeyException e) {
            throw new IntegrityException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e2) {
            throw new IntegrityException(e2.getMessage());
        }
        try {
            return this.cipher.doFinal(block);
        } catch (IllegalBlockSizeException e3) {
            throw new IntegrityException(e3.getMessage());
        } catch (BadPaddingException e4) {
            throw new IntegrityException(e4.getMessage());
        }
    }

    /**
     * Derives subkeys k1 and k2 from the encrypted zero block, masks the last block with one of
     * them and chains every block through the cipher; the final chained block is the tag. A null
     * ivec starts the chain from zeros.
     */
    @Override
    public byte[] mac(SessionKey sessionKey,byte[] msg,byte[] ivec)
    {
        Key key = ((AesKeyHolder) sessionKey).key;
        int blockSize = this.cipher.getBlockSize();
        if (!(ivec != null)) {
            ivec = new byte[this.cipher.getBlockSize()];
            Arrays.fill(ivec, (byte) 0);
            int i = stateMarker + 121;
            stateCounter = i % 128;
            int i2 = i % 2;
        }
        // Zero padding rounds the message up to whole blocks. For example, 20 bytes with a 16-byte
        // block become 32 bytes.
        byte[] p = pad(msg, CipherEngine.PaddingType.ZEROS, 0);
        byte[] k1 = new byte[blockSize];
        byte[] k2 = new byte[blockSize];
        try {
            Cipher c = this.cipher;
            if ((this.mode == ChannelBridge.ChannelMode.CBC ? 'T' : '3') != 'T') {
                c = this.cipher;
            }
            try {
                // The cipher is initialized without an IV, so each doFinal below works on one
                // block and chaining happens only through the manual xor.
                c.init(1, key);
            } catch (InvalidKeyException e) {
                throw new IntegrityException(e.getMessage());
            }
            int i3 = 135;
            // first subkey: the encrypted zero block shifted left, reduced when its top bit was set
            byte[] L = this.cipher.doFinal(new byte[blockSize]);
            System.arraycopy(((DataSerializer) this.blockOps).shiftLeft(L), 0, k1, 0, blockSize);

            if ((L[0] & 128) != 0) {
                int i = stateCounter + 103;
                stateMarker = i % 128;
                int i6 = i % 2;
                int i4;
                int i5;
                if (i6 != 0) {
                    i4 = blockSize + 0;
                    i5 = (blockSize == 24 ? 'W' : 'k') != 'k' ? 135 : 27;
                } else {
                    i4 = blockSize - 1;
                    // The constant is 135 for 16-byte blocks and 27 for any other size. It is
                    // XORed into the last byte of k1 only when the encrypted zero block L had its
                    // top bit set.
                    i5 = blockSize == 16 ? 135 : 27;
                }
                k1[i4] = (byte) (k1[i4] ^ i5);
            }
            // For a partial last block, the byte right after the message becomes 0x80
            // (Byte.MIN_VALUE). For example, with 20 bytes p[20] is set inside the zero-padded
            // 32-byte array, and k2 masks the last block.
            if ((msg.length % blockSize == 0 ? '*' : 16) != '*') {
                p[msg.length] = Byte.MIN_VALUE;
                // second subkey, used when the last block had to be padded
                System.arraycopy(((DataSerializer) this.blockOps).shiftLeft(k1), 0, k2, 0, blockSize);
                if ((k1[0] & 128) != 0) {
                    // k2 is k1 shifted left, reduced with the same constants when k1's top bit was
                    // set.
                    k2[blockSize - 1] ^= blockSize != 16 ? 27 : i3;
                }
                System.arraycopy(((DataSerializer) this.blockOps).xor(Arrays.copyOfRange(p, p.length - blockSize, p.length), k2), 0, p, p.length - blockSize, blockSize);
            } else {
                // A message that fills whole blocks gets no marker byte, and its last block is
                // masked with k1 instead.
                System.arraycopy(((DataSerializer) this.blockOps).xor(Arrays.copyOfRange(p, p.length - blockSize, p.length), k1), 0, p, p.length - blockSize, blockSize);
            }
            // Each step computes ivec = E(ivec xor block), so ivec ends up holding the last
            // ciphertext block.
            for (int i10 = 0; i10 < p.length; i10 += blockSize) {
                ivec = this.cipher.doFinal(((DataSerializer) this.blockOps).xor(ivec, Arrays.copyOfRange(p, i10, i10 + blockSize)));
            }
            int i14 = stateCounter + 115;
            stateMarker = i14 % 128;
            if (i14 % 2 == 0) {
                return ivec;
            }
            throw new NullPointerException();
        } catch (IllegalBlockSizeException e2) {
            throw new IntegrityException(e2.getMessage());
        } catch (BadPaddingException e3) {
            throw new IntegrityException(e3.getMessage());
        }
    }

    /**
     * Zero-pads the input, chains every block from an all-zero start and returns only the last
     * block, not the whole ciphertext. An empty input returns the zero block unchanged.
     */
    @Override
    public byte[] encryptChained(SessionKey sessionKey,byte[] plain)
    {
        int i;
        byte[] r;
        int i2;
        Key key = ((AesKeyHolder) sessionKey).key;
        byte[] iv = new byte[this.cipher.getBlockSize()];
        IvParameterSpec ips = new IvParameterSpec(iv);
        try {
            // In CBC the zero IV is passed. doFinal returns the cipher to its initialized state,
            // so every block below starts again from that zero IV and only the loop's xor links
            // the blocks.
            if ((this.mode == ChannelBridge.ChannelMode.CBC ? 'I' : 0) != 'I') {
                this.cipher.init(1, key);
            } else {
                this.cipher.init(1, key, ips);
            }
        } catch (InvalidKeyException e) {
            throw new IntegrityException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e2) {
            throw new IntegrityException(e2.getMessage());
        }
        int bs = this.cipher.getBlockSize();
        byte[] pb_in = new byte[bs];
        // For example, 20 input bytes with a 16-byte block give bIn of 32 bytes: two passes, and a
        // 16-byte result.
        byte[] bIn = pad(plain, CipherEngine.PaddingType.ZEROS, 0);
        i = stateCounter + 113;
        stateMarker = i % 128;
        int i3 = i % 2;
        r = pb_in;
        int i4 = 0;
        while ((i4 < bIn.length ? 'O' : '6') == 'O') {
            i = stateMarker + 39;
            stateCounter = i % 128;
            i2 = i % 2;
            try {
                // The slice i4..i4+bs is always full because bIn's length is a multiple of bs.
                r = this.cipher.doFinal(((DataSerializer) this.blockOps).xor(r, Arrays.copyOfRange(bIn, i4, i4 + bs)));
                i4 += bs;
            } catch (IllegalBlockSizeException e22) {
                throw new IntegrityException(e22.getMessage());
            } catch (BadPaddingException e22) {
                throw new IntegrityException(e22.getMessage());
            }
        }
        return r;
    }

    /**
     * This operation is rejected on every call: it always throws ParameterException with an
     * unpacked message.
     */
    @Override
    public byte[] unsupportedOperation(SessionKey sKey, byte[] iv, byte[] dataIn) {
        throw new ParameterException(unpack(new int[]{-1296762238, 1651850290, -552962796, -34705591, 815837943, -378953316, -1478818711, 619949815, -137280706, 830326442, -404599770, 523525076, -243966865, 679302790, -355658567, -617865366, 1453127915, -1058722996, 1501780414, -1692933520, 452983708, 2079104459, -672848900, -1383344421, 30276109, 1082016505, 230663225, 735837784, -184612733, -1428916766, 2137034659, -522252498}, 63).intern());
    }

    /**
     * Wraps the raw key bytes with an unpacked algorithm name. Their length is not checked here; a
     * length the cipher rejects only surfaces at init as IntegrityException.
     */
    @Override
    public SessionKey makeKey(byte[] k)
    {
        SecretKeySpec sks = new SecretKeySpec(k, unpack(new int[]{1510871564, 1709816702, -695981109, 1643190781}, 6).intern());
        AesKeyHolder ret = new AesKeyHolder();
        ret.key = sks;
        int i = stateMarker + 77;
        stateCounter = i % 128;
        int i2 = i % 2;
        return ret;
    }

    /**
     * Delegates to the cipher, so it needs a constructor mode that created one.
     */
    @Override
    public int getBlockSize()
    {
        int i = stateCounter + 103;
        stateMarker = i % 128;
        int i2 = i % 2;
        int bs = this.cipher.getBlockSize();
        i = stateCounter + 93;
        stateMarker = i % 128;
        int i3 = i % 2;
        return bs;
    }

    /**
     * Pads so that the input length plus ulp reaches a block multiple. The input stays at the
     * front and the rest of the output is zeros, so the ulp extra bytes are counted but not
     * written.
     */
    @Override
    public byte[] pad(byte[] in,CipherEngine.PaddingType pt,int ulp)
    {
        if (!(in != null)) {
            int i = stateCounter + 81;
            stateMarker = i % 128;
            if (i % 2 == 0) {
                return in;
            }
            try {
                Object obj = null;
                obj.toString();
                return in;
            } catch (Throwable th) {
                throw th;
            }
        } else if (in.length == 0) {
            // An empty input is returned as is, with no padding block added.
            return in;
        } else {
            byte[] out;
            int bs = this.cipher.getBlockSize();
            // Example: 20 bytes, ulp 0 and block 16 give mod 12. An aligned length would give 16,
            // which is reset to 0.
            int mod = bs - (in.length + ulp) % bs;
            if (mod == bs) {
                mod = 0;
            }
            switch (pt) {
                case ISO7816:
                    // For ISO7816, 0x80 follows the data when padding is needed. An already
                    // aligned input is returned unchanged, without an extra block.
                    if ((mod > 0 ? 'S' : '-') != '-') {
                        int i3 = stateMarker + 49;
                        stateCounter = i3 % 128;
                        if (!(i3 % 2 == 0)) {
                            out = new byte[((in.length + ulp) + mod)];
                            System.arraycopy(in, 0, out, 0, in.length);
                            out[in.length] = Byte.MIN_VALUE;
                            return out;
                        }
                        out = new byte[((in.length + ulp) + mod)];
                        System.arraycopy(in, 0, out, 0, in.length);
                        out[in.length] = Byte.MIN_VALUE;
                        return out;
                    }
                    return in;
                case ZEROS:
                    // A zero mod with a nonzero ulp still returns a copy that is ulp bytes longer.
                    out = new byte[((in.length + ulp) + mod)];
                    System.arraycopy(in, 0, out, 0, in.length);
                    return out;
                // Padding types without a case here return the input untouched.
                default:
                    return in;
            }
        }
    }

    // Unpacks characters stored two per int, deciphered with a copy of the key table.
    public static String unpack(int[] out, int k) {
        int i = stateCounter + 89;
        stateMarker = i % 128;
        int i2 = i % 2;
        int i3;
        char[] bulk;
        char[] inputBuffer;
        int[] popArray;

        if (i2 != 0) {
            bulk = new char[2];
            inputBuffer = new char[(out.length % 0)];
            popArray = (int[]) tableKeys.clone();
            i3 = 1;
        } else {
            // Each step of this branch reads two ints and writes four chars, so the buffer holds
            // twice as many chars as there are ints.
            bulk = new char[4];
            inputBuffer = new char[(out.length << 1)];
            popArray = (int[]) tableKeys.clone();
            i3 = 0;
        }

        while ((i3 < out.length ? '-' : '1') == '-') {
            // The high and low 16 bits of each int become two chars.
            bulk[0] = (char) (out[i3] >> 16);
            bulk[1] = (char) out[i3];
            bulk[2] = (char) (out[i3 + 1] >> 16);
            bulk[3] = (char) out[i3 + 1];
            // The transform works on a clone of tableKeys, so the shared table stays unchanged
            // between calls.
            CharArrayMixer.transform(bulk, popArray, false);
            int i4 = stateCounter + 43;
            stateMarker = i4 % 128;
            int i5 = i4 % 2;
            int j = i3 << 1;
            inputBuffer[j] = bulk[0];
            inputBuffer[j + 1] = bulk[1];
            inputBuffer[j + 2] = bulk[2];
            inputBuffer[j + 3] = bulk[3];
            i3 += 2;
        }
        // k is the length of the result; the chars after it are dropped. For example, 4 ints give
        // 8 chars and k = 6 keeps the first 6.
        return new String(inputBuffer, 0, k);
    }

    /**
     * A shared static table, cloned on each unpack call before use.
     */
    public static int[] tableKeys = {1754891208, -640618583, -1501824435, -967357615, -120096964, -1530469960, -379103397, -2077643756, 1329528272, -263064596, 1907111065, -1456573646, 867035872, -258381300, -550638925, 1458766253, -2057820009, -1960472551};
    /**
     * Static counters shared by all instances and every thread. They are kept modulo 128, and
     * their parity selects branches in several methods.
     */
    public static int stateCounter = 1;
    public static int stateMarker;
    public ChannelBridge.ChannelMode mode;
    /**
     * A single stateful Cipher that each operation re-initializes, so calls on one instance must
     * not overlap.
     */
    public Cipher cipher = null;
    /**
     * Supplies shiftLeft and xor through a DataSerializer cast.
     */
    public BlockOps blockOps = null;
}
