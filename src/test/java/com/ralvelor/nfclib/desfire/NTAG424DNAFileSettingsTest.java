/*
 * Changes NTAG 424 DNA and TagTamper file settings through the MIFARE Prime command controller in
 * plain mode, then reads them back. Each change is checked twice: against the raw bytes the
 * in-memory card stored, and through the settings parsed from the GetFileSettings answer. setUp
 * gives each test a fresh 256-byte file 2 (identifier E104) with all rights free. It also clears
 * secure-messaging state, so no command needs a session. One test reads the file twice with READ
 * BINARY to drive the SDM read counter and checks GetFileCounters.
 */
package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.TransportWrapper;
import app.desfire.ReaderContext;
import card.PrimeCard;
import org.junit.Before;
import org.junit.Test;

/**
 * NTAG 424 DNA (and TagTamper) file settings with Secure Dynamic Messaging, the SDM read counter, and the selection
 * of the NDEF application, through the MIFARE Prime commands in plain mode against the stand-in card.
 */
public class NTAG424DNAFileSettingsTest {
    private static final byte FREE = 0x0E;
    private final PrimeCard card = new PrimeCard();
    /**
     * Settings the file is assumed to have before each change: plain mode, all rights free, so the
     * change right needs no key.
     */
    private final MFPDESFireFile.FileSettings current =
            new MFPDESFireFile.DataFileSettings(MFPCard.CommunicationMode.Plain, FREE, FREE, FREE, FREE);

    @Before
    public void setUp() {
        card.files.put(2, new PrimeCard.DataFile(new byte[]{(byte) 0xE1, 0x04}, 256));
        ReaderContext context = new ReaderContext();
        context.reader = new TransportWrapper(card, 6);
        ChainingAwareMIFAREAPDUHandler.INS.setAPDUHandler(context.reader);
        MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
    }

    private static Object run(IMIFAREPrimeCommand command) {
        return MIFAREPrimeCommandController.INS.executeCommand(command);
    }

    /**
     * Encodes an offset as three bytes, least significant first; only values below 256 fit the
     * single low byte.
     */
    private static byte[] offset(int value) {
        return new byte[]{(byte) value, 0, 0};
    }

    @Test
    public void sdmSettingsAreChangedAndReadBack() {
        NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(MFPCard.CommunicationMode.Plain, FREE, (byte) 0, FREE, FREE);
        settings.setSDMEnabled(true);
        settings.setUIDMirroringEnabled(true);
        settings.setSDMReadCounterEnabled(true);
        settings.setSDMReadCounterLimitEnabled(true);
        settings.setSDMEncryptFileDataEnabled(true);
        settings.setSdmAccessRights(new byte[]{(byte) 0xFE, (byte) 0xE2}); // counter free, meta data plain, file key 2
        settings.setUidOffset(offset(0x20));
        settings.setSdmReadCounterOffset(offset(0x30));
        settings.setSdmMacInputOffset(offset(0x20));
        settings.setSdmEncryptionOffset(offset(0x40));
        settings.setSdmEncryptionLength(offset(0x20));
        settings.setSdmMacOffset(offset(0x70));
        settings.setSdmReadCounterLimit(offset(0x99));
        run(new MFPChangeFileSettings(2, settings, current));

        PrimeCard.DataFile file = card.files.get(2);
        // 0x40 is the SDM-on bit, with mode bits 0 for plain.
        assertEquals(0x40, file.fileOption);
        // The write right 0 shows in the low nibble of the second byte (read and write); all other
        // rights stay 0x0E.
        assertArrayEquals(new byte[]{(byte) 0xEE, (byte) 0xE0}, file.accessRights);
        // The options byte 0xF1 carries the four enabled SDM options in its top nibble. The
        // offsets follow in order: UID 0x20, read counter 0x30, MAC input 0x20, encryption offset
        // 0x40, encryption length 0x20, MAC 0x70 and counter limit 0x99.
        assertArrayEquals(new byte[]{(byte) 0xF1, (byte) 0xFE, (byte) 0xE2, 0x20, 0, 0, 0x30, 0, 0, 0x20, 0, 0,
                0x40, 0, 0, 0x20, 0, 0, 0x70, 0, 0, (byte) 0x99, 0, 0}, file.sdmSettings);

        NTAG424DNAFileSettings read = NTAG424DNAFileSettingsHelper.parse((byte[]) run(new MFPGetFileSettings(2)));
        assertEquals(256, read.fileSize);
        assertEquals(0, read.getWriteAccess());
        assertEquals(FREE, read.getChangeAccess());
        assertTrue(read.isSDMEnabled() && read.isUIDMirroringEnabled() && read.isSDMReadCounterEnabled());
        assertTrue(read.isSDMReadCounterLimitEnabled() && read.isSDMEncryptFileDataEnabled());
        assertArrayEquals(offset(0x30), read.getSdmReadCounterOffset());
        assertArrayEquals(offset(0x40), read.getSdmEncryptionOffset());
        assertArrayEquals(offset(0x70), read.getSdmMacOffset());
        assertArrayEquals(offset(0x99), read.getSdmReadCounterLimit());
    }

    @Test
    public void settingsWithoutSdmHaveNoSdmPart() {
        // A file never changed has option 0 and no SDM bytes, so the parsed settings show SDM off.
        NTAG424DNAFileSettings read = NTAG424DNAFileSettingsHelper.parse((byte[]) run(new MFPGetFileSettings(2)));

        assertFalse(read.isSDMEnabled());
        assertEquals(256, read.fileSize);
        assertEquals(FREE, read.getReadAccess());
    }

    @Test
    public void fileCountersCountTheReadsOfAnSdmFile() {
        NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(MFPCard.CommunicationMode.Plain, FREE, FREE, FREE, FREE);
        settings.setSDMEnabled(true);
        settings.setSDMReadCounterEnabled(true);
        settings.setSdmAccessRights(new byte[]{(byte) 0xFE, (byte) 0xEF});
        settings.setSdmReadCounterOffset(offset(0x10));
        run(new MFPChangeFileSettings(2, settings, current));
        run(new MFPSelectApplicationOrFileCommand(new byte[]{0x04, (byte) 0xE1}));
        // Each READ BINARY of a file whose SDM options have the read-counter bit adds one to the
        // counter, so two reads give 2.
        run(new MFPReadBinaryCommand(null, 0, 16));
        run(new MFPReadBinaryCommand(null, 0, 16));

        // The counter retrieval nibble is 0x0E (free), so the counters can be read without a
        // session.
        assertArrayEquals(new byte[]{2, 0, 0, 0, 0}, (byte[]) run(new NTAG424GetFileCounters(2, settings)));
    }

    @Test
    public void tagTamperStatusOffsetIsChangedAndReadBack() {
        NTAG424DNATTFileSettings settings = new NTAG424DNATTFileSettings(MFPCard.CommunicationMode.Plain, FREE, FREE, FREE, FREE);
        settings.setSDMEnabled(true);
        settings.setTTStatusEnabled(true);
        settings.setSdmAccessRights(new byte[]{(byte) 0xFE, (byte) 0x1F}); // PICC data encrypted with key 1
        settings.setPiccDataOffset(offset(0x20));
        settings.setTtStatusOffset(offset(0x50));
        run(new MFPChangeFileSettings(2, settings, current));

        // The options byte 0x09 has no mirror or counter bits, so only the PICC data offset 0x20
        // and the TagTamper status offset 0x50 follow the access rights.
        assertArrayEquals(new byte[]{0x09, (byte) 0xFE, 0x1F, 0x20, 0, 0, 0x50, 0, 0}, card.files.get(2).sdmSettings);
        NTAG424DNATTFileSettings read = NTAG424DNATTFileSettingsHelper.parse((byte[]) run(new MFPGetFileSettings(2)));
        assertTrue(read.isTTStatusEnabled());
        assertArrayEquals(offset(0x20), read.getPiccDataOffset());
        assertArrayEquals(offset(0x50), read.getTtStatusOffset());

        // Adding the read counter and its limit to the same object adds a counter limit field,
        // which is read back after a second change.
        settings.setSDMReadCounterEnabled(true);
        settings.setSDMReadCounterLimitEnabled(true);
        settings.setSdmReadCounterLimit(offset(0x99));
        run(new MFPChangeFileSettings(2, settings, current));
        read = NTAG424DNATTFileSettingsHelper.parse((byte[]) run(new MFPGetFileSettings(2)));
        assertArrayEquals(offset(0x99), read.getSdmReadCounterLimit());
    }
}
