/*
 * Keeps a data file's settings: the communication mode and four access bytes passed to the
 * superclass, plus six boolean flags and ten byte arrays set and read through plain accessors.
 * toString joins these, together with the inherited fileType, communicationMode, access bytes and
 * fileSize, into one text. Each prefix in that text is rebuilt by decode from stringData and
 * xorKey, and byte values are rendered by the encoder that HexLog.label returns. Every accessor
 * and toString also advances the static counters stateA and stateB, which all instances share, so
 * whether a call returns normally depends on the parity left by earlier calls.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.HexLog;

import java.util.Objects;

import codec.DataSerializer;
import util.BlockOps;

public final class NTAG424DNATTFileSettings extends MFPDESFireFile.DataFileSettings {
    /**
     * Mixed into every decoded char as index times this value, so each position in a slice gets a
     * different long mask; only the low 16 bits of the result survive the casts.
     */
    private static long xorKey = -3369499976158378851L;
    /**
     * The six flags start false and the ten arrays start null, because the constructor sets none
     * of them; only the setters here change them.
     */
    private boolean isSDMEnabled;
    private boolean isSDMEncryptFileDataEnabled;
    private boolean isSDMReadCounterEnabled;
    private boolean isSDMReadCounterLimitEnabled;
    private boolean isTTStatusEnabled;
    private boolean isUIDMirroringEnabled;
    /**
     * Each array setter stores the caller's reference and each getter hands back that same
     * reference, so later changes to the array by either side show up here.
     */
    private byte[] piccDataOffset;
    private byte[] sdmAccessRights;
    private byte[] sdmEncryptionLength;
    private byte[] sdmEncryptionOffset;
    private byte[] sdmMacInputOffset;
    private byte[] sdmMacOffset;
    private byte[] sdmReadCounterLimit;
    private byte[] sdmReadCounterOffset;
    private byte[] ttStatusOffset;
    private byte[] uidOffset;

    // Counters that steer the obfuscated branches; the wrong parity ends in a thrown exception.
    private static int stateA = 1;
    /**
     * Holds the source chars that decode reads by offset and length. toString asks for consecutive
     * slices, each starting where the previous one ended, e.g. 0 to 38, then 38 to 62, up to 461.
     */
    private static char[] stringData = {};
    /**
     * Both counters stay within 0 to 127, because each update adds a positive constant to a
     * non-negative value and takes the result modulo 128. Since 128 is even, the modulo step never
     * changes parity.
     */
    private static int stateB = 0;

    // Decodes a slice of stringData, xor-ing each char with its index times xorKey and the given key.
    private static String decode(char key, int offset, int length) {
        // stateB is set from stateA here, and stateA is set from stateB inside the loop, with the
        // same value written on each pass. With stateA at 1, stateB becomes 100 and the loop sets
        // stateA to 27 (155 % 128).
        int step = stateA + 99;
        stateB = step % 128;
        char[] chars = new char[length];

        for (int index = 0; index < length; index++) {
            int next = stateB + 55;
            stateA = next % 128;
            // The long product index * xorKey is xor-ed with the stored char and the key, then
            // cast to int and char, keeping the low 16 bits. At index 0 the product is zero, so
            // the first char is xor-ed with the key alone.
            chars[index] = (char) (int) (stringData[offset + index] ^ index * xorKey ^ key);
        }

        return new String(chars);
    }

    public NTAG424DNATTFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
        // Hands all five arguments to the superclass unchanged; toString later reads them back
        // through the inherited fields.
        super(communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
    }

    /**
     * Gets piccDataOffset
     *
     * @return piccDataOffset
     */
    public final byte[] getPiccDataOffset() {
        // Returns the field only when stateA is odd on entry, because odd plus 61 gives an even
        // step. For example, stateA 1 gives step 62 and sets stateB to 62; stateA is left
        // unchanged.
        int step = stateA + 61;
        stateB = step % 128;

        byte[] piccDataOffset = this.piccDataOffset;
        if (step % 2 != 0) {
            int fault = 70 / 0;
        }
        return piccDataOffset;
    }

    /**
     * Gets sdmAccessRights
     *
     * @return sdmAccessRights
     */
    public final byte[] getSdmAccessRights() {
        // Always returns the field and only moves the counters, e.g. stateA 1 sets stateB to 48
        // and then stateA to 59.
        int step = stateA + 47;
        stateB = step % 128;

        byte[] sdmAccessRights = this.sdmAccessRights;

        step = stateB + 11;
        stateA = step % 128;

        return sdmAccessRights;
    }

    /**
     * Gets sdmEncryptionLength
     *
     * @return sdmEncryptionLength
     */
    public final byte[] getSdmEncryptionLength() {
        // Reads stateB, not stateA. An even stateB gives an odd step and passes the first check,
        // and that same even value plus 65 is odd, so the field is returned and stateA ends at
        // (stateB + 65) % 128.
        int counter = stateB;
        int step = counter + 61;
        stateA = step % 128;

        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        if (step % 2 == 0) {
            int fault = 4 / 0;
        }

        counter += 65;
        stateA = counter % 128;

        if (counter % 2 != 0) {
            return sdmEncryptionLength;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Gets sdmEncryptionOffset
     *
     * @return sdmEncryptionOffset
     */
    public final byte[] getSdmEncryptionOffset() {
        // Returns normally when stateA is odd: stateA + 111 is then even, so stateB is even and
        // stateB + 103 is odd. For example, stateA 1 gives stateB 112 and stateA 87.
        int step = stateA + 111;
        stateB = step % 128;

        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;

        step = stateB + 103;
        stateA = step % 128;

        if (step % 2 != 0) {
            return sdmEncryptionOffset;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Gets sdmMacInputOffset
     *
     * @return sdmMacInputOffset
     */
    public final byte[] getSdmMacInputOffset() {
        // Always returns the field. Both counter updates start from the same entry stateB, so the
        // first write to stateA is replaced by (stateB + 15) % 128.
        int counter = stateB;
        int step = counter + 55;
        stateA = step % 128;

        byte[] sdmMacInputOffset = this.sdmMacInputOffset;

        step = counter + 15;
        stateA = step % 128;

        return sdmMacInputOffset;
    }

    /**
     * Gets sdmMacOffset
     *
     * @return sdmMacOffset
     */
    public final byte[] getSdmMacOffset() {
        // Both writes to stateB start from the entry stateA, so only (stateA + 53) % 128 remains.
        // The field is returned when that sum is even, which holds for an odd stateA, e.g. 1 gives
        // 54.
        int counter = stateA;
        int step = counter + 25;
        stateB = step % 128;

        byte[] sdmMacOffset = this.sdmMacOffset;

        step = counter + 53;
        stateB = step % 128;

        if (step % 2 == 0) {
            return sdmMacOffset;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Gets sdmReadCounterLimit
     *
     * @return sdmReadCounterLimit
     */
    public final byte[] getSdmReadCounterLimit() {
        // The second write to stateB, (stateA + 1) % 128, replaces the first. The field is
        // returned when stateA is odd, e.g. stateA 3 leaves stateB at 4.
        int counter = stateA;
        int step = counter + 7;
        stateB = step % 128;

        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;

        step = counter + 1;
        stateB = step % 128;

        if (step % 2 != 0) {
            int fault = 4 / 0;
        }
        return sdmReadCounterLimit;
    }

    /**
     * Gets sdmReadCounterOffset
     *
     * @return sdmReadCounterOffset
     */
    public final byte[] getSdmReadCounterOffset() {
        // stateA becomes (stateB + 123) % 128, then stateB becomes that value plus 31, also modulo
        // 128. The field is returned when stateB is even on entry, e.g. 0 gives stateA 123 and
        // stateB 26 (154 % 128).
        int step = stateB + 123;
        stateA = step % 128;

        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;

        step = stateA + 31;
        stateB = step % 128;

        if (step % 2 == 0) {
            return sdmReadCounterOffset;
        }
        int fault = 22 / 0;
        return sdmReadCounterOffset;
    }

    /**
     * Gets ttStatusOffset
     *
     * @return ttStatusOffset
     */
    public final byte[] getTtStatusOffset() {
        // Needs an odd stateA, and the parity check runs before the field is read. On success
        // stateA becomes (stateB + 45) % 128, e.g. stateA 1 gives stateB 118 and stateA 35.
        int step = stateA + 117;
        int counter = step % 128;
        stateB = counter;
        if (step % 2 != 0) throw null;

        byte[] ttStatusOffset = this.ttStatusOffset;

        counter += 45;
        stateA = counter % 128;
        return ttStatusOffset;
    }

    /**
     * Gets uidOffset
     *
     * @return uidOffset
     */
    public final byte[] getUidOffset() {
        // Always returns the field, e.g. stateA 1 sets stateB to 56 and stateA to 45.
        int step = stateA + 55;
        stateB = step % 128;

        byte[] uidOffset = this.uidOffset;

        step = stateB + 117;
        stateA = step % 128;
        return uidOffset;
    }

    /**
     * Gets isSDMEnabled
     *
     * @return isSDMEnabled
     */
    public final boolean isSDMEnabled() {
        // Returns the flag only when stateA is odd. stateA itself is not changed, so a following
        // call that also reads stateA sees the same value.
        int step = stateA + 15;
        stateB = step % 128;

        if (step % 2 == 0) {
            return this.isSDMEnabled;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Gets isSDMEncryptFileDataEnabled
     *
     * @return isSDMEncryptFileDataEnabled
     */
    public final boolean isSDMEncryptFileDataEnabled() {
        // Checks parity before reading: an odd stateA makes the step even and lets the flag
        // through. stateA then becomes (stateB + 77) % 128, e.g. 1 gives stateB 48 and stateA 125.
        int step = stateA + 47;
        int counter = step % 128;
        stateB = counter;
        if (step % 2 != 0) {
            Objects.requireNonNull(null);
            throw null;
        }

        boolean isSDMEncryptFileDataEnabled = this.isSDMEncryptFileDataEnabled;

        counter += 77;
        stateA = counter % 128;
        return isSDMEncryptFileDataEnabled;
    }

    /**
     * Gets isSDMReadCounterEnabled
     *
     * @return isSDMReadCounterEnabled
     */
    public final boolean isSDMReadCounterEnabled() {
        // Always returns the flag: stateA is derived from stateB, then stateB from the new stateA,
        // e.g. stateB 0 gives stateA 19 and stateB 22.
        int step = stateB + 19;
        stateA = step % 128;

        boolean isSDMReadCounterEnabled = this.isSDMReadCounterEnabled;

        step = stateA + 3;
        stateB = step % 128;

        return isSDMReadCounterEnabled;
    }

    /**
     * Gets isSDMReadCounterLimitEnabled
     *
     * @return isSDMReadCounterLimitEnabled
     */
    public final boolean isSDMReadCounterLimitEnabled() {
        // The flag is read before the check but returned only when stateB is even on entry. stateA
        // is then set twice from that same stateB, ending at (stateB + 59) % 128.
        int counter = stateB;
        int step = counter + 43;
        stateA = step % 128;

        boolean isSDMReadCounterLimitEnabled = this.isSDMReadCounterLimitEnabled;
        if (step % 2 == 0) {
            int fault = 52 / 0;
        }

        counter += 59;
        stateA = counter % 128;

        return isSDMReadCounterLimitEnabled;
    }

    /**
     * Gets isTTStatusEnabled
     *
     * @return isTTStatusEnabled
     */
    public final boolean isTTStatusEnabled() {
        // Always returns the flag, e.g. stateB 0 sets stateA to 39 and stateB to 64.
        int step = stateB + 39;
        stateA = step % 128;

        boolean isTTStatusEnabled = this.isTTStatusEnabled;

        step = stateA + 25;
        stateB = step % 128;

        return isTTStatusEnabled;
    }

    /**
     * Gets isUIDMirroringEnabled
     *
     * @return isUIDMirroringEnabled
     */
    public final boolean isUIDMirroringEnabled() {
        // Needs an even stateB: stateB + 121 is then odd, and that odd value plus 105 is even, so
        // both checks pass. For example, stateB 0 gives stateA 121 and stateB 98 (226 % 128).
        int step = stateB + 121;
        int counter = step % 128;
        stateA = counter;

        if (step % 2 == 0) {
            Objects.requireNonNull(null);
            throw null;
        }

        boolean isUIDMirroringEnabled = this.isUIDMirroringEnabled;

        counter += 105;
        stateB = counter % 128;

        if (counter % 2 != 0) throw null;
        return isUIDMirroringEnabled;
    }

    /**
     * Sets piccDataOffset
     *
     * @param piccDataOffset this parameter represents value to be set to piccDataOffset
     */
    public final void setPiccDataOffset(byte[] piccDataOffset) {
        // The field is written before either check, so it keeps the new value even when the call
        // ends in an exception. The call returns normally when stateB is even, e.g. 0 gives stateA
        // 51 and stateB 104.
        int step = stateB + 51;
        int counter = step % 128;
        stateA = counter;
        boolean odd = step % 2 != 0;

        this.piccDataOffset = piccDataOffset;

        if (!odd) {
            throw null;
        }

        counter += 53;
        stateB = counter % 128;
        if (counter % 2 == 0) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Sets isSDMEnabled
     *
     * @param isSDMEnabled this parameter represents value to be set to isSDMEnabled
     */
    public final void setSDMEnabled(boolean isSDMEnabled) {
        // Returns normally when stateA is odd: the sum with 27 is even, and that value plus 97 is
        // odd, which passes the second check. stateA is left odd, e.g. 1 gives stateB 28 and
        // stateA 125.
        int step = stateA + 27;
        int counter = step % 128;
        stateB = counter;
        boolean odd = step % 2 != 0;

        this.isSDMEnabled = isSDMEnabled;

        if (odd) {
            int fault = 86 / 0;
        }

        counter += 97;
        stateA = counter % 128;

        if (counter % 2 == 0) {
            int fault = 98 / 0;
        }
    }

    /**
     * Sets isSDMEncryptFileDataEnabled
     *
     * @param isSDMEncryptFileDataEnabled this parameter represents value to be set to isSDMEncryptFileDataEnabled
     */
    public final void setSDMEncryptFileDataEnabled(boolean isSDMEncryptFileDataEnabled) {
        // Always returns: stateA is derived from stateB, then stateB from the new stateA.
        int step = stateB + 21;
        stateA = step % 128;

        this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;

        step = stateA + 5;
        stateB = step % 128;
    }

    /**
     * Sets isSDMReadCounterEnabled
     *
     * @param isSDMReadCounterEnabled this parameter represents value to be set to isSDMReadCounterEnabled
     */
    public final void setSDMReadCounterEnabled(boolean isSDMReadCounterEnabled) {
        // Always returns, e.g. stateA 1 gives stateB 62 and stateA 53 (181 % 128).
        int step = stateA + 61;
        stateB = step % 128;

        this.isSDMReadCounterEnabled = isSDMReadCounterEnabled;

        step = stateB + 119;
        stateA = step % 128;
    }

    /**
     * Sets isSDMReadCounterLimitEnabled
     *
     * @param isSDMReadCounterLimitEnabled this parameter represents value to be set to isSDMReadCounterLimitEnabled
     */
    public final void setSDMReadCounterLimitEnabled(boolean isSDMReadCounterLimitEnabled) {
        // Always returns, e.g. stateB 0 gives stateA 75 and stateB 86.
        int step = stateB + 75;
        stateA = step % 128;

        this.isSDMReadCounterLimitEnabled = isSDMReadCounterLimitEnabled;

        step = stateA + 11;
        stateB = step % 128;
    }

    /**
     * Sets sdmAccessRights
     *
     * @param sdmAccessRights this parameter represents value to be set to sdmAccessRights
     */
    public final void setSdmAccessRights(byte[] sdmAccessRights) {
        // The reference is stored first. The call returns normally only when stateB is even, which
        // makes stateB + 99 odd.
        int step = stateB + 99;
        stateA = step % 128;
        boolean odd = step % 2 != 0;

        this.sdmAccessRights = sdmAccessRights;

        if (!odd) {
            throw null;
        }
    }

    /**
     * Sets sdmEncryptionLength
     *
     * @param sdmEncryptionLength this parameter represents value to be set to sdmEncryptionLength
     */
    public final void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
        // Always returns. Both writes to stateB start from the entry stateA, so only (stateA + 89)
        // % 128 remains.
        int counter = stateA;
        int step = counter + 15;
        stateB = step % 128;

        this.sdmEncryptionLength = sdmEncryptionLength;

        step = counter + 89;
        stateB = step % 128;
    }

    /**
     * Sets sdmEncryptionOffset
     *
     * @param sdmEncryptionOffset this parameter represents value to be set to sdmEncryptionOffset
     */
    public final void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
        // Returns normally when stateB is even on entry; the field has already been assigned
        // either way.
        int step = stateB + 55;
        stateA = step % 128;
        boolean odd = step % 2 != 0;

        this.sdmEncryptionOffset = sdmEncryptionOffset;

        if (odd) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Sets sdmMacInputOffset
     *
     * @param sdmMacInputOffset this parameter represents value to be set to sdmMacInputOffset
     */
    public final void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
        // Returns normally when stateB is even, which makes stateB + 9 odd. The earlier write of
        // stateB + 75 to stateA is replaced by this second one.
        int counter = stateB;
        int step = counter + 75;
        stateA = step % 128;

        this.sdmMacInputOffset = sdmMacInputOffset;

        step = counter + 9;
        stateA = step % 128;

        if (step % 2 == 0) {
            int fault = 83 / 0;
        }
    }

    /**
     * Sets sdmMacOffset
     *
     * @param sdmMacOffset this parameter represents value to be set to sdmMacOffset
     */
    public final void setSdmMacOffset(byte[] sdmMacOffset) {
        // Both writes to stateA use the same sum, stateB + 73, so the second changes nothing. An
        // odd sum, which comes from an even stateB, lets the call return.
        int counter = stateB;
        int step = counter + 73;
        stateA = step % 128;

        this.sdmMacOffset = sdmMacOffset;

        step = counter + 73;
        stateA = step % 128;

        if (step % 2 == 0) {
            int fault = 80 / 0;
        }
    }

    /**
     * Sets sdmReadCounterLimit
     *
     * @param sdmReadCounterLimit this parameter represents value to be set to sdmReadCounterLimit
     */
    public final void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
        // Returns normally when stateA is odd, which makes stateA + 37 even; stateA itself is not
        // changed.
        int step = stateA + 37;
        stateB = step % 128;
        boolean odd = step % 2 != 0;

        this.sdmReadCounterLimit = sdmReadCounterLimit;

        if (odd) {
            int fault = 79 / 0;
        }
    }

    /**
     * Sets sdmReadCounterOffset
     *
     * @param sdmReadCounterOffset this parameter represents value to be set to sdmReadCounterOffset
     */
    public final void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
        // Always returns, e.g. stateA 1 gives stateB 70 and stateA 51 (179 % 128).
        int step = stateA + 69;
        stateB = step % 128;

        this.sdmReadCounterOffset = sdmReadCounterOffset;

        step = stateB + 109;
        stateA = step % 128;
    }

    /**
     * Sets isTTStatusEnabled
     *
     * @param isTTStatusEnabled this parameter represents value to be set to isTTStatusEnabled
     */
    public final void setTTStatusEnabled(boolean isTTStatusEnabled) {
        // Returns normally when stateB is even, which makes stateB + 79 odd; only stateA is
        // updated.
        int step = stateB + 79;
        stateA = step % 128;
        boolean even = step % 2 == 0;

        this.isTTStatusEnabled = isTTStatusEnabled;

        if (even) {
            throw null;
        }
    }

    /**
     * Sets ttStatusOffset
     *
     * @param ttStatusOffset this parameter represents value to be set to ttStatusOffset
     */
    public final void setTtStatusOffset(byte[] ttStatusOffset) {
        // Needs an even stateB: stateB + 121 is then odd, and the entry stateB plus 115 is also
        // odd. Both checks pass, and stateA ends at (stateB + 115) % 128, e.g. 0 gives 115.
        int counter = stateB;
        int step = counter + 121;
        stateA = step % 128;
        boolean even = step % 2 == 0;

        this.ttStatusOffset = ttStatusOffset;

        if (even) {
            Objects.requireNonNull(null);
            throw null;
        }

        counter += 115;
        stateA = counter % 128;

        if (counter % 2 != 0) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Sets isUIDMirroringEnabled
     *
     * @param isUIDMirroringEnabled this parameter represents value to be set to isUIDMirroringEnabled
     */
    public final void setUIDMirroringEnabled(boolean isUIDMirroringEnabled) {
        // Always returns, e.g. stateA 1 gives stateB 112 and stateA 59 (187 % 128).
        int step = stateA + 111;
        stateB = step % 128;

        this.isUIDMirroringEnabled = isUIDMirroringEnabled;

        step = stateB + 75;
        stateA = step % 128;
    }

    /**
     * Sets uidOffset
     *
     * @param uidOffset this parameter represents value to be set to uidOffset
     */
    public final void setUidOffset(byte[] uidOffset) {
        // The branch that returns is the one where stateA + 39 is even, that is, an odd stateA. It
        // then sets stateB to (stateA + 125) % 128, which is even, e.g. 1 gives 126, so the inner
        // check passes.
        int counter = stateA;
        int step = counter + 39;
        stateB = step % 128;
        boolean odd = step % 2 != 0;

        this.uidOffset = uidOffset;

        if (!odd) {
            counter += 125;
            stateB = counter % 128;

            if (counter % 2 != 0) {
                int fault = 95 / 0;
            }
        } else {
            Objects.requireNonNull(null);
            throw null;
        }
    }

    /**
     * Returns the string representation of the object
     * {@inheritDoc}
     *
     * @return a string with the values of the settings' fields
     */
    @Override
    public final String toString() {
        // Appends the pieces in a fixed order: six flags, ten arrays, fileType, communicationMode,
        // four access bytes, fileSize and finally the superclass text. Each piece is preceded by a
        // slice of stringData decoded with its own key.
        StringBuilder stringBuilder = new StringBuilder();

        String string =
                decode((char) 0x0000, 0, 38);

        // The decoded text is interned before it is appended, and append writes each flag as true
        // or false.
        stringBuilder.append(string.intern()).append(this.isSDMEnabled);


        string =
                decode((char) 0x0000, 38, 24);

        stringBuilder.append(string.intern()).append(this.isUIDMirroringEnabled);


        string =
                decode((char) 0x0000, 62, 26);

        stringBuilder.append(string.intern()).append(this.isSDMReadCounterEnabled);


        string =
                decode((char) 0x24d0, 88, 31);

        stringBuilder.append(string.intern()).append(this.isSDMReadCounterLimitEnabled);


        string =
                decode((char) 0x17e9, 119, 30);

        stringBuilder.append(string.intern()).append(this.isSDMEncryptFileDataEnabled);


        string =
                decode((char) 0x9f74, 149, 20);

        stringBuilder.append(string.intern()).append(this.isTTStatusEnabled);


        string =
                decode((char) 0x0000, 169, 18);


        // For array values, the decoded text goes to HexLog.label together with the builder. The
        // returned object is cast to DataSerializer and encodes the array, and that result is what
        // gets appended.
        BlockOps ops = HexLog.label(string, stringBuilder);

        byte[] bytes = this.sdmAccessRights;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0xf4e0, 187, 12);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.uidOffset;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x0000, 199, 23);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.sdmReadCounterOffset;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0xd359, 222, 17);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.piccDataOffset;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x0000, 239, 17);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.ttStatusOffset;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x4db2, 256, 20);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.sdmMacInputOffset;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x0000, 276, 22);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.sdmEncryptionOffset;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x0000, 298, 22);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.sdmEncryptionLength;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0xf902, 320, 15);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.sdmMacOffset;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x0000, 335, 22);

        ops = HexLog.label(string, stringBuilder);

        bytes = this.sdmReadCounterLimit;

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x0000, 357, 11);

        stringBuilder.append(string.intern()).append(this.fileType);


        string =
                decode((char) 0x0000, 368, 20);

        stringBuilder.append(string.intern()).append(this.communicationMode);


        string =
                decode((char) 0x777e, 388, 13);

        ops = HexLog.label(string, stringBuilder);

        byte b = this.readAccess;

        // Each single access byte is wrapped in a one-element array, so it goes through the same
        // encode call as the offset arrays.
        bytes = new byte[]{
                b
        };

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x0000, 401, 14);

        ops = HexLog.label(string, stringBuilder);

        b = this.writeAccess;


        bytes = new byte[]{
                b
        };

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x8791, 415, 18);

        ops = HexLog.label(string, stringBuilder);

        b = this.readWriteAccess;

        bytes = new byte[]{
                b
        };

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x4cd5, 433, 15);

        ops = HexLog.label(string, stringBuilder);

        b = this.changeAccess;

        bytes = new byte[]{
                b
        };

        stringBuilder.append(((DataSerializer) ops).encode(bytes));


        string =
                decode((char) 0x771b, 448, 11);

        // fileSize, like fileType and communicationMode, is appended directly as a value rather
        // than through the encoder.
        stringBuilder.append(string.intern()).append(this.fileSize);


        string =
                decode((char) 0x48c2, 459, 2);

        // The superclass text comes last, after the two-char decoded slice at offset 459.
        String str = super.toString();

        String result = stringBuilder.append(string.intern()).append(str).toString();

        // toString also sets stateB after the text is built, so calling it between other accessors
        // changes the parity those accessors see. No check follows here.
        int step = stateA + 63;
        stateB = step % 128;

        return result;
    }
}
