/*
 * Collects the frames of one DESFire answer into a single data array and status word. The caller
 * adds each received frame and, while hasAdditionalFrame is true, sends additionalFrame and adds
 * the next frame. Afterwards it reads getData and getSW1SW2 or calls invalidResponse. The command
 * set fixed at construction decides how every frame is split and what the follow-up request looks
 * like.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import app.desfire.ReaderContext;
import codec.DataSerializer;
import crypto.CipherEngine;

/**
 * A card's answer to one DESFire command, gathered over its frames. A native frame is the status byte and the data;
 * an ISO-wrapped frame is the data and SW1 SW2 (0x91, status). Status 0xAF asks for the next frame.
 */
class DESFireResponse {
    static final byte ADDITIONAL_FRAME = (byte) 0xAF;

    public static ReaderContext modules;

    public final IDESFireEV1.CommunicationType mComType;
    public final IDESFireEV1.CommandSet mCmdSet;
    /** The data of all frames so far. */
    public byte[] mData;
    public byte mSW1;
    public byte mSW2;
    public int mExpectedDataLength = -1;
    /** How the card padded enciphered data: ONE_BIT (0x80) or zeros. */
    public CipherEngine.PaddingType paddingMethod = CipherEngine.PaddingType.ZERO;

    DESFireResponse(IDESFireEV1.CommunicationType comType, IDESFireEV1.CommandSet cmdSet) {
        mComType = comType;
        mCmdSet = cmdSet;
    }

    /** Adds a received frame: its status becomes the response's status, its data is appended. */
    public void addFrame(byte[] frame) {
        byte[] data;
        if (mCmdSet == IDESFireEV1.CommandSet.ISO) {
            // An ISO frame needs at least two bytes, or this throws; each frame overwrites the
            // status, so only the last frame's status counts.
            mSW1 = frame[frame.length - 2];
            mSW2 = frame[frame.length - 1];
            data = Arrays.copyOfRange(frame, 0, frame.length - 2);
        } else {
            // Native frames get a fixed 0x91, so both forms end with the status in mSW2: native AF
            // 01 02 gives 91 AF and data 01 02.
            mSW1 = (byte) 0x91;
            mSW2 = frame[0];
            data = Arrays.copyOfRange(frame, 1, frame.length);
        }
        // The first frame's data is kept as is and later frames are appended, so data stays in
        // arrival order; it is null until a frame arrives.
        mData = mData == null ? data : ((DataSerializer) ReaderContext.getProvider()).concat(mData, data);
    }

    public boolean hasAdditionalFrame() {
        // Looks at SW2 only, which both frame forms fill with the DESFire status.
        return mSW2 == ADDITIONAL_FRAME;
    }

    /** The command that fetches the next frame. */
    public byte[] additionalFrame() {
        if (mCmdSet == IDESFireEV1.CommandSet.ISO) {
            // A short ISO 7816-4 APDU: CLA 0x90, INS 0xAF, P1 and P2 zero, Le zero.
            return new byte[]{(byte) 0x90, ADDITIONAL_FRAME, 0x00, 0x00, 0x00};
        }
        return new byte[]{ADDITIONAL_FRAME};
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] getSW1SW2() {
        // A new array on each call; both bytes are 0 before any frame arrives.
        return new byte[]{mSW1, mSW2};
    }

    public void setExpectedDataLength(int expectedDataLength) {
        mExpectedDataLength = expectedDataLength;
    }

    /** Throws when the card answered with an error status. */
    public void invalidResponse() {
        DESFireUtil.invalidResponse(this);
    }
}
