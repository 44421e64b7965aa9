/*
 * Creates reader-bound objects for DESFire EV1, EV2, EV3, EV3C and Light, MIFARE Identity and the
 * NTAG 424 DNA, 424 DNA TagTamper and 413 DNA products, and identifies cards from their version or
 * FCI bytes. Most factory methods return null for a null reader context and throw NfcIoException
 * when the matching NfcPolicy check fails; the message text comes from decodeString. The DESFire
 * EV1/EV2 and NTAG 413 checks go through private helpers that read the version bytes and retry
 * over a fresh connection with the ISO command set. The static counters sequence and checkpoint
 * are shared by every method, and each one is set from the other plus an odd number modulo 128.
 * From the start values, sequence is always even and checkpoint always odd, which fixes which side
 * of every parity test runs.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import exceptions.NfcIoException;
import util.Logger;
import app.desfire.CardType;
import app.desfire.ReaderContext;
import policy.NfcPolicy;
import app.crypto.LogSink;

/**
 * {@code DESFireFactory} creates instances of the DESFire&#174; family,
 * MIFARE Identity and NTAG&#174; DNA products for a reader and identifies
 * cards from their version data.
 */
public class DESFireFactory {
    // Multiplier used by decodeString
    private static long keyMultiplier;

    // Two counters advanced on each call; sequence stays even, checkpoint odd
    private static int sequence;
    // Encoded character table read by decodeString
    private static char[] encodedChars;

    // Expected first seven bytes of the NTAG 413 DNA version response
    private static final byte[] NTAG413_VERSION = new byte[]{};
    /**
     * Start value only: the static block replaces it with 23 before any method can run.
     */
    private static int checkpoint = 1;
    /**
     * Shared singleton, created on the first getInstance call that passes the policy check.
     */
    private static DESFireFactory instance = null;

    static {
        // The table and multiplier must be set before decodeString runs, and every error message
        // depends on decodeString.
        initTables();
        // sequence still holds its default 0 here, so checkpoint becomes 23, the odd value the
        // parity rule starts from.
        checkpoint = ((sequence + 23) % 128);
    }

    /**
     * Returns the raw GetVersion response for the requested DESFire generation, or an empty array
     * if no reader object was made or every attempt failed. EV1 and EV2 need their policy checks,
     * and those NfcIoExceptions are thrown before any try block, so they reach the caller.
     * DESFIRE_EV2_COMPAT uses the EV2 class without a policy check. Any other card type leaves
     * desfire null.
     */
    private byte[] getVersionFromDESFireCard(ReaderContext readerContext, CardType probableCardType){
        sequence = ((checkpoint + 85) % 128);
        IDESFireEV1 desfire = null;
        byte[] versionInfo = new byte[0];
        if(probableCardType == CardType.DESFIRE_EV1){
            if (!NfcPolicy.allowsEv1()) {
                throw new NfcIoException(decodeString((char) 61198, 34, 71).intern());
            }
            desfire = new DESFireEV1(readerContext);
        } else if(probableCardType == CardType.DESFIRE_EV2){
            // checkpoint is odd, so sequence comes out even and the block below is skipped.
            sequence = ((checkpoint + 11) % 128);
            if((sequence % 2) != 0){
                NfcPolicy.allowsEv2();
                throw null;
            }
            if (!NfcPolicy.allowsEv2()) {
                throw new NfcIoException(decodeString((char) 7772, 34, 105).intern());
            }
            desfire = new DESFireEV2(readerContext);
        } else if(probableCardType == CardType.DESFIRE_EV2_COMPAT){
            desfire = new DESFireEV2(readerContext);
        }
        // Exceptions from the card exchange are only logged, so versionInfo keeps whatever it held
        // last, often the empty array.
        if (desfire != null) {
            try {
                versionInfo = desfire.getVersion();
                // A reply shorter than three bytes triggers one retry on a new connection with the
                // ISO command set.
                if(versionInfo.length < 3){
                    ((LogSink) readerContext.listener).log(Logger.LogLevel.INFO, "", decodeString((char) 21014, 27, 244).intern());
                    desfire.getReader().close();
                    desfire.getReader().connect();
                    desfire.setCommandSet(IDESFireEV1.CommandSet.ISO);
                    versionInfo = desfire.getVersion();
                }
            } catch (Exception ex) {
                ((LogSink) readerContext.listener).logError(Logger.LogLevel.INFO, "", ex.getMessage(), ex);
            }
        }
        // The bound here is <= 3, not < 3. A reply of exactly three bytes skips the first retry
        // but gets this one, and a short reply can be retried twice in total.
        if(versionInfo.length <= 3){
            sequence = ((checkpoint + 35) % 128);
            try {
                // sequence is even here, so the else branch logs its message.
                if((sequence % 2) != 0){
                    ((LogSink) readerContext.listener).log(Logger.LogLevel.INFO, "", decodeString((char) 0, 22, 32212).intern());
                } else {
                    ((LogSink) readerContext.listener).log(Logger.LogLevel.INFO, "", decodeString((char) 0, 27, 271).intern());
                }
                // With no reader object there is nothing to retry, so the empty array goes back to
                // the caller.
                if(desfire == null){
                    return versionInfo;
                }
                desfire.getReader().close();
                desfire.getReader().connect();
                desfire.setCommandSet(IDESFireEV1.CommandSet.ISO);
                versionInfo = desfire.getVersion();
            } catch (Exception ex) {
                ((LogSink) readerContext.listener).logError(Logger.LogLevel.INFO, "", ex.getMessage(), ex);
            }
        }
        return versionInfo;
    }
    /**
     * Reads the version bytes through a DESFireEV2 object, with the same two-step retry as
     * getVersionFromDESFireCard and no policy check. The method always tries to close the reader
     * before returning, so callers get a disconnected reader.
     */
    private byte[] getVersionFromNTag413Card(ReaderContext readerContext){
        byte[] verBytes = new byte[0];
        IDESFireEV1 ntag413DNAApp = new DESFireEV2(readerContext);
        try {
            verBytes = ntag413DNAApp.getVersion();
            // Fewer than three bytes trigger a reconnect and a retry with the ISO command set.
            if(verBytes.length < 3){
                checkpoint = ((sequence + 17) % 128);
                ((LogSink) readerContext.listener).log(Logger.LogLevel.INFO, "", decodeString((char) 21014, 27, 244).intern());
                ntag413DNAApp.getReader().close();
                ntag413DNAApp.getReader().connect();
                ntag413DNAApp.setCommandSet(IDESFireEV1.CommandSet.ISO);
                verBytes = ntag413DNAApp.getVersion();
            }
        } catch (Exception ex) {
            ((LogSink) readerContext.listener).logError(Logger.LogLevel.INFO, "", ex.getMessage(), ex);
        }
        // A reply of exactly three bytes, or a still-empty one, gets one more reconnect and ISO
        // retry.
        if(verBytes.length <= 3){
            sequence = ((checkpoint + 65) % 128);
            try {
                ((LogSink) readerContext.listener).log(Logger.LogLevel.INFO, "", decodeString((char) 0, 27, 271).intern());
                ntag413DNAApp.getReader().close();
                ntag413DNAApp.getReader().connect();
                ntag413DNAApp.setCommandSet(IDESFireEV1.CommandSet.ISO);
                verBytes = ntag413DNAApp.getVersion();
                sequence = ((checkpoint + 97) % 128);
            } catch (Exception ex) {
                ((LogSink) readerContext.listener).logError(Logger.LogLevel.INFO, "", ex.getMessage(), ex);
            }
        }
        // Closes only if still connected, and a failure to close is logged rather than thrown.
        try {
            if(ntag413DNAApp.getReader().isConnected()){
                ntag413DNAApp.getReader().close();
            }
        } catch (Exception ex) {
            ((LogSink) readerContext.listener).logError(Logger.LogLevel.INFO, "", ex.getMessage(), ex);
        }
        return verBytes;
    }
    /**
     * Reports true only when the selected MIFARE Identity application returns FCI bytes that start
     * with 0xAA, have 0xC1 or 0xC2 as the third byte, and describe an identity type that contains
     * the decoded string. The reader is closed on every exit, several times on some paths.
     */
    public boolean isCardMIFAREIdentity(ReaderContext objReaderContext) {
        IMIFAREIdentity mifIdApp = new MIFAREIdentity(objReaderContext);
        try {
            try {
                // The close and connect give the application select a fresh session.
                mifIdApp.getReader().close();
                mifIdApp.getReader().connect();
                byte fciBytes[] = mifIdApp.selectMIFAREIdentityAppAndReturnFCI();
                // A null or empty FCI skips to the close at the end and returns false.
                if (fciBytes != null && fciBytes.length > 0) {
                    if ((fciBytes[0] & 0xff) != 0xaa) {
                        return false;
                    }
                    checkpoint = ((sequence + 11) % 128);
                    // checkpoint is odd here, so the test is fciBytes[2] & 0xff != 0xC1. For
                    // example, a third byte of 0xC2 fails that test but passes the next one, so it
                    // is accepted. An FCI of one or two bytes throws on this index and ends in the
                    // catch, which returns false.
                    if (((checkpoint % 2) == 0 ? (fciBytes[2] ^ 0x2126) != 13423 : (fciBytes[2] & 0xff) != 0xc1)
                            && (fciBytes[2] & 0xff) != 0xc2) {
                        return false;
                    }
                    MIFAREIdentityUtility mifIdUtil = MIFAREIdentityUtility.getInstance();
                    // The FCI is parsed with the C1-type parser even when the third byte is 0xC2.
                    if (!mifIdUtil.getFCIInfoObjectForC1Type(fciBytes).getIdentityType()
                            .contains(decodeString((char) 12195, 15, 298).intern())) {
                        return false;
                    }
                    checkpoint = ((sequence + 95) % 128);
                    mifIdApp.getReader().close();
                    return true;
                }
            } catch (Exception ex) {
                ((LogSink) objReaderContext.listener).log(Logger.LogLevel.INFO, decodeString((char) 62977, 11, 313).intern(),
                        decodeString((char) 0, 18, 324).intern() + ex.getMessage());
                mifIdApp.getReader().close();
                mifIdApp.getReader().close();
                return false;
            }
            // No FCI was returned by the card
            mifIdApp.getReader().close();
            checkpoint = ((sequence + 83) % 128);
            return false;
        } finally {
            // Runs after every return above, so the reader always ends up closed.
            mifIdApp.getReader().close();
        }
    }
    // Decodes a string from the encoded character table
    private static String decodeString(char key, int length, int idx) {
        // Builds length characters from encodedChars starting at offset idx. Character i is
        // encodedChars[idx + i] XOR (i * keyMultiplier) XOR key, cut to its low 16 bits. For i = 0
        // the product is 0, so the first character is just encodedChars[idx] XOR key. sequence
        // comes out even, so i starts at 0 and checkpoint stays odd, and the method returns the
        // string.
        sequence = ((checkpoint + 39) % 128);
        char[] decoded;
        int i = 0;
        if((sequence % 2) == 0){
            decoded = new char[length];
        } else{
            decoded = new char[length];
            i = 1;
        }
        for (; i < length; i++) {
            checkpoint = ((sequence + 105) % 128);
            decoded[i] = (char) (encodedChars[idx + i] ^ (i * keyMultiplier) ^ (long) key);
        }
        String result = new String(decoded);
        checkpoint = ((sequence + 83) % 128);
        if((checkpoint % 2) == 0){
            Object obj1 = null;
            obj1.equals(obj1);
            throw null;
        }
        return result;
    }
    /**
     * Public, so any call resets the table and multiplier that every later decodeString call
     * reads.
     */
    public static void initTables() {
        encodedChars = new char[]{};
        keyMultiplier = -4665678594090496474L;
    }

    /**
     * Get the running instance of the DESFireFactory object.<br>
     *
     * @return {@link DESFireFactory}
     */
    public static DESFireFactory getInstance() {
        // NfcPolicy.allowsFactory is checked on every call, so the existing instance is withheld
        // once the policy stops allowing it.
        checkpoint = ((sequence + 121) % 128);
        if (NfcPolicy.allowsFactory()) {
            if (instance == null) {
                instance = new DESFireFactory();
            } else{
                sequence = ((checkpoint + 93) % 128);
            }

            return instance;

        } else {
            throw new NfcIoException(decodeString((char) 45694, 71, 0).intern());
        }
    }

    /**
     * Get an instance of the DESFire&#174; EV1 class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link IDESFireEV1}
     */
    public IDESFireEV1 getDESFire(ReaderContext objReaderContext) {
        // A null context gives null. Otherwise the EV1 policy decides between a new DESFireEV1 and
        // an NfcIoException.
        sequence = ((checkpoint + 11) % 128);
        if(objReaderContext != null){
            if (NfcPolicy.allowsEv1()) {
                IDESFireEV1 desFire = new DESFireEV1(objReaderContext);
                checkpoint = ((sequence + 73) % 128);
                return desFire;
            } else {
                throw new NfcIoException(decodeString((char) 61198, 34, 71).intern());
            }

        } else{
            return null;
        }
    }

    /**
     * Get an instance of the {@link IDESFireEV1PredictableChallenge} class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link IDESFireEV1PredictableChallenge}
     */
    public IDESFireEV1PredictableChallenge getDESFireEV1PredictableChallenge(
            ReaderContext objReaderContext) {

        // checkpoint and then sequence come out odd and even, so a null context takes the final
        // return null inside this block.
        if (objReaderContext == null) {
            checkpoint = ((sequence + 57) % 128);
            if((checkpoint % 2) != 0){
                sequence = ((checkpoint + 99) % 128);
                if((sequence % 2) != 0){
                    int split = 85 / 0;
                    return null;
                }
                return null;
            }
            throw null;
        }

        // Uses the same EV1 policy check and message as getDESFire.
        if (NfcPolicy.allowsEv1()) {
            return new DESFireEV1PredictableChallenge(objReaderContext);
        } else {
            throw new NfcIoException(decodeString((char) 61198, 34, 71).intern());
        }
    }

    /**
     * Get an instance of the DESFire&#174; EV2 class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link IDESFireEV2}
     */
    public IDESFireEV2 getDESFireEV2(ReaderContext objReaderContext) {
        // The EV2 policy is checked only for a non-null context.
        if(objReaderContext != null){
            if (!NfcPolicy.allowsEv2()) {
                throw new NfcIoException(decodeString((char) 7772, 34, 105).intern());
            }
            IDESFireEV2 desfireEV2 = new DESFireEV2(objReaderContext);
            sequence = ((checkpoint + 123) % 128);
            return desfireEV2;
        }
        // checkpoint is odd here, so a null context returns null.
        checkpoint = ((sequence + 95) % 128);
        if((checkpoint % 2) != 0){
            return null;
        }
        Object a = null;
        a.equals(a);
        throw null;
    }

    /**
     * Get an instance of the DESFire&#174; EV3 class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link IDESFireEV3}
     */
    public IDESFireEV3 getDESFireEV3(ReaderContext objReaderContext) {
        // A null context returns null before the policy check. EV3 objects are gated by the EV2
        // policy and reuse its message.
        checkpoint = ((sequence + 81) % 128);
        if(objReaderContext == null){
            return null;
        } else if(!NfcPolicy.allowsEv2()){
            throw new NfcIoException(decodeString((char) 7772, 34, 105).intern());
        }
        DESFireEV3 desFireEv3 = new DESFireEV3(objReaderContext);
        checkpoint = ((sequence + 103) % 128);
        return desFireEv3;
    }

    /**
     * Get an instance of the DESFire&#174; EV3C class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link IDESFireEV3C}
     */
    public IDESFireEV3C getDESFireEV3C(ReaderContext objReaderContext) {
        // Same contract as getDESFireEV3: null gives null, the EV2 policy gates creation, and the
        // EV2 message is reused.
        checkpoint = ((sequence + 115) % 128);
        if (objReaderContext != null) {
            if (NfcPolicy.allowsEv2()) {
                DESFireEV3C desFireEV3C = new DESFireEV3C(objReaderContext);
                checkpoint = ((sequence + 89) % 128);
                return desFireEV3C;
            } else {
                throw new NfcIoException(decodeString((char) 7772, 34, 105).intern());
            }

        } else{
            sequence = ((checkpoint + 47) % 128);
            return null;
        }

    }

    /**
     * Get an instance of the DESFire&#174; Light class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link IDESFireLight}
     */
    public IDESFireLight getDESFireLight(ReaderContext objReaderContext) {
        // No null check and no policy check: the context goes straight to the constructor.
        DESFireLightImpl desfireLight = new DESFireLightImpl(objReaderContext);
        sequence = ((checkpoint + 33) % 128);
        return desfireLight;
    }

    /**
     * Get an instance of the MIFAREIdentity class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link IMIFAREIdentity}
     */
    public IMIFAREIdentity getMIFAREIdentity(ReaderContext objReaderContext) {
        // Like getDESFireLight, this has no null or policy check.
        MIFAREIdentity mifareIdentity = new MIFAREIdentity(objReaderContext);
        checkpoint = ((sequence + 75) % 128);
        return mifareIdentity;
    }

    /**
     * Get an instance of the NTAG&#174; 424DNA class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link INTAG424DNA}
     */
    public INTAG424DNA getNTAG424DNA(ReaderContext objReaderContext) {
        // A null context returns null, because sequence is even at the inner test. Non-null
        // contexts need NfcPolicy.allowsNtag.
        checkpoint = ((sequence + 77) % 128);
        if(objReaderContext == null){
            sequence = ((checkpoint + 69) % 128);
            if((sequence % 2) != 0){
                int split = 14 / 0;
                return null;
            }
            return null;
        }
        if(!NfcPolicy.allowsNtag()){
            throw new NfcIoException(decodeString((char) 36459, 34, 173).intern());
        }
        NTAG424DNAImpl ntag424DNAObject = new NTAG424DNAImpl(objReaderContext);
        sequence = ((checkpoint + 99) % 128);
        return ntag424DNAObject;
    }

    /**
     * Get an instance of the NTAG&#174; 424DNA TagTamper class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link INTAG424DNATT}
     */
    public INTAG424DNATT getNTAG424DNATT(ReaderContext objReaderContext) {
        // Gated by the same NTAG policy as the 424 DNA, but with its own message.
        if(objReaderContext == null){
            sequence = ((checkpoint + 87) % 128);
            return null;
        }else {
            if (!NfcPolicy.allowsNtag()) {
                throw new NfcIoException(decodeString((char) 42749, 37, 207).intern());
            }
            INTAG424DNATT ntag424DNAObject = new NTAG424DNATTImpl(objReaderContext);
            // checkpoint is odd, so sequence is even and the new object is returned.
            sequence = ((checkpoint + 87) % 128);

            if((sequence % 2) == 0){
                return ntag424DNAObject;
            }
            Object a = null;
            a.equals(a);
            throw null;

        }
    }

    /**
     * Get an instance of the NTAG&#174; 413DNA class.
     *
     * @param objReaderContext communication channel to the reader hardware
     * @return {@link INTag413DNA}
     */
    public INTag413DNA getNTag413DNA(ReaderContext objReaderContext) {
        // A null context returns null. Otherwise the NTAG policy decides between a new NTag413DNA
        // and an exception.
        checkpoint = ((sequence + 75) % 128);
        if(objReaderContext == null){
            checkpoint = ((sequence + 41) % 128);
            return null;
        }
        if(!NfcPolicy.allowsNtag()){
            throw new NfcIoException(decodeString((char) 0, 34, 139).intern());
        }
        return new NTag413DNA(objReaderContext);
    }
    
    /**
     * Reads the version through the EV1 path, so an EV1 policy failure throws instead of returning
     * false. checkpoint is odd at the inner test, so the card matches only with 28 bytes, byte 0
     * of 0x04, byte 1 of 1 and byte 3 of 1.
     */
    public boolean isCardDESFireEV1(ReaderContext objReaderContext) {
        byte[] verBytes = getVersionFromDESFireCard(objReaderContext, CardType.DESFIRE_EV1);
        if(verBytes != null){
            if(verBytes.length == 28 && verBytes[0] == 0x04){
                checkpoint = ((sequence + 73) % 128);
                return ((checkpoint % 2) == 0 ? (verBytes[5] == 0) : (verBytes[3] == 1)) &&
                        (verBytes[1] == 1);
            }
            sequence = ((checkpoint + 107) % 128);
            return false;
        }
        sequence = ((checkpoint + 121) % 128);
        return false;
    }
    /**
     * Reads the version through the EV2 path, so the EV2 policy applies. Because checkpoint is
     * odd, the card matches only with 28 bytes, byte 0 of 0x04 and byte 3 of 0x12. Every other
     * reply takes one of the false returns, the last one because sequence is even.
     */
    public boolean isCardDESFireEV2(ReaderContext objReaderContext) {
        byte[] verBytes = getVersionFromDESFireCard(objReaderContext, CardType.DESFIRE_EV2);
        if(verBytes == null){
            return false;
        }
        if(verBytes.length == 28){
            checkpoint = ((sequence + 15) % 128);
            if((checkpoint % 2) == 0 ? verBytes[0] == 0x02 : verBytes[0] == 0x04){
                checkpoint = ((sequence + 85) % 128);
                if(verBytes[3] == 0x12){
                    checkpoint = ((sequence + 17) % 128);
                    return true;
                }
                return false;
            }
        }
        sequence = ((checkpoint + 85) % 128);
        if((sequence % 2) == 0){
            return false;
        }
        Object obj = null;
        obj.equals(obj);
        throw null;
    }
    /**
     * Works on version bytes the caller already read and does no card I/O. checkpoint is odd, so
     * the rule is: 28 bytes, byte 0 of 0x04, byte 1 of 0x01, byte 2 of 0x01 or 0x02, byte 3 of 51
     * and byte 6 of 0x05.
     */
    public boolean isCardDESFireEV3(byte[] versionInfo) {
        if(versionInfo != null){
            sequence = ((checkpoint + 33) % 128);
            if(versionInfo.length == 28 && versionInfo[0] == 0x04){
                checkpoint = ((sequence + 95) % 128);
                if(((checkpoint % 2) == 0 ? versionInfo[1] == 0x00 : versionInfo[1] == 0x01)
                        && (versionInfo[2] == 0x01 || versionInfo[2] == 0x02) && versionInfo[3] == 51
                        && versionInfo[6] == 0x05){
                    sequence = ((checkpoint + 89) % 128);
                    checkpoint = ((sequence + 119) % 128);
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Same rule as isCardDESFireEV3 except that byte 6 must be 0x04. sequence is even at each
     * parity test, so the applied checks are byte 0 of 0x04, byte 1 of 0x01, byte 2 of 0x01 or
     * 0x02, and the result is set to true.
     */
    public boolean isCardDESFireEV3C(byte[] versionInfo) {
        boolean isEV3C = false;
        if(versionInfo != null && versionInfo.length == 28){
            sequence = ((checkpoint + 31) % 128);
            if(((sequence % 2) != 0 ? versionInfo[1] == 0x04 : versionInfo[0] == 0x04) && versionInfo[1] == 0x01){
                sequence = ((checkpoint + 59) % 128);
                if((((sequence % 2) == 0 ? versionInfo[2] == 0x01 : versionInfo[2] == 0x00) || versionInfo[2] == 0x02)
                        && versionInfo[3] == 51){
                    sequence = ((checkpoint + 47) % 128);
                    if(versionInfo[6] == 0x04){
                        sequence = ((checkpoint + 47) % 128);
                        if((sequence % 2) == 0){
                            isEV3C = true;
                        }
                    }
                }
            }
        }
        return isEV3C;
    }
    /**
     * Reads the version through getVersionFromNTag413Card, which leaves the reader closed. A reply
     * shorter than seven bytes returns false because checkpoint is odd. Longer replies are judged
     * only on their first seven bytes.
     */
    public boolean isCardNTag413DNA(ReaderContext objReaderContext) {
        checkpoint = ((sequence + 7) % 128);
        byte[] verBytes = getVersionFromNTag413Card(objReaderContext);
        if(verBytes == null){
            sequence = ((checkpoint + 35) % 128);
            checkpoint = ((sequence + 13) % 128);
            if((checkpoint % 2) != 0){
                return false;
            }
            Object t = null;
            t.equals(t);
            throw null;
        }
        if(verBytes.length < 7){
            checkpoint = ((sequence + 77) % 128);
            if((checkpoint % 2) == 0){
                int d = 98 / 0;
                return false;
            }
            return false;
        }
        // copyOf takes the first seven bytes, so extra trailing bytes do not affect the comparison
        // with NTAG413_VERSION.
        return Arrays.equals(Arrays.copyOf(verBytes, 7), NTAG413_VERSION);
    }

}
