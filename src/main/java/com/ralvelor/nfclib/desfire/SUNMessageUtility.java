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

import app.crypto.ChannelRegistry;
import crypto.CipherEngine;
import app.crypto.LogSink;

import exceptions.IntegrityException;
import exceptions.NfcIoException;

import core.ChannelBridge;
import crypto.CipherEngine;
import util.Logger;
import core.SessionKey;

class SUNMessageUtility {

    private static int cursor;
    private static int stateCounter = 1;
    private static char[] table = new char[0];
    private static long key = -1996289443563336738L;

    /**
     * Verifies a Secure Dynamic Messaging MAC in AES mode. A session vector is built from a fixed prefix, the UID and
     * the read counter, the MAC session key is derived from it with the given key, and the MAC over the message (or
     * over empty input when there is no message) is truncated to its odd-indexed bytes and compared with the expected
     * MAC.
     *
     * @param readerContext reader context.
     * @param message data the MAC is computed over.
     * @param uid UID appended to the session vector.
     * @param readCounter read counter appended to the session vector.
     * @param sdmFileReadKey key used to derive the MAC session key.
     * @param mac expected MAC.
     * @return true if the calculated MAC matches the expected one.
     */
    public static boolean verifySecureDynamicMessagingMacAESMode(ReaderContext readerContext, byte[] message,
                                                                 byte[] uid, byte[] readCounter,
                                                                 byte[] sdmFileReadKey, byte[] mac) {
        byte[] sessionVector = new byte[]{(byte) 0x3C, (byte) 0xC3, 0x00, 0x01, 0x00, (byte) 0x80};

        try {
            if (uid != null && uid.length > 0) {
                int next = cursor + 103;
                stateCounter = next % 128;
                if (next % 2 == 0) {
                    byte[][] parts = new byte[4][];
                    parts[0] = sessionVector;
                    parts[1] = uid;
                    sessionVector = ((DataSerializer) ReaderContext.getProvider()).concat(parts);
                } else {
                    sessionVector = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{sessionVector, uid});
                }
            }

            if (readCounter != null && readCounter.length > 0) {
                int next = stateCounter + 73;
                cursor = next % 128;
                sessionVector = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{sessionVector,
                        ((DataSerializer) ReaderContext.getProvider()).reverse(readCounter)});
            }
            ((LogSink) readerContext.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 0, 11).intern(),
                    (decodeString('\0', 11, 17).intern()) +
                            ((DataSerializer) ReaderContext.getProvider()).toHexString(sessionVector));

            CipherEngine sessionKeyCipherEngine = (CipherEngine) ((ChannelRegistry) readerContext.channel)
                    .getCryptoGram(ChannelBridge.ChannelMode.ECB);
            byte[] sessionKeyRaw = sessionKeyCipherEngine.pad(sessionVector, CipherEngine.PaddingType.NONE, 0);

            final byte[] sdmMACKey = sessionKeyCipherEngine.mac(sessionKeyCipherEngine.createKey(sdmFileReadKey),
                    sessionKeyRaw);

            ((LogSink) readerContext.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 0, 11).intern(),
                    (decodeString('\0', 28, 17).intern()) +
                            ((DataSerializer) ReaderContext.getProvider()).toHexString(sdmMACKey));
            final SessionKey sessionkey = sessionKeyCipherEngine.createKey(sdmMACKey);

            if (message != null) {
                int next = stateCounter + 51;
                cursor = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                if (message.length != 0) {
                    byte[] response = sessionKeyCipherEngine.mac(sessionkey, message);
                    ((LogSink) readerContext.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 0, 11).intern(),
                            (decodeString('\0', 45, 21).intern()) +
                                    ((DataSerializer) ReaderContext.getProvider()).toHexString(response));
                    // keep only the odd-indexed bytes of the MAC
                    for (int y = 1, x = 0; y < 16; y = y + 2) {
                        response[x++] = response[y];
                    }
                    byte[] responseTruncatedMac = Arrays.copyOfRange(response, 0, 8);
                    ((LogSink) readerContext.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 0, 11).intern(),
                            (decodeString('\ub49c', 66, 23).intern()) +
                                    ((DataSerializer) ReaderContext.getProvider()).toHexString(responseTruncatedMac));
                    return Arrays.equals(mac, responseTruncatedMac);
                }
            }
            boolean result = handleEmptyInputDataCMACCalculation(sdmMACKey, mac);
            int next = stateCounter + 43;
            cursor = next % 128;
            return result;
        } catch (NfcIoException exception) {
            throw exception;
        }

    }

    /**
     * Verifies a Secure Dynamic Messaging MAC in LRP mode. The MAC input is built from a fixed prefix, the UID and the
     * read counter, the MAC session key is derived from it with an LRP CMAC under the given key, and the LRP CMAC over
     * the message is truncated to its odd-indexed bytes and compared with the expected MAC.
     *
     * @param readerContext reader context.
     * @param message data the MAC is computed over.
     * @param uid UID copied into the MAC input.
     * @param readCounter read counter copied into the MAC input.
     * @param sdmFileReadKey key used to derive the MAC session key.
     * @param mac expected MAC.
     * @return true if the calculated MAC matches the expected one.
     */
    public static boolean verifySecureDynamicMessagingMacLRPMode(ReaderContext readerContext, byte[] message,
                                                                 byte[] uid, byte[] readCounter,
                                                                 byte[] sdmFileReadKey, byte[] mac) {
        byte[] macInputSDM;
        int next = stateCounter + 117;
        cursor = next % 128;
        if (next % 2 != 0) {
            macInputSDM = new byte[23];
            macInputSDM[0] = 0;
            macInputSDM[1] = 1;
            macInputSDM[4] = 0x00;
            macInputSDM[2] = 0x2c;
        } else {
            macInputSDM = new byte[16];
            macInputSDM[0] = 0;
            macInputSDM[1] = 1;
            macInputSDM[2] = 0x00;
            macInputSDM[3] = (byte) 0x80;
        }
        if (uid != null && uid.length > 0) {
            System.arraycopy(uid, 0, macInputSDM, 4, uid.length);
            next = stateCounter + 97;
            cursor = next % 128;
        }
        if (readCounter != null) {
            next = cursor + 49;
            stateCounter = next % 128;
            if (readCounter.length > 0) {
                final byte[] readCtrForMAC = ((DataSerializer) ReaderContext.getProvider()).reverse(readCounter);
                int uidLength;
                if (uid != null) {
                    uidLength = uid.length;
                } else {
                    next = stateCounter + 125;
                    cursor = next % 128;
                    uidLength = 0;
                }
                System.arraycopy(readCtrForMAC, 0, macInputSDM, 4 + uidLength, readCtrForMAC.length);
                next = stateCounter + 7;
                cursor = next % 128;
            }
        }
        macInputSDM[14] = 0x1e; // terminating 1e.
        macInputSDM[15] = (byte) 0xE1; // terminating e1.
        ((LogSink) readerContext.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 0, 11).intern(),
                (decodeString('\u2c2e', 106, 22).intern()) +
                        ((DataSerializer) ReaderContext.getProvider()).toHexString(macInputSDM));

        // derive the MAC session key from the MAC input
        Lrp_CMAC lrpCmac = new Lrp_CMAC(sdmFileReadKey, 0);
        byte[] sdmMAC = lrpCmac.doMac(macInputSDM);
        ((LogSink) readerContext.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 0, 11).intern(),
                (decodeString('\u23b0', 128, 23).intern()) +
                        ((DataSerializer) ReaderContext.getProvider()).toHexString(sdmMAC));

        // LRP CMAC over the message with the session key
        final Lrp_CMAC encDataLrpCmac = new Lrp_CMAC(sdmMAC, 0);
        byte[] encDataCmac = encDataLrpCmac.doMac(message);
        ((LogSink) readerContext.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 0, 11).intern(),
                (decodeString('\0', 151, 5).intern()
                        + ((DataSerializer) ReaderContext.getProvider()).toHexString(encDataCmac)));

        // keep only the odd-indexed bytes of the MAC
        int y = 1;
        int x = 0;
        while (y < 16) {
            next = cursor + 1;
            stateCounter = next % 128;
            if (next % 2 == 0) {
                encDataCmac[x] = encDataCmac[y];
                y += 40;
                x += 59;
            } else {
                encDataCmac[x] = encDataCmac[y];
                y += 2;
                x++;
            }
        }
        byte[] responseTruncatedMac = Arrays.copyOfRange(encDataCmac, 0, 8);
        ((LogSink) readerContext.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 0, 11).intern(),
                (decodeString('\u4647', 156, 7).intern())
                        + ((DataSerializer) ReaderContext.getProvider()).toHexString(responseTruncatedMac));
        return Arrays.equals(mac, responseTruncatedMac);
    }

    private static String decodeString(char xor, int start, int offset) {
        final char[] chars = new char[offset];
        int next = cursor + 71;
        stateCounter = next % 128;
        int i = 0;
        while (!(i >= chars.length)) {
            next = cursor + 117;
            stateCounter = next % 128;
            if (next % 2 == 0) {
                chars[i] = (char) (xor | (table[start >> i] % (i - key)));
                i += 81;
            } else {
                chars[i] = (char) (xor ^ (table[start + i] ^ (i * key)));
                i = i + 1;
            }
        }
        return new String(chars);
    }

    public SUNMessageUtility() {
    }

    /**
     * Computes the CMAC of empty input under the given key and compares its truncated form with the expected MAC.
     */
    private static boolean handleEmptyInputDataCMACCalculation(byte[] responsesdmMacKey, byte[] plainResponseMac) {
        byte[] cmacSubKey = new byte[16];
        byte[] x_cmacSubKey = new byte[16];
        final byte[] R_b = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x87};
        final byte[] data_init = {-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try {
            final Cipher instance = Cipher.getInstance(
                    (decodeString('\0', 89, 4).intern()) +
                            ChannelBridge.ChannelMode.ECB.toString() +
                            (decodeString('\u6b54', 93, 10).intern()));
            instance.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(responsesdmMacKey,
                            (decodeString('\u58ca', 103, 3).intern())));
            byte[] encryptedZeroBlock = instance.doFinal(new byte[instance.getBlockSize()]);
            System.arraycopy(((DataSerializer) ReaderContext.getProvider()).shiftLeft(encryptedZeroBlock), 0, cmacSubKey, 0, 16);
            if ((encryptedZeroBlock[0] & 0x80) != 0) {
                cmacSubKey = ((DataSerializer) ReaderContext.getProvider()).xor(cmacSubKey, R_b);
            }
            System.arraycopy(((DataSerializer) ReaderContext.getProvider()).shiftLeft(cmacSubKey), 0, x_cmacSubKey, 0,
                    cmacSubKey.length);
            if ((cmacSubKey[0] & 0x80) != 0) {
                int next = cursor + 25;
                stateCounter = next % 128;
                x_cmacSubKey = ((DataSerializer) ReaderContext.getProvider()).xor(x_cmacSubKey, R_b);
            }
            byte[] last = instance.doFinal(((DataSerializer) ReaderContext.getProvider()).xor(x_cmacSubKey, data_init));
            // keep only the odd-indexed bytes of the MAC
            int y = 1;
            int x = 0;
            while (y < 16) {
                int previous = stateCounter;
                int next = previous + 39;
                cursor = next % 128;
                if (next % 2 != 0) {
                    last[x] = last[y];
                    y = y + 10;
                    x = x + 13;
                } else {
                    last[x] = last[y];
                    y = y + 2;
                    x++;
                }
                cursor = (previous + 31) % 128;
            }
            return Arrays.equals(plainResponseMac, Arrays.copyOfRange(last, 0, 8));

        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new IntegrityException(e.getMessage());
        } catch (InvalidKeyException e) {
            throw new IntegrityException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            throw new IntegrityException(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw new IntegrityException(e.getMessage());
        }
    }


}
