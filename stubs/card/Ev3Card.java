/*
 * Stand-in for a device: a DESFire EV3 / EV3C card in memory, on top of the DESFire stand-in (plain communication, no
 * EV2 session: EV2 authentication is AES, which the library cannot run). It adds UpdateRecord (0xDB, kept until
 * CommitTransaction), Secure Dynamic Messaging settings of standard data files (ChangeFileSettings 0x5F with the SDM
 * bit, returned by GetFileSettings 0xF5) with their SDM read counter (counted by ReadData, read by GetFileCounters
 * 0xF6), CommitReaderID (0xC8: no transaction MAC file, so no TMRI comes back), the EV3C MIFARE Classic state
 * (0x4E: option 0 reads it, option 1 kills the feature), MIFARE Classic restore/transfer (0xB1) over its blocks, and
 * the MIFARE Classic mapping (0xCF) and update restrictions (0xBF) that a licence allows: the card checks the licence
 * MAC (the odd bytes of the AES CMAC of the licence under its licence MAC key) and keeps them. Enabling the licence MAC
 * key needs a session, so the card is issued with it (licenceMacKey) or has none and refuses.
 */
package card;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Ev3Card extends DesfireCard {
    /** MIFARE Classic feature: 0 disabled, 1 enabled, 2 killed. */
    public byte mfcState = 1;
    /** MIFARE Classic memory: 256 blocks of 16 bytes, and the transfer buffer of restore and transfer. */
    public final byte[][] mfcBlocks = new byte[256][16];
    private byte[] transferBuffer = new byte[16];
    /** The licence MAC key the card was issued with; none until set. */
    public byte[] licenceMacKey;
    /** The mapping files' licences (block numbers and update flags), by file number. */
    public final Map<Integer, byte[]> mfcMappings = new HashMap<>();
    /** Update restrictions: a block's allowed updates (option 0), or a value block's backup block (option 1). */
    public final Map<Integer, Integer> mfcRestrictions = new HashMap<>();
    public final Map<Integer, Integer> mfcValuePairs = new HashMap<>();
    /** The reader ID last committed in each application. */
    public final Map<Integer, byte[]> readerIds = new HashMap<>();
    private final Map<DataFile, byte[]> sdmSettings = new IdentityHashMap<>();
    private final Map<DataFile, Integer> sdmReadCounters = new IdentityHashMap<>();

    @Override
    protected Reply nativeCommand(byte command, byte[] data) {
        Application app = selected();
        DataFile file = data.length > 0 ? app.files.get(data[0] & 0xFF) : null;
        switch (command) {
            case (byte) 0xDB: // UpdateRecord: file, record (newest 0), offset, length (3 bytes each), data
                pendingFrames.clear();
                return updateRecord(file, data);
            case (byte) 0xF6: // GetFileCounters: SDM read counter (3 bytes), 2 reserved bytes
                pendingFrames.clear();
                if (file == null) {
                    return new Reply(FILE_NOT_FOUND, null);
                }
                if (!sdmSettings.containsKey(file)) {
                    return new Reply(PERMISSION_DENIED, null);
                }
                // Answers the counter whenever SDM is on, with no check of the SDM
                // counter-retrieval access right, which a real EV3 card checks before it gives the
                // counter out.
                return new Reply(OK, concat(toBytes(sdmReadCounters.getOrDefault(file, 0), 3), new byte[2]));
            case (byte) 0xC8: // CommitReaderID
                pendingFrames.clear();
                if (data.length != 16) {
                    return new Reply(LENGTH_ERROR, null);
                }
                readerIds.put(app.aid, data.clone());
                return new Reply(OK, null);
            case 0x4E: // MIFARE Classic state: option 0 reads it, option 1 kills the feature
                pendingFrames.clear();
                if (data.length != 1 || data[0] > 1) {
                    return new Reply(PARAMETER_ERROR, null);
                }
                if (data[0] == 1) {
                    mfcState = 2;
                    return new Reply(OK, null);
                }
                return new Reply(OK, new byte[]{mfcState});
            case (byte) 0xB1: // RestoreTransfer: source block, destination block, flags (1 restore, 2 transfer)
                pendingFrames.clear();
                if (data.length != 3) {
                    return new Reply(LENGTH_ERROR, null);
                }
                if (mfcState != 1) {
                    return new Reply(PERMISSION_DENIED, null);
                }
                transferBuffer = (data[2] & 1) != 0 ? mfcBlocks[data[0] & 0xFF].clone() : transferBuffer;
                if ((data[2] & 2) != 0) {
                    mfcBlocks[data[1] & 0xFF] = transferBuffer.clone();
                }
                return new Reply(OK, null);
            case (byte) 0xCF: // CreateMFCMapping: file number, file option, access rights (2), licence, licence MAC
            case (byte) 0xBF: { // RestrictMFCUpdate: option, blocks and flags (0) or value and backup blocks (1), licence, MAC
                pendingFrames.clear();
                int licence = licenceAt(data, command == (byte) 0xCF ? 4 : 1);
                if (licence < 0) {
                    return new Reply(LENGTH_ERROR, null);
                }
                if (mfcState != 1 || licenceMacKey == null) {
                    return new Reply(PERMISSION_DENIED, null);
                }
                byte[] licenceBytes = Arrays.copyOfRange(data, licence, data.length - 8);
                if (!Arrays.equals(licenceMac(licenceMacKey, licenceBytes), Arrays.copyOfRange(data, data.length - 8, data.length))) {
                    return new Reply(INTEGRITY_ERROR, null);
                }
                if (command == (byte) 0xCF) {
                    mfcMappings.put(data[0] & 0xFF, licenceBytes);
                }
                for (int i = 1; command == (byte) 0xBF && i < licence; i += 2) {
                    (data[0] == 0 ? mfcRestrictions : mfcValuePairs).put(data[i] & 0xFF, data[i + 1] & 0xFF);
                }
                return new Reply(OK, null);
            }
            default:
                break;
        }
        Reply reply = super.nativeCommand(command, data);
        if (reply.status != OK || file == null || file.type > 1) {
            return reply;
        }
        if (command == 0x5F) { // ChangeFileSettings: SDM options, SDM access rights and offsets follow when SDM is on
            if ((data[1] & 0x40) != 0) {
                sdmSettings.put(file, Arrays.copyOfRange(data, 4, data.length));
            } else {
                sdmSettings.remove(file);
            }
        } else if (command == (byte) 0xF5 && sdmSettings.containsKey(file)) {
            return new Reply(OK, concat(reply.data, sdmSettings.get(file)));
        } else if (command == (byte) 0xBD && sdmSettings.containsKey(file) && (sdmSettings.get(file)[0] & 0x40) != 0) {
            sdmReadCounters.merge(file, 1, Integer::sum);
        }
        return reply;
    }

    /** Where the licence (a count, then a block number and flags per block) starts, at or after {@code from}; -1 if nowhere. */
    private static int licenceAt(byte[] data, int from) {
        for (int i = from; i < data.length - 8; i += 2) {
            if (data.length - 8 - i == 1 + 2 * (data[i] & 0xFF)) {
                return i;
            }
        }
        return -1;
    }

    /** The licence MAC, as the licence's issuer computes it: the odd bytes of the AES CMAC of the licence. */
    public static byte[] licenceMac(byte[] key, byte[] licence) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] k1 = subkey(aes.doFinal(new byte[16]));
            int blocks = Math.max(1, (licence.length + 15) / 16);
            byte[] last = Arrays.copyOfRange(licence, 16 * (blocks - 1), 16 * blocks);
            if (licence.length != 16 * blocks) {
                last[licence.length - 16 * (blocks - 1)] = (byte) 0x80;
            }
            last = xor(last, licence.length == 16 * blocks ? k1 : subkey(k1));
            byte[] x = new byte[16];
            for (int i = 0; i < blocks - 1; i++) {
                x = aes.doFinal(xor(x, Arrays.copyOfRange(licence, 16 * i, 16 * i + 16)));
            }
            byte[] cmac = aes.doFinal(xor(x, last));
            byte[] mac = new byte[8];
            for (int i = 0; i < 8; i++) {
                mac[i] = cmac[2 * i + 1];
            }
            return mac;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A CMAC subkey: the block shifted left by one bit, 0x87 folded in when a bit falls off. */
    private static byte[] subkey(byte[] block) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) (block[i] << 1 | (i < 15 ? (block[i + 1] & 0xFF) >>> 7 : 0));
        }
        out[15] ^= (block[0] & 0x80) != 0 ? (byte) 0x87 : 0;
        return out;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }
}
