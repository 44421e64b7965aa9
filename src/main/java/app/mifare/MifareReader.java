/*
 * Base for MIFARE Classic readers: key-B sector authentication that throws on refusal, raw block
 * reads, and the UID both as it was discovered and as block 0 stores it.
 */
package app.mifare;

import android.nfc.tech.MifareClassic;

import java.io.IOException;
import java.util.Arrays;

import app.desfire.CardType;
import exceptions.AuthenticationException;

/** Reads a MIFARE Classic tag: sector authentication, blocks, and the UID. */
public abstract class MifareReader {
    /**
     * Static, so each new reader replaces the tag that every instance reads through.
     */
    public static MifareClassic mifare;
    /** The UID the tag gave when it was discovered. */
    public final byte[] cachedUid;

    public MifareReader(MifareClassic tag) {
        mifare = tag;
        cachedUid = tag.getTag().getId();
    }

    public abstract CardType getType();

    public void authenticateKeyB(int sector, byte[] key) throws IOException {
        if (!mifare.authenticateSectorWithKeyB(sector, key)) {
            throw new AuthenticationException("sector " + sector + ": key B refused");
        }
    }

    public byte[] readBlock(int block) throws IOException {
        return mifare.readBlock(block);
    }

    /** The UID as the card's manufacturer block holds it. */
    public byte[] getSerialNumber() throws IOException {
        // Takes the first UID-length bytes of block 0; for example, a 4-byte UID gives bytes 0 to
        // 3. Sector 0 must be authenticated first, as readBlock needs.
        return Arrays.copyOf(readBlock(0), cachedUid.length);
    }

    public byte[] getCachedUid() {
        return cachedUid;
    }
}
