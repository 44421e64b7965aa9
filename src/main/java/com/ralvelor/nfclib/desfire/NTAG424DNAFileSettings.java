/*
 * Holds the settings of a data file extended with secure dynamic messaging options: five boolean
 * switches and nine byte arrays for rights, offsets, a length and a limit, each with its own
 * getter and setter. The communication mode and the four access bytes go through the superclass
 * constructor, while every SDM value is filled in later through the setters, so a new instance
 * reports false flags and null arrays until they are set. Each accessor also updates one or both
 * of two static counters shared by all instances, so the order of calls on any object changes
 * their values. toString gathers base and SDM fields into one text, with labels built by a private
 * decode helper from a static character table.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.HexLog;

import java.util.Objects;

import util.BlockOps;
import codec.DataSerializer;

/**
 * Adds the SDM flags and byte-array fields to the inherited data-file settings, and since the
 * class is final no subclass can change how these accessors behave.
 */
public final class NTAG424DNAFileSettings extends MFPDESFireFile.DataFileSettings {
    /**
     * Master switch for the SDM options; it stays false until setSDMEnabled is called, because the
     * constructor never touches it.
     */
    private boolean isSDMEnabled;
    private boolean isUIDMirroringEnabled;
    private boolean isSDMReadCounterEnabled;
    private boolean isSDMReadCounterLimitEnabled;
    private boolean isSDMEncryptFileDataEnabled;
    /**
     * Each byte array is stored and returned by reference: setters assign the caller's array
     * directly and getters hand back that same object, so changing its contents outside this class
     * also changes these settings.
     */
    private byte[] sdmAccessRights;
    private byte[] uidOffset;
    private byte[] sdmReadCounterOffset;
    private byte[] piccDataOffset;
    private byte[] sdmMacInputOffset;
    private byte[] sdmEncryptionOffset;
    private byte[] sdmEncryptionLength;
    private byte[] sdmMacOffset;
    private byte[] sdmReadCounterLimit;
    // Key and table used to decode the toString labels.
    private static long charKey = 6413226846593316640L;
    // Branch counters: on some parities the accessors below throw.
    private static int flowState;
    /**
     * Starts at 1 and, like flowState, is only ever written as a non-negative sum taken modulo
     * 128, so both counters stay within 0 to 127.
     */
    private static int flowCounter = 1;
    /**
     * Character table read by decode, where each toString label takes the slice given by an offset
     * and a length.
     */
    private static char[] encodedChars = {};


    /**
     * Passes the mode and the four access bytes to the superclass unchanged; every SDM field keeps
     * its Java default of false or null.
     */
    public NTAG424DNAFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
        super(communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
    }

    /**
     * With flowCounter at its starting value of 1, flowState becomes (1 + 119) % 128 = 120 and
     * then (1 + 49) % 128 = 50, and the stored array is returned as is.
     */
    public final byte[] getPiccDataOffset() {
        int counter = flowCounter;
        int step = counter + 119;
        flowState = step % 128;
        byte[] piccDataOffset = this.piccDataOffset;
        int next = counter + 49;
        flowState = next % 128;
        return piccDataOffset;
    }

    /**
     * From flowState 0, flowCounter becomes 39 and flowState becomes (39 + 115) % 128 = 154 % 128
     * = 26.
     */
    public final byte[] getSdmAccessRights() {
        int step = flowState + 39;
        int next = flowCounter = step % 128;
        byte[] sdmAccessRights = this.sdmAccessRights;
        int after = next + 115;
        flowState = after % 128;
        return sdmAccessRights;
    }

    /**
     * Both writes to flowCounter start from the same flowState snapshot, so only the second,
     * (flowState + 7) % 128, remains after the call.
     */
    public final byte[] getSdmEncryptionLength() {
        int state = flowState;
        int step = state + 55;
        flowCounter = step % 128;
        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        int after = state + 7;
        flowCounter = after % 128;
        return sdmEncryptionLength;
    }

    public final byte[] getSdmEncryptionOffset() {
        int step = flowState + 21;
        int next = step % 128;
        flowCounter = next;
        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
        if (step % 2 == 0) {
            int fault = 9 / 0;
        }
        next += 47;
        flowState = next % 128;
        return sdmEncryptionOffset;
    }

    public final byte[] getSdmMacInputOffset() {
        int state = flowState;
        int step = state + 117;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            byte[] sdmMacInputOffset = this.sdmMacInputOffset;
            state += 87;
            flowCounter = state % 128;
            return sdmMacInputOffset;
        }
        throw null;
    }

    /**
     * Reads flowCounter, stores the step in flowState, then derives flowCounter from that new
     * flowState; from flowCounter 1 this gives flowState 80 and flowCounter (80 + 85) % 128 = 37.
     */
    public final byte[] getSdmMacOffset() {
        int step = flowCounter + 79;
        int next = flowState = step % 128;
        byte[] sdmMacOffset = this.sdmMacOffset;
        int after = next + 85;
        flowCounter = after % 128;
        return sdmMacOffset;
    }

    public final byte[] getSdmReadCounterLimit() {
        int state = flowState;
        int step = state + 77;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
            state += 17;
            flowCounter = state % 128;
            return sdmReadCounterLimit;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    public final byte[] getSdmReadCounterOffset() {
        int step = flowCounter + 39;
        int next = step % 128;
        flowState = next;
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        if (step % 2 != 0) {
            int fault = 78 / 0;
        }
        next += 31;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            int fault = 84 / 0;
        }
        return sdmReadCounterOffset;
    }

    public final byte[] getUidOffset() {
        int counter = flowCounter;
        int step = counter + 77;
        flowState = step % 128;
        if (step % 2 == 0) {
            byte[] uidOffset = this.uidOffset;
            counter += 87;
            flowState = counter % 128;
            if (counter % 2 == 0) {
                return uidOffset;
            }
            Objects.requireNonNull(null);
            throw null;
        }
        throw null;
    }

    /**
     * From flowState 0, flowCounter becomes 1 and flowState (1 + 33) % 128 = 34, and the stored
     * flag is returned.
     */
    public final boolean isSDMEnabled() {
        int step = flowState + 1;
        int next = flowCounter = step % 128;
        boolean isSDMEnabled = this.isSDMEnabled;
        int after = next + 33;
        flowState = after % 128;
        if (after % 2 == 0) {
            return isSDMEnabled;
        }
        throw null;
    }

    public final boolean isSDMEncryptFileDataEnabled() {
        int step = flowCounter + 41;
        int next = flowState = step % 128;
        boolean isSDMEncryptFileDataEnabled = this.isSDMEncryptFileDataEnabled;
        int after = next + 11;
        flowCounter = after % 128;
        if (after % 2 != 0) {
            return isSDMEncryptFileDataEnabled;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Only flowCounter is written here, as (flowState + 47) % 128, while flowState is left as it
     * was.
     */
    public final boolean isSDMReadCounterEnabled() {
        int step = flowState + 47;
        flowCounter = step % 128;
        boolean isSDMReadCounterEnabled = this.isSDMReadCounterEnabled;
        if (step % 2 == 0) {
            int fault = 74 / 0;
        }
        return isSDMReadCounterEnabled;
    }

    public final boolean isSDMReadCounterLimitEnabled() {
        int counter = flowCounter;
        int step = counter + 23;
        flowState = step % 128;
        boolean isSDMReadCounterLimitEnabled = this.isSDMReadCounterLimitEnabled;
        if (step % 2 != 0) {
            int fault = 20 / 0;
        }
        counter += 59;
        flowState = counter % 128;
        if (counter % 2 == 0) {
            return isSDMReadCounterLimitEnabled;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    public final boolean isUIDMirroringEnabled() {
        int state = flowState;
        int step = state + 1;
        flowCounter = step % 128;
        boolean isUIDMirroringEnabled = this.isUIDMirroringEnabled;
        if (step % 2 == 0) {
            int fault = 61 / 0;
        }
        state += 65;
        flowCounter = state % 128;
        return isUIDMirroringEnabled;
    }

    /**
     * Stores the given reference without checking it, so passing null clears a previously set
     * offset.
     */
    public final void setPiccDataOffset(byte[] piccDataOffset) {
        int state = flowState;
        int step = state + 71;
        flowCounter = step % 128;
        boolean odd = step % 2 != 0;
        this.piccDataOffset = piccDataOffset;
        if (odd) {
            state += 55;
            flowCounter = state % 128;
            return;
        }
        throw null;
    }

    /**
     * From flowState 0 the step is 79, so flowCounter becomes 79 and flowState becomes (79 + 109)
     * % 128 = 60 after the flag is recorded.
     */
    public final void setSDMEnabled(boolean isSDMEnabled) {
        int step = flowState + 79;
        int next = step % 128;
        flowCounter = next;
        boolean even = step % 2 == 0;
        this.isSDMEnabled = isSDMEnabled;
        if (!even) {
            next += 109;
            flowState = next % 128;
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    public final void setSDMEncryptFileDataEnabled(boolean isSDMEncryptFileDataEnabled) {
        int step = flowCounter + 115;
        flowState = step % 128;
        boolean odd = step % 2 != 0;
        this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;
        if (!odd) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    public final void setSDMReadCounterEnabled(boolean isSDMReadCounterEnabled) {
        int step = flowCounter + 13;
        int next = step % 128;
        flowState = next;
        boolean odd = step % 2 != 0;
        this.isSDMReadCounterEnabled = isSDMReadCounterEnabled;
        if (!odd) {
            next += 15;
            flowCounter = next % 128;
            return;
        }
        throw null;
    }

    /**
     * As in the getter for the encryption length, both counter writes start from one flowState
     * snapshot, so flowCounter ends at (flowState + 93) % 128.
     */
    public final void setSDMReadCounterLimitEnabled(boolean isSDMReadCounterLimitEnabled) {
        int state = flowState;
        int step = state + 105;
        flowCounter = step % 128;
        this.isSDMReadCounterLimitEnabled = isSDMReadCounterLimitEnabled;
        int after = state + 93;
        flowCounter = after % 128;
        if (after % 2 != 0) {
            return;
        }
        int fault = 42 / 0;
    }

    /**
     * From flowCounter 1, flowState is set to 32 and then overwritten with (1 + 47) % 128 = 48.
     */
    public final void setSdmAccessRights(byte[] sdmAccessRights) {
        int counter = flowCounter;
        int step = counter + 31;
        flowState = step % 128;
        this.sdmAccessRights = sdmAccessRights;
        int after = counter + 47;
        flowState = after % 128;
        if (after % 2 == 0) {
            return;
        }
        throw null;
    }

    public final void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
        int step = flowState + 39;
        flowCounter = step % 128;
        boolean even = step % 2 == 0;
        this.sdmEncryptionLength = sdmEncryptionLength;
        if (even) {
            int fault = 18 / 0;
        }
    }

    public final void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
        int step = flowState + 15;
        int next = flowCounter = step % 128;
        this.sdmEncryptionOffset = sdmEncryptionOffset;
        int after = next + 95;
        flowState = after % 128;
        if (after % 2 == 0) {
            return;
        }
        throw null;
    }

    public final void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
        int state = flowState;
        int step = state + 71;
        flowCounter = step % 128;
        this.sdmMacInputOffset = sdmMacInputOffset;
        int after = state + 115;
        flowCounter = after % 128;
        if (after % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Stores the offset and leaves flowCounter at (flowState + 63) % 128; unlike most of the
     * setters it has no parity test.
     */
    public final void setSdmMacOffset(byte[] sdmMacOffset) {
        int state = flowState;
        int step = state + 7;
        flowCounter = step % 128;
        this.sdmMacOffset = sdmMacOffset;
        int after = state + 63;
        flowCounter = after % 128;
    }

    /**
     * Derives flowCounter from the flowState it has just written: from flowCounter 1, flowState
     * becomes 124 and flowCounter (124 + 49) % 128 = 45.
     */
    public final void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
        int step = flowCounter + 123;
        int next = flowState = step % 128;
        this.sdmReadCounterLimit = sdmReadCounterLimit;
        int after = next + 49;
        flowCounter = after % 128;
        if (after % 2 != 0) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    public final void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
        int step = flowCounter + 69;
        flowState = step % 128;
        boolean odd = step % 2 != 0;
        this.sdmReadCounterOffset = sdmReadCounterOffset;
        if (!odd) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    public final void setUIDMirroringEnabled(boolean isUIDMirroringEnabled) {
        int step = flowCounter + 123;
        int next = step % 128;
        flowState = next;
        boolean odd = step % 2 != 0;
        this.isUIDMirroringEnabled = isUIDMirroringEnabled;
        if (!odd) {
            next += 115;
            flowCounter = next % 128;
            return;
        }
        throw null;
    }

    /**
     * Replaces any earlier UID offset; only the reference is kept, so passing the same array again
     * changes nothing.
     */
    public final void setUidOffset(byte[] uidOffset) {
        int step = flowCounter + 21;
        flowState = step % 128;
        boolean odd = step % 2 != 0;
        this.uidOffset = uidOffset;
        if (!odd) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Builds the text in a fixed order: the file type, the mode and the four access bytes, then
     * the five SDM flags, then the nine byte arrays, and ends with a closing brace.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Each label is decoded from the slice at its offset, and the slices follow one another: 0
        // + 32 = 32, 32 + 20 = 52, 52 + 13 = 65, and so on up to 385 + 22 = 407.
        sb.append(decode('\0', 0, 32).intern());
        // fileType is an inherited field, and getFileType supplies the value written here.
        sb.append(this.fileType.getFileType());
        sb.append(decode('\ub737', 32, 20).intern());
        sb.append(this.communicationMode);
        sb.append(decode('\u7957', 52, 13).intern());
        sb.append(this.readAccess);
        sb.append(decode('\u6a8c', 65, 14).intern());
        sb.append(this.writeAccess);
        sb.append(decode('\u6837', 79, 18).intern());
        sb.append(this.readWriteAccess);
        sb.append(decode('\u643d', 97, 15).intern());
        sb.append(this.changeAccess);
        sb.append(decode('\u905f', 112, 13).intern());
        // The flags go through StringBuilder.append(boolean), which writes true or false.
        sb.append(this.isSDMEnabled);
        sb.append(decode('\u4888', 125, 24).intern());
        sb.append(this.isUIDMirroringEnabled);
        sb.append(decode('\0', 149, 26).intern());
        sb.append(this.isSDMReadCounterEnabled);
        sb.append(decode('\0', 175, 31).intern());
        sb.append(this.isSDMReadCounterLimitEnabled);
        sb.append(decode('\u73e3', 206, 30).intern());
        sb.append(this.isSDMEncryptFileDataEnabled);
        // For each byte-array field, HexLog.label receives the decoded label and the builder and
        // returns a BlockOps, which is cast to DataSerializer to format the array; the cast throws
        // ClassCastException if the returned object is not a DataSerializer.
        BlockOps accessRightsOps = HexLog.label(decode('\uc28d', 236, 18), sb);
        sb.append(((DataSerializer) accessRightsOps).format(this.sdmAccessRights));
        BlockOps uidOffsetOps = HexLog.label(decode('\u23d8', 254, 12), sb);
        sb.append(((DataSerializer) uidOffsetOps).format(this.uidOffset));
        BlockOps readCounterOffsetOps = HexLog.label(decode('\0', 266, 23), sb);
        sb.append(((DataSerializer) readCounterOffsetOps).format(this.sdmReadCounterOffset));
        BlockOps piccDataOffsetOps = HexLog.label(decode('\u02fc', 289, 17), sb);
        sb.append(((DataSerializer) piccDataOffsetOps).format(this.piccDataOffset));
        BlockOps macInputOffsetOps = HexLog.label(decode('\u0132', 306, 20), sb);
        sb.append(((DataSerializer) macInputOffsetOps).format(this.sdmMacInputOffset));
        BlockOps encryptionOffsetOps = HexLog.label(decode('\u1fab', 326, 22), sb);
        sb.append(((DataSerializer) encryptionOffsetOps).format(this.sdmEncryptionOffset));
        BlockOps encryptionLengthOps = HexLog.label(decode('\u1a7a', 348, 22), sb);
        sb.append(((DataSerializer) encryptionLengthOps).format(this.sdmEncryptionLength));
        BlockOps macOffsetOps = HexLog.label(decode('\uf4ca', 370, 15), sb);
        sb.append(((DataSerializer) macOffsetOps).format(this.sdmMacOffset));
        BlockOps readCounterLimitOps = HexLog.label(decode('\0', 385, 22), sb);
        // The last array is followed by the closing brace before the builder is turned into the
        // string returned below.
        String obj = sb.append(((DataSerializer) readCounterLimitOps).format(this.sdmReadCounterLimit)).append('}').toString();
        // Like the accessors, this updates flowCounter from flowState, here as (flowState + 1) %
        // 128.
        int step = flowState + 1;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            return obj;
        }
        int fault = 98 / 0;
        return obj;
    }

    /**
     * Builds a string of exactly length characters from encodedChars at the given offset, mixing
     * each table entry with its position, charKey and key; the starting index and the rule for
     * each character depend on the parity of the shared counters when decode is called.
     */
    private static String decode(char key, int offset, int length) {
        int counter = flowCounter;
        int index = 1;
        int step = counter + 1;
        flowState = step % 128;
        char[] chars;
        if (step % 2 == 0) {
            chars = new char[length];
            index = 0;
        } else {
            chars = new char[length];
        }
        // flowCounter is re-read on every pass, but decode never writes it, so within one
        // single-threaded call every pass takes the same branch.
        while (index < length) {
            int loopStep = flowCounter + 39;
            flowState = loopStep % 128;
            if (loopStep % 2 != 0) {
                // Here the entry at offset minus the index is XORed with the index ANDed with
                // charKey, then key is added before the result is narrowed to a char.
                chars[index] = (char) (int) ((encodedChars[offset - index] ^ index & charKey) + key);
                index += 87;
            } else {
                // Here the entry at offset plus the index is XORed with the index times charKey
                // and then with key, and the long result is narrowed through int to char.
                chars[index] = (char) (int) (encodedChars[offset + index] ^ index * charKey ^ key);
                index++;
            }
        }
        // The filled array becomes a new String; toString calls intern on the labels it appends
        // directly.
        return new String(chars);
    }
}
