/*
 * Stand-in for a device: a DESFire EV3 / EV3C card in memory, on top of the DESFire stand-in (plain communication, no
 * EV2 session: EV2 authentication is AES, which the library cannot run). It adds UpdateRecord (0xBA, kept until
 * CommitTransaction), Secure Dynamic Messaging settings of standard data files (ChangeFileSettings 0x5F with the SDM
 * bit, returned by GetFileSettings 0xF5) with their SDM read counter (counted by ReadData, read by GetFileCounters
 * 0xF6), CommitReaderID (0xC8: no transaction MAC file, so no TMRI comes back), the EV3C MIFARE Classic state
 * (0x4E: option 0 reads it, option 1 kills the feature) and MIFARE Classic restore/transfer (0xB1) over its blocks.
 */
package card;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class Ev3Card extends DesfireCard {
    /** MIFARE Classic feature: 0 disabled, 1 enabled, 2 killed. */
    public byte mfcState = 1;
    /** MIFARE Classic memory: 256 blocks of 16 bytes, and the transfer buffer of restore and transfer. */
    public final byte[][] mfcBlocks = new byte[256][16];
    private byte[] transferBuffer = new byte[16];
    /** The reader ID last committed in each application. */
    public final Map<Integer, byte[]> readerIds = new HashMap<>();
    private final Map<DataFile, byte[]> sdmSettings = new IdentityHashMap<>();
    private final Map<DataFile, Integer> sdmReadCounters = new IdentityHashMap<>();

    @Override
    protected Reply nativeCommand(byte command, byte[] data) {
        Application app = selected();
        DataFile file = data.length > 0 ? app.files.get(data[0] & 0xFF) : null;
        switch (command) {
            case (byte) 0xBA: // UpdateRecord: file, record (newest 0), offset, length (3 bytes each), data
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
}
