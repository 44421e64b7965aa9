/*
 * Runs MIFARE Prime commands through the shared command controller against an in-memory Prime card
 * with no authentication, so every command goes in plain mode. Before each test, setUp points the
 * controller's APDU handler at a new reader on that card and clears any secure-messaging state.
 * The tests check that chained version frames are joined, that long writes are split and resumed
 * at the right offset, that an out-of-bounds write leaves the file unchanged, how each command
 * chooses its communication mode from the access rights it needs, and how file settings are
 * encoded.
 */
package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.TransportWrapper;
import app.desfire.ReaderContext;
import card.DesfireCard;
import card.PrimeCard;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/** MIFARE Prime commands run through the controller, in plain mode, against the stand-in card. */
public class MIFAREPrimeCommandControllerTest {
    private static final byte FREE = 0x0E;
    private final PrimeCard card = new PrimeCard();

    @Before
    public void setUp() {
        // File 2, with ISO identifier E104, holds 320 bytes, so a 300-byte write at offset 20 ends
        // exactly at the file's end.
        card.files.put(2, new PrimeCard.DataFile(new byte[]{(byte) 0xE1, 0x04}, 320));
        ReaderContext context = new ReaderContext();
        context.reader = new TransportWrapper(card, 6);
        // The controller and the secure-messaging manager are shared singletons, so each test
        // rewires the handler and clears session data; otherwise one test's state would reach the
        // next.
        ChainingAwareMIFAREAPDUHandler.INS.setAPDUHandler(context.reader);
        MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
    }

    private static Object run(IMIFAREPrimeCommand command) {
        return MIFAREPrimeCommandController.INS.executeCommand(command);
    }

    @Test
    public void getVersionJoinsTheChainedFrames() {
        // The version answer arrives over several frames, and the result is their concatenation in
        // card order.
        byte[] version = (byte[]) run(new MFPGetVersionCommand());

        assertArrayEquals(DesfireCard.concat(card.hardwareVersion, card.softwareVersion, card.uid, card.batch,
                new byte[]{card.productionWeek, card.productionYear}), version);
    }

    @Test
    public void writeDataThenUpdateAndReadBinaryOfTheSelectedFile() {
        // Bytes 1 to 5 go to offsets 3 to 7; UPDATE BINARY then overwrites offsets 4 and 5 with 9
        // and 9, giving {0, 0, 0, 1, 9, 9, 4, 5, 0} for the first nine bytes.
        run(new MFPWriteDataCommand(2, 3, new byte[]{1, 2, 3, 4, 5}, MFPCard.CommunicationMode.Plain, FREE, FREE));
        // The identifier is given least significant byte first; the card stores it as E1 04.
        run(new MFPSelectApplicationOrFileCommand(new byte[]{0x04, (byte) 0xE1}));
        run(new MFPUpdateBinaryCommand(null, 4, new byte[]{9, 9}));

        assertArrayEquals(new byte[]{0, 0, 0, 1, 9, 9, 4, 5, 0}, (byte[]) run(new MFPReadBinaryCommand(null, 0, 9)));
    }

    @Test
    public void longWriteDataIsSentAsSeveralCommands() {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // 300 bytes do not fit in one command, so the data goes in parts, each continuing where
        // the last ended, and ends at offset 310.
        run(new MFPWriteDataCommand(2, 10, data, MFPCard.CommunicationMode.Plain, FREE, FREE));

        assertArrayEquals(data, Arrays.copyOfRange(card.files.get(2).data, 10, 310));

        // by short file identifier: the part past 248 bytes goes on at offset 268 of the same file
        run(new MFPUpdateBinaryCommand(new byte[]{0x04, (byte) 0xE1}, 20, data));
        assertArrayEquals(data, Arrays.copyOfRange(card.files.get(2).data, 20, 320));
    }

    @Test
    public void cardErrorStatusIsRefused() {
        // past the file's end the card answers 91 BE; the message is read from an empty hidden-string table
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> run(new MFPWriteDataCommand(2, 318, new byte[]{1, 2, 3},
                MFPCard.CommunicationMode.Plain, FREE, FREE)));
        // The out-of-range write (offset 318 plus 3 bytes, past the 320-byte file) changes
        // nothing.
        assertEquals(0, card.files.get(2).data[318]);
    }

    @Test
    public void commandsArePlainOnlyWhenTheRightsTheyNeedAreFree() {
        MFPCard.CommunicationMode mac = MFPCard.CommunicationMode.MAC;
        assertEquals(MFPCard.CommunicationMode.Plain,
                new MFPClearRecordFileCommand(1, mac, FREE, FREE, FREE).getCommandCommunicationMode(false));
        // A key number in one of the needed rights makes the command use the file's mode, here
        // MAC.
        assertEquals(mac, new MFPClearRecordFileCommand(1, mac, (byte) 1, FREE, FREE).getCommandCommunicationMode(false));

        // GetFileCounters needs the counter retrieval right (here key 1), whatever the SDM meta read right is
        NTAG424DNAFileSettings sdm = new NTAG424DNAFileSettings(MFPCard.CommunicationMode.Encrypted, FREE, FREE, FREE, FREE);
        // The low nibble of the first byte, 1, is the counter retrieval key, so reading counters
        // needs authentication and uses the file's Encrypted mode.
        sdm.setSdmAccessRights(new byte[]{(byte) 0xF1, (byte) 0xEF});
        NTAG424GetFileCounters counters = new NTAG424GetFileCounters(2, sdm);
        assertTrue(counters.isAuthenticationRequired());
        assertEquals(MFPCard.CommunicationMode.Encrypted, counters.getCommandCommunicationMode(false));
    }

    @Test
    public void fileSettingsBytesCarryModeAndAccessRightsLeastSignificantFirst() {
        MFPDESFireFile.FileSettings settings = new MFPDESFireFile.DataFileSettings(MFPCard.CommunicationMode.Encrypted,
                (byte) 1, (byte) 2, (byte) 3, (byte) 4);

        // With rights given as read 1, write 2, read-write 3 and change 4, the bytes are the mode
        // (Encrypted is 0x03), then read-write and change as 0x34, then read and write as 0x12.
        assertArrayEquals(new byte[]{0x03, 0x34, 0x12}, MFPDESFireFile.FileSettings.toByteArray(settings));
        assertEquals(MFPDESFireFile.FileType.TRANSACTION_MAC_FILE, MFPDESFireFile.FileType.get((byte) 0x05));
    }
}
