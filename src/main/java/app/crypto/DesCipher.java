package app.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import codec.DataSerializer;
import core.ChannelBridge;
import core.SessionKey;
import crypto.CipherEngine;
import exceptions.IntegrityException;
import util.BlockOps;

/**
 * DES and 3DES cipher engine with 8-byte blocks, ECB or CBC, no padding by the JCE. An 8-byte key is single DES,
 * 16 bytes 2-key 3DES, 24 bytes 3-key 3DES (all run as DESede). CMAC as in NIST SP 800-38B with Rb = 0x1B.
 */
public class DesCipher implements CipherEngine {
    private static final int BLOCK_SIZE = 8;

    public final ChannelBridge.ChannelMode mode;
    public final BlockOps blockOps;

    public DesCipher(ChannelBridge.ChannelMode mode, BlockOps blockOps) {
        this.mode = mode;
        this.blockOps = blockOps;
    }

    @Override
    public byte[] encrypt(SessionKey key, byte[] iv, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, mode, key, iv, data);
    }

    @Override
    public byte[] decrypt(SessionKey key, byte[] iv, byte[] data) {
        return run(Cipher.DECRYPT_MODE, mode, key, iv, data);
    }

    private static byte[] run(int direction, ChannelBridge.ChannelMode mode, SessionKey key, byte[] iv, byte[] data) {
        try {
            if (mode == ChannelBridge.ChannelMode.ECB) {
                Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(direction, ((AesKeyHolder) key).key);
                return cipher.doFinal(data);
            }
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(direction, ((AesKeyHolder) key).key, new IvParameterSpec(iv == null ? new byte[BLOCK_SIZE] : iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IntegrityException(e.getMessage());
        }
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /** ZERO/ZEROS pad with zeros, ONE_BIT/ISO7816 with 0x80 then zeros, to whole blocks; NONE leaves the data. */
    @Override
    public byte[] pad(byte[] input, PaddingType type, int insertShift) {
        if (input == null || type == PaddingType.NONE) {
            return input;
        }
        boolean isoPadding = type == PaddingType.ONE_BIT || type == PaddingType.ISO7816;
        int length = input.length + insertShift + (isoPadding ? 1 : 0);
        byte[] result = new byte[(length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE];
        System.arraycopy(input, 0, result, 0, input.length);
        if (isoPadding) {
            result[input.length] = (byte) 0x80;
        }
        return result;
    }

    @Override
    public byte[] cmac(SessionKey key, byte[] data, byte[] iv) {
        DataSerializer bytes = (DataSerializer) blockOps;
        byte[] k0 = run(Cipher.ENCRYPT_MODE, ChannelBridge.ChannelMode.ECB, key, null, new byte[BLOCK_SIZE]);
        byte[] k1 = subkey(bytes, k0);
        byte[] input;
        if (data.length > 0 && data.length % BLOCK_SIZE == 0) {
            input = data.clone();
            xorLast(bytes, input, k1);
        } else {
            input = pad(data, PaddingType.ONE_BIT, 0);
            xorLast(bytes, input, subkey(bytes, k1));
        }
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, ChannelBridge.ChannelMode.CBC, key, iv, input);
        return Arrays.copyOfRange(encrypted, encrypted.length - BLOCK_SIZE, encrypted.length);
    }

    private static byte[] subkey(DataSerializer bytes, byte[] previous) {
        byte[] shifted = bytes.shiftLeft(previous);
        if ((previous[0] & 0x80) != 0) {
            shifted[BLOCK_SIZE - 1] ^= 0x1B;
        }
        return shifted;
    }

    private static void xorLast(DataSerializer bytes, byte[] input, byte[] subkey) {
        int last = input.length - BLOCK_SIZE;
        System.arraycopy(bytes.xor(Arrays.copyOfRange(input, last, input.length), subkey), 0, input, last, BLOCK_SIZE);
    }

    @Override
    public SessionKey createKey(byte[] rawKey) {
        byte[] key24 = new byte[24];
        for (int i = 0; i < 24; i++) {
            key24[i] = rawKey[i % rawKey.length];
        }
        AesKeyHolder holder = new AesKeyHolder();
        holder.key = new SecretKeySpec(key24, "DESede");
        return holder;
    }
}
