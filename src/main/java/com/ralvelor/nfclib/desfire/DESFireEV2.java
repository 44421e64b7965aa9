/*
 * Adds EV2 authentication and secure messaging on top of the EV1 command layer. authenticateEV2
 * runs its two-part exchange directly on the reader. It then stores the transaction identifier,
 * restarts the command counter on a first authentication and derives both session keys. transceive
 * reads that state for every command while inEv2Session holds. The counter enters each command MAC
 * and IV, rises once per exchange, and its raised value covers the answer. A non-first
 * authentication keeps the identifier and counter of an earlier first one.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;


import app.crypto.ChannelRegistry;
import app.desfire.CardType;
import app.desfire.ReaderContext;
import core.SessionKey;
import crypto.CipherEngine;
import exceptions.AuthenticationException;
import exceptions.IntegrityException;

/**
 * DESFire EV2: EV2 authentication (AES, 0x71 first and 0x77 non-first) and the EV2 secure messaging that follows it
 * (command counter, transaction identifier, session MAC and encryption keys), frames cut by the PICC frame size.
 * Before an EV2 authentication, commands run as on EV1.
 */
public class DESFireEV2 extends DESFireEV1 implements IDESFireEV2 {

    /** The additional access rights a file setting may carry: their number, then two bytes each. */
    public static class AdditionalAccessRightsInfo {
        public byte numberOfAdditionalAccessRights;
        public byte[] additionalAccessRights;
    }

    /**
     * Cleared at the start of every EV2 authentication and set at its end unless an originality
     * key was used. Together with mIsAuthenticated it selects the EV2 path in transceive.
     */
    public boolean mIsEv2Authenticated = false;
    /**
     * Transaction identifier: the first four bytes of the answer to a first authentication; a
     * non-first authentication keeps it.
     */
    private byte[] mTI;
    /**
     * Reset to 0 only by a first authentication and raised once per exchanged command in a
     * session. It is written as two bytes, least significant first, into every MAC and IV.
     */
    private int mCmdCtr;
    private SessionKey mSesAuthENCKey;
    private SessionKey mSesAuthMACKey;

    public DESFireEV2(ReaderContext readerContext) {
        super(readerContext);
        mType = CardType.DESFIRE_EV2;
    }

    /** Reads the count at {@code offset} and the access-right pairs after it. */
    public static AdditionalAccessRightsInfo retrieveAdditionalAccessRightsInfo(byte[] data, int offset) {
        AdditionalAccessRightsInfo info = new AdditionalAccessRightsInfo();
        info.numberOfAdditionalAccessRights = data[offset];
        // The count is read as unsigned for the length: a count of 2 at offset 5 copies the four
        // bytes at 6 to 9.
        info.additionalAccessRights = Arrays.copyOfRange(data, offset + 1, offset + 1 + 2 * (data[offset] & 0xFF));
        return info;
    }

    public void setPICCFrameSize(PICCFrameSize size) {
        piccFrameSize = size;
        mPiccFrameSize = size == PICCFrameSize.PICC_FRAME_SIZE_128 ? 128 : 64;
    }

    /** Keys 1 to 4 of the PICC level are the originality keys: they authenticate, with no secure messaging. */
    public boolean isGivenKeyIsOriginalityKey(int keyNo) {
        return isPICCMasterApplicationSelected && keyNo >= 1 && keyNo <= 4;
    }

    @Override
    public void authenticateEV2First(int keyNo, SessionKey sessionKey, byte[] pcdCapabilities) {
        // A null capability array counts as empty, so part 1 is then just {keyNo, 00}.
        byte[] pcdCap = pcdCapabilities == null ? new byte[0] : pcdCapabilities;
        authenticateEV2(true, keyNo, sessionKey, mUtility.concat(new byte[]{(byte) keyNo, (byte) pcdCap.length}, pcdCap));
    }

    @Override
    public void authenticateEV2NonFirst(int keyNo, SessionKey sessionKey) {
        authenticateEV2(false, keyNo, sessionKey, new byte[]{(byte) keyNo});
    }

    /**
     * Part 1 sends the key number and gets E(K, RndB); part 2 sends E(K, RndA || RndB rotated) and gets
     * E(K, TI || RndA rotated || PDcap2 || PCDcap2) (first) or E(K, RndA rotated) (non-first). The session keys are
     * the CMACs of the two session vectors under K.
     */
    private void authenticateEV2(boolean first, int keyNo, SessionKey key, byte[] part1) {
        // Both flags drop before any frame is sent, so a failed exchange or a failed check leaves
        // no session in force.
        mIsEv2Authenticated = false;
        mIsAuthenticated = false;
        byte[] encRndB = authExchange(first ? DESFireCommandSet.CMD_EV2_AUTH_FIRST : DESFireCommandSet.CMD_EV2_AUTH_NON_FIRST, part1);
        CipherEngine aes = getmCbcAESCryptogram();
        byte[] iv = new byte[16];
        byte[] rndB = aes.decrypt(key, iv, encRndB);
        byte[] rndA = ((ChannelRegistry) modulesObj.channel).randomBytes(16);
        byte[] answer = aes.decrypt(key, iv,
                authExchange(DESFireCommandSet.CMD_ADDITIONAL_FRAME, aes.encrypt(key, iv, mUtility.concat(rndA, mUtility.rotateLeft(rndB)))));
        // A first answer starts with the 4-byte identifier, so the rotated RndA sits at 4 to 19; a
        // non-first answer starts with it. For RndA 00 01 .. 0F the expected bytes are 01 .. 0F
        // 00.
        int start = first ? 4 : 0;
        if (!Arrays.equals(Arrays.copyOfRange(answer, start, start + 16), mUtility.rotateLeft(rndA))) {
            throw new AuthenticationException(null);
        }
        if (first) {
            mTI = Arrays.copyOfRange(answer, 0, 4);
            mCmdCtr = 0;
        }
        // The session vector is 30 bytes: 4 fixed bytes, RndA[0..1], RndA[2..7] XOR RndB[0..5],
        // RndB[6..15] and RndA[8..15]. With the 2-byte label it makes a 32-byte CMAC input.
        byte[] context = mUtility.concat(new byte[]{0x00, 0x01, 0x00, (byte) 0x80}, Arrays.copyOfRange(rndA, 0, 2),
                mUtility.xor(Arrays.copyOfRange(rndA, 2, 8), Arrays.copyOfRange(rndB, 0, 6)),
                Arrays.copyOfRange(rndB, 6, 16), Arrays.copyOfRange(rndA, 8, 16));
        // Only the label order separates the keys: A5 5A for encryption, 5A A5 for MAC.
        mSesAuthENCKey = aes.createKey(aes.cmac(key, mUtility.concat(new byte[]{(byte) 0xA5, 0x5A}, context), null));
        mSesAuthMACKey = aes.createKey(aes.cmac(key, mUtility.concat(new byte[]{0x5A, (byte) 0xA5}, context), null));
        mCurrentKeyNo = keyNo;
        mCurrentAuth = AuthType.AES;
        mIsAuthenticated = true;
        // An originality key leaves mIsAuthenticated true but opens no EV2 session, so later
        // commands go through the EV1 transceive.
        mIsEv2Authenticated = !isGivenKeyIsOriginalityKey(keyNo);
    }

    /** One frame out, one frame back; an additional-frame status is the card asking for part 2. */
    private byte[] authExchange(byte cmd, byte[] data) {
        DESFireCommand command = new DESFireCommand(cmd, null, data, CommunicationType.Plain, getCommandSet());
        DESFireResponse response = new DESFireResponse(CommunicationType.Plain, getCommandSet());
        // Goes to the reader directly, not through transceive, so no MAC or counter is applied
        // while the session is being set up.
        response.addFrame(modulesObj.reader.transceive(command.getFrameDESFireEV2(mPiccFrameSize, piccFrameSize)));
        response.invalidResponse();
        return response.mData;
    }

    /**
     * In an EV2 session: MAC and, in full mode, encipher the command; check and decipher the answer; count the
     * command. Otherwise as on EV1 (and a MACed or enciphered command with no session too). Frames are cut by
     * {@link DESFireCommand#getFrameDESFireEV2}.
     */
    @Override
    public void transceive(DESFireCommand command, DESFireResponse response) {
        // Three paths. An EV2 session uses the code below. Outside one, an authenticated card or a
        // MACed or enciphered command goes to EV1. Only a plain command with no authentication
        // falls through, with aes left null.
        if (!inEv2Session() && (mIsAuthenticated || command.mComType != CommunicationType.Plain)) {
            super.transceive(command, response);
            return;
        }
        CipherEngine aes = inEv2Session() ? getmCbcAESCryptogram() : null;
        if (aes != null && command.mComType != CommunicationType.Plain) {
            // Only the non-empty data of enciphered commands is padded and enciphered, so the MAC
            // below is taken over the ciphertext.
            if (command.mComType == CommunicationType.Enciphered && command.mData != null && command.mData.length > 0) {
                byte[] padded = aes.pad(command.mData, CipherEngine.PaddingType.ONE_BIT, 0);
                command.mData = aes.encrypt(mSesAuthENCKey, sessionIV(aes, (byte) 0xA5, (byte) 0x5A, mCmdCtr), padded);
            }
            // The MAC covers the header without its leading bytes: 5 for the ISO command set, 1
            // otherwise. Math.min turns a shorter header into an empty range instead of an invalid
            // one.
            int headerStart = command.mCmdSet == CommandSet.ISO ? 5 : 1;
            byte[] header = Arrays.copyOfRange(command.mHeader, Math.min(headerStart, command.mHeader.length),
                    command.mHeader.length);
            // MAC input: command byte, counter as two bytes least significant first, identifier,
            // header rest and data.
            command.mMAC = truncatedMac(aes, mUtility.concat(new byte[]{command.getCommand()},
                    mUtility.intToBytes(mCmdCtr, 2), mTI, header, command.mData));
        }
        while (command.hasAdditionalFrame()) {
            response.addFrame(modulesObj.reader.transceive(command.getFrameDESFireEV2(mPiccFrameSize, piccFrameSize)));
        }
        while (response.hasAdditionalFrame()) {
            response.addFrame(modulesObj.reader.transceive(response.additionalFrame()));
        }
        if (aes == null) {
            return;
        }
        // Counted before the answer is checked, so the answer's MAC and IV use the next counter
        // value; error answers are counted too.
        mCmdCtr++;
        // A non-zero status or a plain answer keeps its data as received, without a MAC check.
        if (response.mSW2 != 0x00 || response.mComType == CommunicationType.Plain) {
            return;
        }
        byte[] data = response.mData;
        // The answer needs at least 8 bytes here: the last 8 are the MAC and the rest is the body.
        byte[] body = Arrays.copyOfRange(data, 0, data.length - 8);
        byte[] mac = truncatedMac(aes, mUtility.concat(new byte[]{response.mSW2}, mUtility.intToBytes(mCmdCtr, 2), mTI, body));
        if (!Arrays.equals(mac, Arrays.copyOfRange(data, data.length - 8, data.length))) {
            throw new IntegrityException(null);
        }
        if (response.mComType == CommunicationType.Enciphered && body.length > 0) {
            body = aes.decrypt(mSesAuthENCKey, sessionIV(aes, (byte) 0x5A, (byte) 0xA5, mCmdCtr), body);
            // Drops the trailing zero bytes and then one more, the padding marker: a body ending
            // 41 42 80 00 00 keeps 41 42, and an all-zero body becomes empty.
            int end = body.length;
            while (end > 0 && body[end - 1] == 0) {
                end--;
            }
            body = Arrays.copyOfRange(body, 0, Math.max(end - 1, 0));
        }
        response.mData = body;
    }

    private byte[] sessionIV(CipherEngine aes, byte label1, byte label2, int counter) {
        // Label (2), identifier (4), counter (2) and 8 zero bytes make one 16-byte block,
        // enciphered under the session ENC key with a zero IV.
        byte[] input = mUtility.concat(new byte[]{label1, label2}, mTI, mUtility.intToBytes(counter, 2), new byte[8]);
        return aes.encrypt(mSesAuthENCKey, new byte[16], input);
    }

    /** The EV2 MAC: the odd bytes of the CMAC under the session MAC key. */
    private byte[] truncatedMac(CipherEngine aes, byte[] input) {
        byte[] cmac = aes.cmac(mSesAuthMACKey, input, null);
        byte[] mac = new byte[8];
        for (int i = 0; i < 8; i++) {
            mac[i] = cmac[2 * i + 1];
        }
        return mac;
    }

    /** Sends one command through {@link #transceive} and returns the answer's data (empty when none). */
    byte[] sendCommand(byte cmd, byte[] header, byte[] data, CommunicationType commandType,
                       CommunicationType responseType) {
        // A non-null header with empty data picks the header-only constructor; otherwise the data
        // is passed along.
        DESFireCommand command = header != null && data.length == 0
                ? new DESFireCommand(cmd, header, commandType, getCommandSet())
                : new DESFireCommand(cmd, header, data, commandType, getCommandSet());
        DESFireResponse response = new DESFireResponse(responseType, getCommandSet());
        transceive(command, response);
        response.invalidResponse();
        // An answer without data becomes an empty array, so callers can always read its length.
        return response.mData == null ? new byte[0] : response.mData;
    }

    /** An EV2 authentication holds until another authentication or selection ends it. */
    boolean inEv2Session() {
        return mIsEv2Authenticated && mIsAuthenticated;
    }

    /** MACed in an EV2 session, plain otherwise. */
    CommunicationType macedInSession() {
        return inEv2Session() ? CommunicationType.MACed : CommunicationType.Plain;
    }

    /** Enciphered in an EV2 session, plain otherwise. */
    CommunicationType encipheredInSession() {
        return inEv2Session() ? CommunicationType.Enciphered : CommunicationType.Plain;
    }

    /** CommitReaderID (0xC8): the answer is the enciphered previous reader ID when a transaction MAC file exists. */
    @Override
    public byte[] commitReaderId(byte[] readerId) {
        return sendCommand((byte) 0xC8, null, readerId, macedInSession(),
                encipheredInSession());
    }

    /** CommitTransaction (0xC7) with option 1: the answer is the transaction MAC counter (4) and value (8). */
    @Override
    public byte[] commitAndGetTransactionMac() {
        return sendCommand((byte) 0xC7, new byte[]{0x01}, new byte[0], macedInSession(), macedInSession());
    }

    /** Selects the virtual card by its installation identifier (ISO SELECT by DF name) and returns its FCI. */
    @Override
    public byte[] selectVirtualCard(byte[] iid, SessionKey macKey, SessionKey encryptionKey) {
        return isoSelectFile(false, (byte) 4, true, iid);
    }
}
