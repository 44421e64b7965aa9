/*
 * Builds a DESFire command as an APDU byte buffer and cuts it into frames for sending. Each
 * constructor sets the command byte, the command set and the header layout, and copies any
 * payload. The ISO layout has a class byte, an Lc slot and an optional Le; the native layout
 * starts with the command byte. The first call to getDataToSend, getFrameDESFireEV1 or
 * getFrameDESFireEV2 joins header, data and MAC through the DataSerializer from ReaderContext,
 * fills in Lc and Le for ISO commands and caches the result, so later changes to mHeader, mData or
 * mMAC are not seen. The frame methods are then called repeatedly, each returning the next chunk
 * and advancing a per-instance pointer, and the last chunk clears the additional-frame flag.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;
import java.util.Objects;

import app.desfire.ReaderContext;

import util.BlockOps;
import crypto.CipherEngine;

import codec.CharArrayMixer;

class DESFireCommand {
    /**
     * XORed into every character decodeString produces, together with apduHandler and apduSalt.
     */
    private static long decodeSeedLong;

    /**
     * Second static value XORed into each decoded character; see decodeSeedLong.
     */
    private static int apduHandler;

    /**
     * Static counter shared by every instance. Most methods add a constant to it or to lastOpIndex
     * and store the result modulo 128 in the other field, and the parity of that sum picks between
     * branches.
     */
    private static int opCounter = 1;

    /**
     * Partner of opCounter; the two fields are updated in turn and each stays in the range 0 to
     * 127.
     */
    private static int lastOpIndex;
    /**
     * Class byte for native DESFire commands wrapped in ISO 7816 APDUs. The frame methods compare
     * the first buffer byte with -112, which is this same value read as a signed byte, to decide
     * whether a long ISO command may be split into additional-frame APDUs.
     */
    public static final byte NATIVE_ISO_CLA = (byte) 0x90;

    /**
     * Complete command bytes: header, data and MAC, plus Lc and Le for ISO. The first
     * getDataToSend or frame call builds it, and later calls reuse it.
     */
    private byte[] mDataToSend = null;
    /**
     * In ISO form, index 0 is the class byte, index 1 the instruction, 2 and 3 the parameters, and
     * index 4 (when present) an Lc slot that is overwritten when the buffer is built.
     */
    public byte[] mHeader = null;
    public byte[] mData = null;
    /**
     * Appended after mData when the send buffer is built. It must be set before that first build,
     * because the buffer is cached.
     */
    public byte[] mMAC = null;

    /**
     * Length of mDataToSend, or -1 while the buffer has not been built; this -1 is what makes the
     * build steps run only once per instance.
     */
    private int mDataToSendLength = -1;
    /**
     * Third value XORed into each decoded character.
     */
    private static char apduSalt = '\ued5c';
    /**
     * Read only by getFrameDESFireEV2. With 128-byte frames, a value above 255 allows extended Lc
     * even when the buffer itself is at most 255 bytes.
     */
    private int expectedDataLength = -1;

    public CipherEngine.PaddingType paddingMethod = CipherEngine.PaddingType.ZERO;
    public final byte mCommand;
    /**
     * Index in mDataToSend of the next byte to go into a frame. It starts at 0, only moves
     * forward, and equals mDataToSendLength once the final ISO frame has gone out.
     */
    private int mFrameDataPointer = 0;
    /**
     * Starts true so that the first frame call produces a frame, and is cleared when a frame call
     * returns the final piece. For Native commands, frame calls made after it is cleared return
     * null.
     */
    private boolean mHasAdditionalFrame = true;
    /**
     * Le byte appended to ISO commands when mAddLE is set; the constructors that use class byte
     * 0x90 set it to 0x00.
     */
    private byte mLE;
    private boolean mAddLE;

    public boolean mIsMacDataIncomplete = false;
    /**
     * Chooses both the header layout built by the constructor and which framing branch the send
     * methods take.
     */
    public final IDESFireEV1.CommandSet mCmdSet;
    public final IDESFireEV1.CommunicationType mComType;
    public static ReaderContext modulesObj;

    // Decodes an obfuscated string constant.
    private static String decodeString(char seed, String state, String encoded, String key, int offset) {
        // Builds the result one character at a time. The key's characters form a mask whose third
        // element is raised by offset, and the state's characters form a working block whose first
        // element is XORed with seed. For each position, CharArrayMixer.mix updates the block,
        // then the input character is XORed with block element (pos + 3) % 4 and with the three
        // static values. The output has the same length as encoded.
        Object encodedChars = encoded;
        Object stateChars = state;
        int next = opCounter + 59;
        lastOpIndex = next % 128;
        int parity = next % 2;
        char[] keyChars = (char[]) (key != null ? key.toCharArray() : key);

        if (encoded != null) {
            int step = lastOpIndex + 19;
            opCounter = step % 128;
            int stepParity = step % 2;
            encodedChars = encoded.toCharArray();
            if (stepParity == 0) {
                try {
                    int trap = 84 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }

        char[] input = (char[]) encodedChars;
        char[] data = (char[]) ((char[]) ((state != null ? 67 : 46) != 46 ? state.toCharArray() : stateChars)).clone();
        char[] mask = (char[]) keyChars.clone();
        data[0] = (char) (seed ^ data[0]);
        mask[2] += (char) offset;
        int length = input.length;
        char[] out = new char[length];
        int pos = 0;
        while ((pos < length ? 0 : 1) == 0) {
            CharArrayMixer.mix(data, mask, pos);
            // Index (pos + 3) % 4 is 3 at the first position, so the state must have at least four
            // characters whenever encoded is non-empty.
            out[pos] = (char) (int) (input[pos] ^ data[(pos + 3) % 4] ^ decodeSeedLong ^ apduHandler ^ apduSalt);
            pos++;
            int loopStep = lastOpIndex + 1;
            opCounter = loopStep % 128;
            int loopParity = loopStep % 2;
        }
        return new String(out);
    }

    //INS, P1, P2, Le
    public DESFireCommand(byte command, byte param1, byte param2, byte ne,
                   IDESFireEV1.CommunicationType comType) {
        // ISO command with no payload: class byte 0x00 and four header bytes. getDataToSend leaves
        // a four-byte header as it is and appends Le, giving 00 INS P1 P2 Le.
        mHeader = new byte[]{0x00, command, param1, param2};
        mCommand = command;
        mLE = ne;
        mAddLE = true;
        mCmdSet = IDESFireEV1.CommandSet.ISO;
        mComType = comType;
    }


    //INS, P1, P2, data, LE
    public DESFireCommand(byte command, byte param1, byte param2, byte[] pcData, byte ne,
                   IDESFireEV1.CommunicationType comType) {
        // A null payload is rejected before any field is set; the message text comes from
        // decodeString.
        if (pcData == null) {
            throw new NullPointerException(decodeString('\0', "", "", "", 325304565).intern());
        }
        mCommand = command;
        // Index 4 is a zero Lc slot. When the buffer is built it becomes the count of bytes after
        // it, e.g. 3 payload bytes give 00 INS P1 P2 03 d1 d2 d3 Le.
        mHeader = new byte[]{0x00, command, param1, param2, 0x00};
        mLE = ne;
        mAddLE = true;
        // The payload is copied, so later changes to the caller's array do not reach the command.
        mData = Arrays.copyOf(pcData, pcData.length);
        mCmdSet = IDESFireEV1.CommandSet.ISO;
        mComType = comType;
    }

    //Class, instruction, parameter 1, parameter 2, Lc
    public DESFireCommand(byte command, byte param1, byte param2, byte[] pcData,
                   IDESFireEV1.CommunicationType comType) {
        if (pcData == null) {
            throw new NullPointerException(decodeString('\0', "", "", "", 325304565).intern());
        }
        mCommand = command;
        mHeader = new byte[]{0x00, command, param1, param2, 0x00};
        // Same layout as the previous constructor but with no Le byte, so the built buffer ends
        // with the payload and any MAC.
        mAddLE = false;
        mData = Arrays.copyOf(pcData, pcData.length);
        mCmdSet = IDESFireEV1.CommandSet.ISO;
        mComType = comType;
    }

    //command, communication type, command set
    public DESFireCommand(byte cmd, IDESFireEV1.CommunicationType comType,
                          IDESFireEV1.CommandSet cmdSet) {
        mCommand = cmd;
        switch (cmdSet) {
            case ISO:
                mHeader = new byte[] {NATIVE_ISO_CLA, cmd, 0x00, 0x00};
                mLE = 0x00;
                mAddLE = true;
                break;
            case Native: {
                BlockOps provider = ReaderContext.getProvider();
                byte[][] parts = new byte[0][];
                mHeader = ((DataSerializer) provider).prependAll(cmd, parts);
                mAddLE = false;
                break;
            }
            default:
                break;
        }
        mCmdSet = cmdSet;
        mComType = comType;
    }

    //command, header, command set
    public DESFireCommand(byte command, byte[] pcHeaderData,
                          IDESFireEV1.CommunicationType comType, IDESFireEV1.CommandSet cmdSet) {

        mCommand = command;

        if (pcHeaderData == null) {
            throw new NullPointerException(decodeString('\0', "", "", "", 792168782).intern());
        }

        if (pcHeaderData.length == 0) {
            throw new IllegalArgumentException(decodeString('\0', "", "", "", 62376220).intern());
        }
        switch (cmdSet) {
            case Native:
                mHeader = ((DataSerializer) ReaderContext.getProvider()).prepend(command, pcHeaderData);
                mAddLE = false;
                break;
            case ISO: {
                mHeader = new byte[] {NATIVE_ISO_CLA, command, 0x00, 0x00, 0x00};
                BlockOps provider = ReaderContext.getProvider();
                byte[][] parts = {mHeader, pcHeaderData};
                mHeader = ((DataSerializer) provider).concatAll(parts);
                mLE = 0x00;
                mAddLE = true;
                break;
            }
            default:
                break;
        }
        mCmdSet = cmdSet;

        mComType = comType;
    }

    //command, header, data, mode
    public DESFireCommand(byte cmd, byte[] pcHeaderData, byte[] pcData,
                   IDESFireEV1.CommunicationType comType, IDESFireEV1.CommandSet cmdSet) {
        if (pcData == null) {
            throw new NullPointerException(decodeString('\0', "", "", "", 325304565).intern());
        }
        mCommand = cmd;
        switch (cmdSet) {
            case Native:
                if (pcHeaderData != null) {
                    mHeader = ((DataSerializer) ReaderContext.getProvider()).prepend(cmd, pcHeaderData);
                } else {
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = new byte[0][];
                    mHeader = ((DataSerializer) provider).prependAll(cmd, parts);
                }
                mAddLE = false;
                break;
            case ISO:
                if (pcData.length > 0) {
                    mHeader = new byte[] {NATIVE_ISO_CLA, cmd, 0x00, 0x00, 0x00};
                } else {
                    mHeader = new byte[] { NATIVE_ISO_CLA, cmd, 0x00, 0x00 };
                }
                if (pcHeaderData != null) {
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = {mHeader, pcHeaderData};
                    mHeader = ((DataSerializer) provider).concatAll(parts);
                }
                mLE = 0x00;
                mAddLE = true;
                break;
            default:
                break;
        }
        // Copied after the header is settled. An empty payload still leaves mData non-null, so the
        // build steps that test mData run for it too.
        mData = Arrays.copyOf(pcData, pcData.length);
        mCmdSet = cmdSet;
        mComType = comType;
    }

    /**
     * Returns the full command buffer, building it on the first call and returning the cached
     * array afterwards. The build copies mHeader and appends mData and mMAC. For the ISO set it
     * writes Lc into index 4, or cuts the buffer back to four bytes when nothing follows index 4,
     * then appends Le if mAddLE is set. The frame methods share this cache, so whichever method is
     * called first sets the layout for the others.
     */
    public final byte[] getDataToSend() {
        int next = lastOpIndex + 3;
        opCounter = next % 128;
        int branch = next % 2 == 0 ? 0 : 1;
        int marker = 95;
        if (branch != 0) {
            if ((this.mDataToSendLength == -1 ? 95 : 96) != 95) {
                return this.mDataToSend;
            }
        }
        else {
            int mDataToSendLength = this.mDataToSendLength;
            int ready;
            try {
                int trap = 4 / 0;
                ready = mDataToSendLength != -1 ? 66 : marker;
            } catch (Throwable e) {
                throw e;
            }
            if (ready == 66) {
                return this.mDataToSend;
            }
        }
        // The header is copied so that writing Lc into the buffer never alters mHeader.
        byte[] mHeader = this.mHeader;
        if (mHeader != null) {
            this.mDataToSend = Arrays.copyOf(mHeader, mHeader.length);
        }
        if ((mData != null ? 15 : 82) != 82) {
            BlockOps provider = ReaderContext.getProvider();
            byte[][] parts = {this.mDataToSend, mData, mMAC};
            this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
        }
        if ((mCmdSet == IDESFireEV1.CommandSet.ISO ? 0 : 1) != 1) {
            byte[] mDataToSend = this.mDataToSend;
            if (mDataToSend.length > 4) {
                int counter = opCounter;
                int step = counter + 31;
                lastOpIndex = step % 128;
                if (step % 2 != 0 ? (mDataToSend.length << 2 > 0 ? 44 : 55) == 44 : mDataToSend.length - 5 > 0) {
                    counter += 9;
                    lastOpIndex = counter % 128;
                    int parity = counter % 2;
                    // Lc is the number of bytes after index 4; for example, a 12-byte buffer gets
                    // Lc 7.
                    mDataToSend[4] = (byte) (mDataToSend.length - 5);
                }
                else {
                    BlockOps provider = ReaderContext.getProvider();
                    // Keeps only CLA, INS, P1 and P2, dropping the Lc slot that has nothing after
                    // it.
                    byte[][] parts = {Arrays.copyOfRange(this.mDataToSend, 0, 4)};
                    this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                }
            }
            // Le is appended only after Lc has been written, so it is never counted in Lc.
            if ((mAddLE ? 1 : 0) != 0) {
                int step = opCounter + 19;
                lastOpIndex = step % 128;
                if (step % 2 != 0) {
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = new byte[2][];
                    parts[1] = this.mDataToSend;
                    byte[] leBytes = new byte[0];
                    leBytes[1] = mLE;
                    parts[0] = leBytes;
                    this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                }
                else {
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = {this.mDataToSend, {mLE}};
                    this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                }
            }
        }
        // Recording the length marks the buffer as built, so later calls take the cached path.
        this.mDataToSendLength = this.mDataToSend.length;
        return this.mDataToSend;
    }

    /**
     * Returns the instruction byte as stored in the header: index 1 for ISO commands, where index
     * 0 holds the class byte, and index 0 for native ones.
     */
    public final byte getCommand() {
        int next = opCounter + 75;
        lastOpIndex = next % 128;
        if ((next % 2 != 0 ? 30 : 3) != 30) {
            switch (mCmdSet) {
                case ISO:
                    return mHeader[1];
                case Native:
                    return mHeader[0];
                default: {
                    int step = lastOpIndex + 91;
                    opCounter = step % 128;
                    int parity = step % 2;
                    return 0;
                }
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the command byte passed to the constructor, whatever the header layout.
     */
    public byte getCommandCode() {
        int next = opCounter + 13;
        int index = lastOpIndex = next % 128;
        int parity = next % 2;

        byte cmd = this.mCommand;
        int step = index + 111;
        opCounter = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            return cmd;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the next frame of the command for an EV1 card, with frames of at most frameSize
     * bytes, and updates mFrameDataPointer and mHasAdditionalFrame. It first builds the send
     * buffer if no earlier call did; unlike getDataToSend, it appends the MAC only when mMAC is
     * non-null.
     */
    public final byte[] getFrameDESFireEV1(int frameSize) {
        int mDataToSendLength = this.mDataToSendLength;
        byte[] result = null;
        if (mDataToSendLength == -1) {
            int next = lastOpIndex + 87;
            int index = next % 128;
            opCounter = index;
            int parity = next % 2;
            byte[] mHeader = this.mHeader;
            if (mHeader != null) {
                index += 21;
                lastOpIndex = index % 128;
                if (index % 2 != 0) {
                    this.mDataToSend = Arrays.copyOf(mHeader, mHeader.length);
                    try {
                        Objects.requireNonNull(null);
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                this.mDataToSend = Arrays.copyOf(mHeader, mHeader.length);
                int step = opCounter + 93;
                lastOpIndex = step % 128;
                int stepParity = step % 2;
            }
            if ((mData != null ? 1 : 0) != 0) {
                BlockOps provider = ReaderContext.getProvider();
                byte[][] parts = {this.mDataToSend, mData};
                this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
            }
            if (mMAC != null) {
                BlockOps provider = ReaderContext.getProvider();
                byte[][] parts = {this.mDataToSend, mMAC};
                this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
            }
            if (mCmdSet == IDESFireEV1.CommandSet.ISO) {
                byte[] mDataToSend = this.mDataToSend;
                // Same Lc rule as getDataToSend: three bytes after the header give Lc 3, and an Lc
                // slot with nothing after it is dropped.
                if (mDataToSend.length - 5 > 0) {
                    int step = lastOpIndex + 75;
                    opCounter = step % 128;
                    int stepParity = step % 2;
                    mDataToSend[4] = (byte) (mDataToSend.length - 5);
                }
                else {
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = {Arrays.copyOfRange(this.mDataToSend, 0, 4)};
                    this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                }
                if (mAddLE) {
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = {this.mDataToSend, {mLE}};
                    this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                }
            }
            this.mDataToSendLength = this.mDataToSend.length;
        }
        int exitStep;
        switch (mCmdSet) {
            case Native:
                // Native framing: the first frame is taken from up to frameSize buffer bytes, and
                // each later frame is 0xAF followed by up to frameSize - 1 bytes. With 100 bytes
                // and frameSize 40, the frames carry bytes 0-39, then AF plus 40-78, then AF plus
                // 79-99. After that the flag is false and further calls return null.
                if ((mHasAdditionalFrame ? 1 : 0) != 0) {
                    int mFrameDataPointer = this.mFrameDataPointer;
                    int newPointer;
                    if (mFrameDataPointer == 0) {
                        if (this.mDataToSendLength > frameSize) {
                            BlockOps provider = ReaderContext.getProvider();
                            byte[][] parts = new byte[2][];
                            parts[0] = null;
                            byte[] mDataToSend = this.mDataToSend;
                            int pointer = this.mFrameDataPointer;
                            parts[1] = Arrays.copyOfRange(mDataToSend, pointer, pointer + frameSize);
                            result = ((DataSerializer) provider).concatAll(parts);
                            // The pointer advances by the full frameSize because the first native
                            // frame carries no 0xAF byte.
                            this.mFrameDataPointer += frameSize;
                            return result;
                        }
                        int step = lastOpIndex + 121;
                        opCounter = step % 128;
                        if (step % 2 == 0) {
                            BlockOps provider = ReaderContext.getProvider();
                            byte[][] parts = new byte[5][];
                            parts[1] = null;
                            parts[0] = Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer,
                                    this.mDataToSendLength);
                            result = ((DataSerializer) provider).concatAll(parts);
                            mHasAdditionalFrame = true;
                        }
                        else {
                            BlockOps provider = ReaderContext.getProvider();
                            byte[][] parts = {null,
                                    Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mDataToSendLength)};
                            result = ((DataSerializer) provider).concatAll(parts);
                            mHasAdditionalFrame = false;
                        }
                        // The whole buffer went out in this first frame, so the pointer moves to
                        // its end.
                        newPointer = this.mDataToSendLength;
                    }
                    else {
                        // remaining counts the bytes not yet sent. The 0xAF byte takes one place
                        // in each later frame, so each of those frames carries frameSize - 1
                        // buffer bytes.
                        int remaining = this.mDataToSendLength - mFrameDataPointer;
                        int chunk = frameSize - 1;
                        if ((remaining <= chunk ? 60 : 35) == 60) {
                            int step = lastOpIndex + 43;
                            opCounter = step % 128;
                            int stepParity = step % 2;
                            mHasAdditionalFrame = false;
                            // 0xAF: additional frame
                            byte[] continuation = {-81};
                            BlockOps provider = ReaderContext.getProvider();
                            byte[][] parts = {continuation,
                                    Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mDataToSendLength)};
                            result = ((DataSerializer) provider).concatAll(parts);
                            this.mFrameDataPointer = this.mDataToSendLength;
                            exitStep = opCounter + 79;
                            lastOpIndex = exitStep % 128;
                            break;
                        }
                        byte[] continuation = {-81};
                        BlockOps provider = ReaderContext.getProvider();
                        byte[][] parts = new byte[2][];
                        parts[0] = continuation;
                        byte[] mDataToSend = this.mDataToSend;
                        int pointer = this.mFrameDataPointer;
                        parts[1] = Arrays.copyOfRange(mDataToSend, pointer, frameSize + pointer - 1);
                        result = ((DataSerializer) provider).concatAll(parts);
                        // Advances by frameSize - 1, the data part of an 0xAF frame.
                        newPointer = this.mFrameDataPointer + chunk;
                    }
                    this.mFrameDataPointer = newPointer;
                }
                return result;
            // ISO framing splits only buffers that are longer than frameSize and start with class
            // byte 0x90; anything else is returned in one frame.
            case ISO: {
                int totalLength = this.mDataToSendLength;
                if (totalLength > frameSize) {
                    byte[] mDataToSend = this.mDataToSend;
                    // With a class byte other than 0x90, only the first frameSize bytes are
                    // returned and framing ends.
                    if (mDataToSend[0] != -112) {
                        result = Arrays.copyOf(mDataToSend, frameSize);
                        this.mFrameDataPointer = this.mDataToSendLength;
                        mHasAdditionalFrame = false;
                        exitStep = lastOpIndex + 83;
                        opCounter = exitStep % 128;
                        break;
                    }
                    byte mCommand = this.mCommand;
                    // These two command codes are returned whole in one frame, whatever frameSize
                    // is, and the flag is cleared.
                    if (mCommand == -115 || mCommand == -117) {
                        mHasAdditionalFrame = false;
                        return mDataToSend;
                    }
                    int mFrameDataPointer = this.mFrameDataPointer;
                    // First ISO frame: the first frameSize - 1 buffer bytes, with Lc rewritten to
                    // frameSize - 6 (the bytes after the five-byte header) and a zero Le added.
                    // With frameSize 60, that is the header, 54 data bytes and Le, and the pointer
                    // moves to 59.
                    if (mFrameDataPointer == 0) {
                        result = new byte[frameSize];
                        int headerLength = frameSize - 1;
                        System.arraycopy(mDataToSend, 0, result, 0, headerLength);
                        result[4] = (byte) (frameSize - 6);
                        result[headerLength] = 0;
                        this.mFrameDataPointer = headerLength;
                        return result;
                    }
                    // Later frames rewrap the next data in a new header 90, CMD_ADDITIONAL_FRAME,
                    // 00, 00, Lc. The - 1 leaves out the buffer's final Le byte, which only the
                    // last frame carries. Continuing the example with a 130-byte buffer: 130 - 59
                    // - 1 = 70 exceeds 54, so a full frame with 54 data bytes goes out and the
                    // pointer reaches 113.
                    int chunk = frameSize - 6;
                    if (totalLength - mFrameDataPointer - 1 > chunk) {
                        result = new byte[frameSize];
                        System.arraycopy(new byte[] {NATIVE_ISO_CLA, DESFireCommandSet.CMD_ADDITIONAL_FRAME, 0x00, 0x00, (byte) chunk}, 0, result, 0, 5);
                        System.arraycopy(this.mDataToSend, this.mFrameDataPointer, result, 5, chunk);
                        result[frameSize - 1] = 0;
                        this.mFrameDataPointer = this.mFrameDataPointer + frameSize - 6;
                        exitStep = lastOpIndex + 89;
                        opCounter = exitStep % 128;
                        break;
                    }
                    // Last frame: Lc counts the remaining data without the trailing Le, and the
                    // copy includes that Le. With 130 - 113 = 17 bytes left, this gives a 22-byte
                    // frame with Lc 16.
                    result = new byte[totalLength - mFrameDataPointer + 5];
                    System.arraycopy(new byte[] {NATIVE_ISO_CLA, DESFireCommandSet.CMD_ADDITIONAL_FRAME, 0x00, 0x00, (byte) (totalLength - mFrameDataPointer - 1)}, 0, result, 0, 5);
                    byte[] source = this.mDataToSend;
                    int pointer = this.mFrameDataPointer;
                    System.arraycopy(source, pointer, result, 5,
                            this.mDataToSendLength - pointer);
                } else {
                    // A buffer no longer than frameSize goes out unchanged as the only frame.
                    result = Arrays.copyOf(this.mDataToSend, totalLength);
                }
                this.mFrameDataPointer = this.mDataToSendLength;
                mHasAdditionalFrame = false;
                return result;
            }
            default:
                return result;
        }
        int exitParity = exitStep % 2;
        return result;
    }

    /**
     * Same contract as getFrameDESFireEV1, but when it builds the buffer for an ISO command it may
     * use the extended Lc form. Whether it does depends on the buffer length, expectedDataLength,
     * size and frameSize. The framing that follows largely matches EV1, with the new pointer often
     * stored through advance at the end.
     */
    public final byte[] getFrameDESFireEV2(int frameSize, PICCFrameSize size) {
        int counter = opCounter;
        int next = counter + 33;
        lastOpIndex = next % 128;
        int branch = next % 2 != 0 ? 0 : 1;
        byte[] result = null;
        if (branch == 1) {
            if ((this.mDataToSendLength == -1 ? 0 : 1) == 0) {
                byte[] mHeader = this.mHeader;
                if (mHeader != null) {
                    counter += 101;
                    lastOpIndex = counter % 128;
                    int parity = counter % 2;
                    this.mDataToSend = Arrays.copyOf(mHeader, mHeader.length);
                }
                if (mData != null) {
                    BlockOps provider = ReaderContext.getProvider();
                    byte[][] parts = {this.mDataToSend, mData};
                    this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                }
                if ((mMAC != null ? 1 : 0) == 1) {
                    int step = lastOpIndex + 97;
                    opCounter = step % 128;
                    if (step % 2 == 0) {
                        BlockOps provider = ReaderContext.getProvider();
                        byte[][] parts = {this.mDataToSend, mMAC};
                        this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                    } else {
                        BlockOps provider = ReaderContext.getProvider();
                        byte[][] parts = {this.mDataToSend, mMAC};
                        this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                    }
                }
                if (mCmdSet == IDESFireEV1.CommandSet.ISO) {
                    byte[] mDataToSend = this.mDataToSend;
                    if (mDataToSend.length - 5 > 0) {
                        int step = lastOpIndex + 113;
                        opCounter = step % 128;
                        int parity = step % 2;
                        // Extended length is only used with 128-byte frames, for a command the ISO cut leaves whole
                        if (mDataToSend.length <= 255 && expectedDataLength <= 255
                                || (size == PICCFrameSize.PICC_FRAME_SIZE_128 ? 72 : 86) != 72
                                || mDataToSend.length + 3 > frameSize && mCommand != -115 && mCommand != -117) {
                            mDataToSend[4] = (byte) (mDataToSend.length - 5);
                        } else {
                            // Extended Lc: 00 followed by a two-byte length replaces the short Lc byte
                            BlockOps provider = ReaderContext.getProvider();
                            // Counts every byte after index 4 (data and MAC, with no Le added
                            // yet), so a 300-byte buffer gives 295.
                            int lengthValue = this.mDataToSend.length - 5;
                            byte[] lengthBytes = ((DataSerializer) provider).intToBytes(lengthValue, 2);
                            byte[] reversed = ((DataSerializer) ReaderContext.getProvider()).reverse(lengthBytes);
                            BlockOps lcProvider = ReaderContext.getProvider();
                            byte[][] lcParts = {{0}, reversed};
                            byte[] extendedLc = ((DataSerializer) lcProvider).concatAll(lcParts);
                            BlockOps insertProvider = ReaderContext.getProvider();
                            byte[] source = this.mDataToSend;
                            DataSerializer serializer = (DataSerializer) insertProvider;
                            int insertStep = DataSerializer.opCounter + 19;
                            int insertIndex = insertStep % 128;
                            DataSerializer.lastOpIndex = insertIndex;
                            byte[] replaced;
                            // Splices extendedLc in place of the one-byte Lc slot at index 4:
                            // bytes 0-3, then the three Lc bytes, then everything from index 5 on.
                            // A null, empty or shorter-than-five buffer, or an empty extendedLc,
                            // yields an empty array instead. The block also advances
                            // DataSerializer's static counters.
                            build: {
                                if ((insertStep % 2 != 0 ? 1 : 0) != 0) {
                                    try {
                                        int trap = 44 / 0;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                    if (source == null) {
                                        replaced = new byte[0];
                                        break build;
                                    }
                                } else if (source == null) {
                                    replaced = new byte[0];
                                    break build;
                                }
                                if ((source.length != 0 ? 44 : 91) != 91 && extendedLc != null
                                        && (extendedLc.length != 0 ? 0 : 1) == 0) {
                                    insertIndex += 45;
                                    DataSerializer.opCounter = insertIndex % 128;
                                    int insertParity = insertIndex % 2;
                                    int length = source.length;
                                    byte[] head;
                                    byte[] tail;
                                    if (insertParity == 0) {
                                        int tooShort;
                                        try {
                                            int trap = 92 / 0;
                                            tooShort = 5 > length ? 1 : 0;
                                        } catch (Throwable e) {
                                            throw e;
                                        }
                                        if (tooShort == 1) {
                                            replaced = new byte[0];
                                        } else {
                                            head = Arrays.copyOfRange(source, 0, 4);
                                            tail = Arrays.copyOfRange(source, 5, source.length);
                                            replaced = serializer.concat(serializer.concat(head, extendedLc), tail);
                                        }
                                    } else if (5 > length) {
                                        replaced = new byte[0];
                                    } else {
                                        head = Arrays.copyOfRange(source, 0, 4);
                                        tail = Arrays.copyOfRange(source, 5, source.length);
                                        replaced = serializer.concat(serializer.concat(head, extendedLc), tail);
                                    }
                                } else {
                                    replaced = new byte[0];
                                }
                            }
                            this.mDataToSend = replaced;
                            // With mAddLE set, the zero appended here and the Le byte added below
                            // form a two-byte Le, the form ISO 7816-4 uses after an extended Lc.
                            BlockOps appendProvider = ReaderContext.getProvider();
                            byte[] extended = this.mDataToSend;
                            this.mDataToSend = ((DataSerializer) appendProvider).append(extended, (byte) 0);
                        }
                    } else {
                        // Nothing follows index 4, so the Lc slot is dropped, as in getDataToSend.
                        BlockOps provider = ReaderContext.getProvider();
                        byte[][] parts = {Arrays.copyOfRange(this.mDataToSend, 0, 4)};
                        this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                    }
                    if (mAddLE) {
                        BlockOps provider = ReaderContext.getProvider();
                        byte[][] parts = {this.mDataToSend, {mLE}};
                        this.mDataToSend = ((DataSerializer) provider).concatAll(parts);
                    }
                }
                this.mDataToSendLength = this.mDataToSend.length;
            }
            int advance;
            switch (mCmdSet) {
                case Native:
                    if (mHasAdditionalFrame) {
                        int step = lastOpIndex + 119;
                        int stepIndex = step % 128;
                        opCounter = stepIndex;
                        int parity = step % 2;
                        int mFrameDataPointer = this.mFrameDataPointer;
                        int newPointer;
                        // As in EV1, the first native frame takes up to frameSize bytes. A larger
                        // buffer leaves the flag set and moves the pointer by frameSize through
                        // advance.
                        if (mFrameDataPointer == 0) {
                            stepIndex += 11;
                            lastOpIndex = stepIndex % 128;
                            int innerParity = stepIndex % 2;
                            if (this.mDataToSendLength > frameSize) {
                                BlockOps provider = ReaderContext.getProvider();
                                byte[][] parts = new byte[2][];
                                parts[0] = null;
                                byte[] mDataToSend = this.mDataToSend;
                                int pointer = this.mFrameDataPointer;
                                parts[1] = Arrays.copyOfRange(mDataToSend, pointer, pointer + frameSize);
                                result = ((DataSerializer) provider).concatAll(parts);
                                advance = this.mFrameDataPointer + frameSize;
                                break;
                            }
                            BlockOps provider = ReaderContext.getProvider();
                            byte[][] parts = {null,
                                    Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mDataToSendLength)};
                            result = ((DataSerializer) provider).concatAll(parts);
                            // A buffer that fits in the first frame always clears the flag here.
                            mHasAdditionalFrame = false;
                            newPointer = this.mDataToSendLength;
                        } else {
                            // Later native frames are 0xAF plus up to frameSize - 1 bytes, and the
                            // last of them clears the flag.
                            int remaining = this.mDataToSendLength - mFrameDataPointer;
                            int chunk = frameSize - 1;
                            if (remaining > chunk) {
                                // 0xAF: additional frame
                                byte[] continuation = {-81};
                                BlockOps provider = ReaderContext.getProvider();
                                byte[][] parts = new byte[2][];
                                parts[0] = continuation;
                                byte[] mDataToSend = this.mDataToSend;
                                int pointer = this.mFrameDataPointer;
                                parts[1] = Arrays.copyOfRange(mDataToSend, pointer, frameSize + pointer - 1);
                                result = ((DataSerializer) provider).concatAll(parts);
                                newPointer = this.mFrameDataPointer + chunk;
                            } else {
                                mHasAdditionalFrame = false;
                                byte[] continuation = {-81};
                                BlockOps provider = ReaderContext.getProvider();
                                byte[][] parts = {continuation,
                                        Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer,
                                        this.mDataToSendLength)};
                                result = ((DataSerializer) provider).concatAll(parts);
                                newPointer = this.mDataToSendLength;
                            }
                        }
                        this.mFrameDataPointer = newPointer;
                    }
                    return result;
                case ISO: {
                    int mDataToSendLength = this.mDataToSendLength;
                    if (mDataToSendLength > frameSize) {
                        byte[] mDataToSend = this.mDataToSend;
                        // Only buffers starting with class byte 0x90 are split; any other buffer
                        // is cut to its first frameSize bytes below.
                        if (mDataToSend[0] == -112) {
                            int step = lastOpIndex + 17;
                            opCounter = step % 128;
                            if (((step % 2 == 0 ? 17 : 84) != 17 ? mCommand != -115 : mCommand != 28)
                                    && mCommand != -117) {
                                int mFrameDataPointer = this.mFrameDataPointer;
                                // Frames use the same layout as in EV1: frameSize - 6 data bytes
                                // per frame and a zero Le, with the last frame carrying the
                                // buffer's own Le. For the first and middle frames, the pointer is
                                // set from advance at the end of the method.
                                if (mFrameDataPointer == 0) {
                                    result = new byte[frameSize];
                                    advance = frameSize - 1;
                                    System.arraycopy(mDataToSend, 0, result, 0, advance);
                                    result[4] = (byte) (frameSize - 6);
                                    result[advance] = 0;
                                    break;
                                }
                                int chunk = frameSize - 6;
                                if (mDataToSendLength - mFrameDataPointer - 1 > chunk) {
                                    result = new byte[frameSize];
                                    System.arraycopy(new byte[] {NATIVE_ISO_CLA, DESFireCommandSet.CMD_ADDITIONAL_FRAME, 0x00, 0x00, (byte) chunk}, 0, result, 0, 5);
                                    System.arraycopy(this.mDataToSend, this.mFrameDataPointer, result, 5, chunk);
                                    result[frameSize - 1] = 0;
                                    advance = this.mFrameDataPointer + frameSize - 6;
                                    break;
                                }
                                result = new byte[mDataToSendLength - mFrameDataPointer + 5];
                                System.arraycopy(new byte[] {NATIVE_ISO_CLA, DESFireCommandSet.CMD_ADDITIONAL_FRAME, 0x00, 0x00, (byte) (mDataToSendLength - mFrameDataPointer - 1)}, 0, result, 0, 5);
                                byte[] source = this.mDataToSend;
                                int pointer = this.mFrameDataPointer;
                                System.arraycopy(source, pointer, result, 5,
                                        this.mDataToSendLength - pointer);
                                this.mFrameDataPointer = this.mDataToSendLength;
                                mHasAdditionalFrame = false;
                                return result;
                            }
                            // Commands excluded by the test above are returned whole, and the
                            // exchange ends.
                            mHasAdditionalFrame = false;
                            return mDataToSend;
                        }
                        result = Arrays.copyOf(mDataToSend, frameSize);
                    } else {
                        result = Arrays.copyOf(this.mDataToSend, mDataToSendLength);
                    }
                    this.mFrameDataPointer = this.mDataToSendLength;
                    mHasAdditionalFrame = false;
                    return result;
                }
                default:
                    return result;
            }
            this.mFrameDataPointer = advance;
            return result;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns a copy of the header. For ISO commands it is the first five bytes (CLA, INS, P1, P2
     * and the Lc slot), and Arrays.copyOfRange pads a four-byte header with a zero. For native
     * commands the leading command byte is dropped, leaving only the header data.
     */
    public final byte[] getHeader() {
        int next = lastOpIndex + 111;
        opCounter = next % 128;
        int parity = next % 2;
        switch (mCmdSet) {
            case ISO:
                return Arrays.copyOfRange(this.mHeader, 0, 5);
            case Native: {
                byte[] mHeader = this.mHeader;
                return Arrays.copyOfRange(mHeader, 1,
                        mHeader.length);
            }
            default: {
                int step = opCounter + 107;
                lastOpIndex = step % 128;
                if ((step % 2 != 0 ? 80 : 10) != 10) {
                    try {
                        int trap = 48 / 0;
                        return null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return null;
            }
        }
    }


    /**
     * Tells the caller whether another frame call is needed; check it after each frame call.
     */
    public final boolean hasAdditionalFrame() {
        int counter = opCounter;
        int next = counter + 93;
        lastOpIndex = next % 128;
        if ((next % 2 != 0 ? 39 : 99) != 39) {
            boolean result = this.mHasAdditionalFrame;
            counter += 9;
            lastOpIndex = counter % 128;
            if ((counter % 2 != 0 ? 0 : 1) != 0) {
                return result;
            }
            try {
                int trap = 22 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the expected length that getFrameDESFireEV2 checks when choosing extended Lc. It only
     * matters if set before the first buffer build, because the layout is cached.
     */
    public void setExpectedDataLength(int expectedDataLength) {
        int next = opCounter + 29;
        int index = next % 128;
        lastOpIndex = index;
        int parity = next % 2 != 0 ? 1 : 0;
        this.expectedDataLength = expectedDataLength;
        if (parity != 1) {
            index += 109;
            opCounter = index % 128;
            if ((index % 2 == 0 ? 14 : 91) != 14) {
                return;
            }
            try {
                int trap = 90 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
