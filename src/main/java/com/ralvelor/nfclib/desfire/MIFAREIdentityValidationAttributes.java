/*
 * Keeps twelve byte arrays set by callers and renders the non-empty ones as one string, each
 * preceded by its own text segment decoded from the static character table. Setters store the
 * caller's array and getters return that same reference without copying, so later changes to an
 * array show up in the rendered text. toString hands off to toJsonArray, which walks the fields in
 * a fixed order and encodes each one through the DataSerializer obtained from ReaderContext. Every
 * accessor also rewrites the two static counters, which all instances share, so their values
 * depend on the order of calls across every object.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.LogLine;

import codec.DataSerializer;

import java.util.Objects;

import app.desfire.ReaderContext;

import util.BlockOps;

public class MIFAREIdentityValidationAttributes {
    /**
     * Every field is null until its setter runs; toJsonArray treats null and zero-length arrays
     * alike and leaves that field out of the output.
     */
    private byte[] mFci;
    private byte[] mMst;
    private byte[] mTmri;
    private byte[] mPtmri;
    private byte[] mUid;
    private byte[] mTmc;
    private byte[] mTmv;
    /**
     * mFileNo, mOffset, mLength, mCmd and mData are written after the fixed middle segment in
     * toJsonArray, while the other seven fields are written before it.
     */
    private byte[] mFileNo;
    private byte[] mOffset;
    private byte[] mLength;
    private byte[] mCmd;
    private byte[] mData;

    // Counters mixed by the control-flow obfuscation; they carry no data.
    private static int apduExchange = 1;
    /**
     * Starts at the default 0 while apduExchange starts at 1; every later write stores a
     * non-negative sum modulo 128, so both counters stay within 0 to 127.
     */
    private static int stateCounter;

    /**
     * Multiplied by the character index in decryptString, so each position of a slice gets a
     * different mask and index 0 gets a mask of zero.
     */
    private static long xorKey = 5916407784623769715L;
    /**
     * Read only by decryptString; callers pick a slice by offset and length, and the slices used
     * in toJsonArray run back to back over positions 0 through 135 without gaps or overlaps.
     */
    private static char[] encryptedChars = {};

    // Decodes a slice of the encoded character table with the given key.
    private static String decryptString(char k, int offset, int length) {
        int current = apduExchange;
        int next = current + 111;
        stateCounter = next % 128;
        int parity = next % 2;
        // The result always has exactly length characters; a length of 0 skips the loop, so
        // nothing is read from the table.
        char[] chars = new char[length];
        int index = 0;
        // Both writes start from the apduExchange read on entry, so the second replaces the first:
        // from apduExchange 1, stateCounter becomes 112 and then (1+97)%128 = 98.
        int next2 = current + 97;
        stateCounter = next2 % 128;
        int parity2 = next2 % 2;
        for (; (index < length ? 33 : 81) == 33; index++) {
            // Multiplication binds tighter than XOR, so each character is table[offset+index] XOR
            // (index*xorKey) XOR k, computed as a long; the casts keep only the low 16 bits. For
            // example, index 3 uses the mask 3*xorKey, wrapping on overflow.
            chars[index] = (char) (int) (encryptedChars[offset + index] ^ index * xorKey ^ k);
        }
        return new String(chars);
    }

    public MIFAREIdentityValidationAttributes() {
    }

    @Override
    public String toString() {
        // The string returned is exactly what toJsonArray builds; the counter steps around the
        // call change only the static counters.
        int next = apduExchange + 13;
        stateCounter = next % 128;
        int parity = next % 2;
        String toJsonArray = toJsonArray();
        int next2 = stateCounter + 29;
        apduExchange = next2 % 128;
        if ((next2 % 2 == 0 ? 3 : 15) != 15) {
            try {
                int trap = 46 / 0;
                return toJsonArray;
            } catch (Throwable e) {
                throw e;
            }
        }
        return toJsonArray;
    }

    private String toJsonArray() {
        // substring is given to replaceFirst as a regular expression, so only its first match in
        // each encoded value is removed; substring2 follows every encoded value except mData's.
        String substring = decryptString('\0', 10, 2).intern();
        String substring2 = decryptString('濅', 12, 2).intern();
        // The provider is cast to DataSerializer only inside the blocks for present fields, so it
        // must implement that type whenever any field is non-empty; if every field is null or
        // empty, no cast happens.
        BlockOps utils = ReaderContext.getProvider();
        // str2 starts as a one-character segment and collects the first group; each present field
        // replaces it with a longer string built through LogLine.start.
        String str2 = decryptString('\0', 0, 1).intern();
        byte[] tmri = this.mTmri;
        if (tmri != null) {
            int next = apduExchange + 83;
            stateCounter = next % 128;
            if (next % 2 != 0) {
                int length = tmri.length;
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Only a non-empty mTmri adds output: a nine-character segment, the encoded bytes with
            // the first substring match removed, then substring2.
            if (tmri.length > 0) {
                StringBuilder builder = LogLine.start(str2).append(decryptString('\0', 1, 9).intern());
                str2 = builder.append(((DataSerializer) utils).encode(this.mTmri).replaceFirst(substring, "")).append(substring2).toString();
            }
        }
        byte[] ptmri = this.mPtmri;
        // The same three-part pattern repeats for mPtmri, mFci, mUid, mMst, mTmc and mTmv in that
        // order, each with its own segment; this order fixes their order in the output.
        if ((ptmri != null ? 71 : 63) != 63 && ptmri.length > 0) {
            StringBuilder builder = LogLine.start(str2).append(decryptString('\u1926', 14, 10).intern());
            str2 = builder.append(((DataSerializer) utils).encode(this.mPtmri).replaceFirst(substring, "")).append(substring2).toString();
        }
        byte[] fci = this.mFci;
        if (fci != null && fci.length > 0) {
            StringBuilder builder = LogLine.start(str2).append(decryptString('\0', 24, 8).intern());
            str2 = builder.append(((DataSerializer) utils).encode(this.mFci).replaceFirst(substring, "")).append(substring2).toString();
        }
        byte[] uid = this.mUid;
        if ((uid != null ? 72 : 9) == 72) {
            // The counter step runs before the length check, so a non-null empty mUid still
            // changes stateCounter while adding no text; mTmv and mLength behave the same way.
            int next = apduExchange + 125;
            stateCounter = next % 128;
            int parity = next % 2;
            if (uid.length > 0) {
                StringBuilder builder = LogLine.start(str2).append(decryptString('\0', 32, 8).intern());
                str2 = builder.append(((DataSerializer) utils).encode(this.mUid).replaceFirst(substring, "")).append(substring2).toString();
                int next2 = stateCounter + 117;
                apduExchange = next2 % 128;
                int parity2 = next2 % 2;
            }
        }
        byte[] mst = this.mMst;
        if (mst != null && mst.length > 0) {
            StringBuilder builder = LogLine.start(str2).append(decryptString('\0', 40, 8).intern());
            str2 = builder.append(((DataSerializer) utils).encode(this.mMst).replaceFirst(substring, "")).append(substring2).toString();
            int next = stateCounter + 99;
            apduExchange = next % 128;
            int parity = next % 2;
        }
        byte[] tmc = this.mTmc;
        if (tmc != null && tmc.length > 0) {
            StringBuilder builder = LogLine.start(str2).append(decryptString('\u4e9f', 48, 8).intern());
            str2 = builder.append(((DataSerializer) utils).encode(this.mTmc).replaceFirst(substring, "")).append(substring2).toString();
        }
        byte[] tmv = this.mTmv;
        if ((tmv != null ? 0 : 1) != 1) {
            int next = stateCounter + 99;
            apduExchange = next % 128;
            int parity = next % 2;
            if (tmv.length > 0) {
                StringBuilder builder = LogLine.start(str2).append(decryptString('\0', 56, 8).intern());
                str2 = builder.append(((DataSerializer) utils).encode(this.mTmv).replaceFirst(substring, "")).append(substring2).toString();
            }
        }
        StringBuilder headerBuilder = LogLine.start(str2);
        // The segment at offset 64 and the first group are passed to LogLine.end on every call,
        // whether or not any field was present, before the second group is examined.
        String toString = LogLine.end(decryptString('\uc25d', 64, 18), headerBuilder);
        // From here toString, not str2, carries the text, and mCmd, mFileNo, mOffset, mLength and
        // mData are added in that order.
        byte[] cmd = this.mCmd;
        if ((cmd != null ? 73 : 79) != 79 && cmd.length > 0) {
            StringBuilder builder = LogLine.start(toString).append(decryptString('\0', 82, 8).intern());
            toString = builder.append(((DataSerializer) utils).encode(this.mCmd).replaceFirst(substring, "")).append(substring2).toString();
        }
        byte[] fileNo = this.mFileNo;
        if ((fileNo != null ? 15 : 56) != 56) {
            int next = stateCounter + 43;
            apduExchange = next % 128;
            if (next % 2 == 0) {
                int length = fileNo.length;
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (fileNo.length > 0) {
                StringBuilder builder = LogLine.start(toString).append(decryptString('\u8bb6', 90, 11).intern());
                toString = builder.append(((DataSerializer) utils).encode(this.mFileNo).replaceFirst(substring, "")).append(substring2).toString();
                int next2 = apduExchange + 83;
                stateCounter = next2 % 128;
                int parity2 = next2 % 2;
            }
        }
        byte[] offset = this.mOffset;
        if ((offset != null ? 0 : 1) != 1 && offset.length > 0) {
            StringBuilder builder = LogLine.start(toString).append(decryptString('\u9a97', 101, 11).intern());
            toString = builder.append(((DataSerializer) utils).encode(this.mOffset).replaceFirst(substring, "")).append(substring2).toString();
        }
        byte[] lengthBytes = this.mLength;
        // Both branches below use the same eleven-character segment at offset 112 for a non-empty
        // mLength.
        if (lengthBytes != null) {
            int next = stateCounter + 45;
            apduExchange = next % 128;
            int parity = next % 2;
            int length = lengthBytes.length;
            StringBuilder builder;
            if (parity == 0) {
                try {
                    int trap = 13 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (length > 0) {
                    builder = LogLine.start(toString).append(decryptString('\0', 112, 11).intern());
                    toString = builder.append(((DataSerializer) utils).encode(this.mLength).replaceFirst(substring, "")).append(substring2).toString();
                }
            } else if (length > 0) {
                builder = LogLine.start(toString).append(decryptString('\0', 112, 11).intern());
                toString = builder.append(((DataSerializer) utils).encode(this.mLength).replaceFirst(substring, "")).append(substring2).toString();
            }
        }
        byte[] data = this.mData;
        // mData gets no substring2 after its encoded bytes; a one-character segment is attached
        // through LogLine.end instead.
        if ((data != null ? 88 : 34) != 34 && data.length > 0) {
            StringBuilder builder = LogLine.start(toString).append(decryptString('\0', 123, 9).intern());
            StringBuilder withData = builder.append(((DataSerializer) utils).encode(this.mData).replaceFirst(substring, ""));
            toString = LogLine.end(decryptString('\u5b87', 132, 1), withData);
        }
        // Two closing segments, two characters from offset 133 and then one from offset 135, are
        // always added last, whatever the fields hold.
        StringBuilder closingBuilder = LogLine.start(toString);
        StringBuilder outerBuilder = LogLine.start(LogLine.end(decryptString('\u5497', 133, 2), closingBuilder));
        return LogLine.end(decryptString('\0', 135, 1), outerBuilder);
    }

    /**
     * Returns the stored array itself, or null if setCommand was never called; from apduExchange
     * 1, stateCounter ends at (1+121)%128 = 122, and the earlier 52 is overwritten.
     */
    public byte[] getCommand() {
        int current = apduExchange;
        int next = current + 51;
        stateCounter = next % 128;
        int parity = next % 2;
        byte[] cmd = this.mCmd;
        int next2 = current + 121;
        stateCounter = next2 % 128;
        int parity2 = next2 % 2;
        return cmd;
    }

    public byte[] getData() {
        int next = apduExchange + 91;
        // The new stateCounter feeds the next step: from apduExchange 1 it becomes 92, and
        // apduExchange becomes (92+65)%128 = 29.
        int counter = stateCounter = next % 128;
        int parity = next % 2;
        byte[] data = this.mData;
        int next2 = counter + 65;
        apduExchange = next2 % 128;
        int parity2 = next2 % 2;
        return data;
    }

    public byte[] getFci() {
        int next = stateCounter + 97;
        int counter = apduExchange = next % 128;
        int parity = next % 2;
        byte[] fci = this.mFci;
        int next2 = counter + 95;
        stateCounter = next2 % 128;
        if ((next2 % 2 != 0 ? 83 : 14) != 83) {
            return fci;
        }
        try {
            int trap = 20 / 0;
            return fci;
        } catch (Throwable e) {
            throw e;
        }
    }

    public byte[] getFileNo() {
        // Both writes are derived from the stateCounter read on entry, so apduExchange ends as
        // (stateCounter+21)%128 and the first write has no lasting effect.
        int current = stateCounter;
        int next = current + 47;
        apduExchange = next % 128;
        int parity = next % 2;
        byte[] fileNo = this.mFileNo;
        int next2 = current + 21;
        apduExchange = next2 % 128;
        if ((next2 % 2 == 0 ? 17 : 65) != 17) {
            return fileNo;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public byte[] getLength() {
        int next = apduExchange + 71;
        stateCounter = next % 128;
        byte[] length;
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            length = this.mLength;
            try {
                int trap = 71 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            length = this.mLength;
        }
        return length;
    }

    public byte[] getMst() {
        int current = stateCounter;
        int next = current + 121;
        apduExchange = next % 128;
        int parity = next % 2;
        byte[] mst = this.mMst;
        int next2 = current + 57;
        apduExchange = next2 % 128;
        if ((next2 % 2 == 0 ? 83 : 66) != 83) {
            return mst;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public byte[] getOffset() {
        // counter first holds the new stateCounter and is then raised by 81 for apduExchange; from
        // apduExchange 1, stateCounter becomes 64 and apduExchange (64+81)%128 = 17.
        int next = apduExchange + 63;
        int counter = next % 128;
        stateCounter = counter;
        if ((next % 2 != 0 ? 0 : 1) == 1) {
            byte[] offset = this.mOffset;
            counter += 81;
            apduExchange = counter % 128;
            int parity = counter % 2;
            return offset;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public byte[] getPtmri() {
        int current = stateCounter;
        int next = current + 73;
        apduExchange = next % 128;
        int parity = next % 2;
        byte[] ptmri = this.mPtmri;
        int next2 = current + 29;
        apduExchange = next2 % 128;
        int parity2 = next2 % 2;
        return ptmri;
    }

    public byte[] getTmc() {
        int current = stateCounter;
        int next = current + 69;
        apduExchange = next % 128;
        int parity = next % 2;
        byte[] tmc = this.mTmc;
        int next2 = current + 15;
        apduExchange = next2 % 128;
        int parity2 = next2 % 2;
        return tmc;
    }

    public byte[] getTmri() {
        int next = apduExchange + 83;
        int counter = stateCounter = next % 128;
        int parity = next % 2;
        byte[] tmri = this.mTmri;
        int next2 = counter + 109;
        apduExchange = next2 % 128;
        int parity2 = next2 % 2;
        return tmri;
    }

    public byte[] getTmv() {
        int next = stateCounter + 63;
        apduExchange = next % 128;
        if ((next % 2 == 0 ? 49 : 13) != 49) {
            return mTmv;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public byte[] getUid() {
        int next = stateCounter + 49;
        int counter = next % 128;
        apduExchange = counter;
        byte[] uid;
        if ((next % 2 == 0 ? 1 : 0) != 0) {
            uid = this.mUid;
            try {
                int trap = 80 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            uid = this.mUid;
        }
        counter += 61;
        stateCounter = counter % 128;
        int parity = counter % 2;
        return uid;
    }

    /**
     * Stores the caller's array as given, before the counter steps; null is accepted and makes
     * toJsonArray skip mCmd.
     */
    public void setCommand(byte[] command) {
        int current = stateCounter;
        int next = current + 83;
        apduExchange = next % 128;
        int parity = next % 2;
        this.mCmd = command;
        int next2 = current + 9;
        apduExchange = next2 % 128;
        if ((next2 % 2 == 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setData(byte[] data) {
        int next = stateCounter + 83;
        apduExchange = next % 128;
        int marker = next % 2 == 0 ? 72 : 51;
        this.mData = data;
        if (marker != 51) {
            try {
                int trap = 96 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Both counter writes start from the apduExchange read on entry, so only
     * (apduExchange+111)%128 remains in stateCounter.
     */
    public void setFci(byte[] fci) {
        int current = apduExchange;
        int next = current + 35;
        stateCounter = next % 128;
        int parity = next % 2;
        this.mFci = fci;
        int next2 = current + 111;
        stateCounter = next2 % 128;
        int parity2 = next2 % 2;
    }

    public void setFileNo(byte[] fileNo) {
        int current = apduExchange;
        int next = current + 7;
        stateCounter = next % 128;
        int parity = next % 2;
        this.mFileNo = fileNo;
        int next2 = current + 105;
        stateCounter = next2 % 128;
        if ((next2 % 2 != 0 ? 79 : 73) != 73) {
            try {
                int trap = 7 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public void setLength(byte[] length) {
        int current = stateCounter;
        int next = current + 87;
        apduExchange = next % 128;
        int parity = next % 2;
        this.mLength = length;
        int next2 = current + 75;
        apduExchange = next2 % 128;
        int parity2 = next2 % 2;
    }

    public void setMst(byte[] mst) {
        int current = stateCounter;
        int next = current + 81;
        apduExchange = next % 128;
        int marker = next % 2 == 0 ? 0 : 1;
        this.mMst = mst;
        if (marker == 1) {
            current += 47;
            apduExchange = current % 128;
            int parity = current % 2;
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setOffset(byte[] offset) {
        int next = apduExchange + 65;
        stateCounter = next % 128;
        int marker = next % 2 != 0 ? 19 : 40;
        this.mOffset = offset;
        if (marker != 19) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setPtmri(byte[] ptmri) {
        int next = stateCounter + 1;
        apduExchange = next % 128;
        int marker = next % 2 == 0 ? 0 : 1;
        this.mPtmri = ptmri;
        if (marker == 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setTmc(byte[] tmc) {
        int current = apduExchange;
        int next = current + 71;
        stateCounter = next % 128;
        int parity = next % 2;
        this.mTmc = tmc;
        int next2 = current + 15;
        stateCounter = next2 % 128;
        int parity2 = next2 % 2;
    }

    public void setTmri(byte[] tmri) {
        int current = stateCounter;
        int next = current + 57;
        apduExchange = next % 128;
        int marker = next % 2 == 0 ? 1 : 0;
        this.mTmri = tmri;
        if (marker == 0) {
            current += 103;
            apduExchange = current % 128;
            if ((current % 2 == 0 ? 60 : 96) != 96) {
                try {
                    int trap = 35 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setTmv(byte[] tmv) {
        int next = stateCounter + 37;
        int counter = next % 128;
        apduExchange = counter;
        int marker = next % 2 == 0 ? 40 : 67;
        this.mTmv = tmv;
        if (marker == 67) {
            counter += 121;
            stateCounter = counter % 128;
            if ((counter % 2 != 0 ? 23 : 73) != 23) {
                return;
            }
            try {
                throw null;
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
     * stateCounter gets (apduExchange+15)%128, and apduExchange is then derived from that new
     * value plus 57; from apduExchange 1 this gives 16 and then 73.
     */
    public void setUid(byte[] uid) {
        int next = apduExchange + 15;
        int counter = stateCounter = next % 128;
        int parity = next % 2;
        this.mUid = uid;
        int next2 = counter + 57;
        apduExchange = next2 % 128;
        if ((next2 % 2 == 0 ? 73 : 3) == 3) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
