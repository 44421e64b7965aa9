/*
 * Tests DESFire EV3 and EV3C card jobs against an in-memory card, each through a freshly built
 * card object and context, and checks how the factory tells the two kinds apart by their version
 * bytes. The tests cover application creation, file settings with Secure Dynamic Messaging (SDM)
 * and its read counter, record updates that wait for a commit, and MIFARE Classic mapping, licence
 * and state commands. One recording test also checks the raw frames these commands send. No test
 * authenticates, so every file uses free access rights and plain or MACed modes.
 */
package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import card.Ev3Card;
import exceptions.ErrorResponseException;
import exceptions.IntegrityException;
import exceptions.ParameterException;

/** The DESFire EV3 and EV3C jobs that run without AES, over the stand-in card, and the factory's version checks. */
@RunWith(RobolectricTestRunner.class)
public class DESFireEV3Test {
    /**
     * Communication mode used wherever the test does not look at the mode itself.
     */
    private static final IDESFireEV1.CommunicationType PLAIN = IDESFireEV1.CommunicationType.Plain;
    /**
     * Access-right nibble 0x0E grants access without a key; passing it for all four rights keeps
     * every command usable without a session.
     */
    private static final byte FREE = 0x0E;

    /**
     * Builds a 32-byte standard data file with all rights free, so callers only choose the
     * communication mode.
     */
    private static DESFireEV3File.StdEV3DataFileSettings standardFile(IDESFireEV1.CommunicationType comm) {
        return new DESFireEV3File.StdEV3DataFileSettings(comm, FREE, FREE, FREE, FREE, 32, (byte) 0, null);
    }

    @Test
    public void ev3CreatesAnApplicationWithEv3KeySettingsAndIsoNames() throws Exception {
        Ev3Card card = new Ev3Card();
        DESFireEV3 desfire = new DESFireEV3(DESFireEV2Test.context(card));
        EV3ApplicationKeySettings settings = new EV3ApplicationKeySettings(new byte[]{0x0F, (byte) 0x82});
        settings.setAppDeletionWithAppMasterKey(true);
        assertArrayEquals(new byte[]{0x0F, (byte) 0x92, 0x10}, settings.toByteArray());
        // Application 0 is the card level, where new applications are created.
        desfire.selectApplication(0);
        desfire.createApplication(new byte[]{1, 0, 0}, settings, new byte[]{0x10, (byte) 0xE1}, "ev3".getBytes());
        // The AID bytes {1, 0, 0} come back as ID 1, so the three AID bytes are least significant
        // first.
        assertArrayEquals(new int[]{1}, desfire.getApplicationIDs());
        assertEquals("ev3", desfire.getDFName().get(0).getDFNameAsString());
        assertTrue(new EV3ApplicationKeySettings(settings.toByteArray()).appDeletionWithAppMasterKey);
    }

    @Test
    public void ev3FileSettingsWithSdmAndItsReadCounter() throws Exception {
        DESFireEV3 desfire = new DESFireEV3(DESFireEV2Test.context(new Ev3Card(), DESFireEV3CFileSettingsHelper.class));
        DESFireEV2Test.application(desfire);
        desfire.createFile(3, standardFile(PLAIN));
        assertEquals(32, ((DESFireEV3File.StdEV3DataFileSettings) desfire.getDESFireEV3FileSettings(3)).fileSize);

        // Same file, now MACed and with SDM, UID mirroring and the read counter on; offsets are
        // three bytes, least significant first, so {16, 0, 0} is offset 16.
        DESFireEV3File.StdEV3DataFileSettings sdm = standardFile(IDESFireEV1.CommunicationType.MACed);
        sdm.setSDMEnabled(true);
        sdm.setUIDMirroringEnabled(true);
        sdm.setSDMReadCounterEnabled(true);
        sdm.setSdmAccessRights(new byte[]{(byte) 0xFE, (byte) 0xEF});
        sdm.setUidOffset(new byte[]{1, 0, 0});
        sdm.setSdmReadCounterOffset(new byte[]{16, 0, 0});
        desfire.changeDESFireEV3FileSettings(3, sdm);
        DESFireEV3File.StdEV3DataFileSettings read = (DESFireEV3File.StdEV3DataFileSettings) desfire.getDESFireEV3FileSettings(3);
        assertEquals(IDESFireEV1.CommunicationType.MACed, read.comSettings);
        assertTrue(read.isSDMEnabled() && read.isUIDMirroringEnabled() && read.isSDMReadCounterEnabled());
        assertArrayEquals(new byte[]{16, 0, 0}, read.getSdmReadCounterOffset());

        // One 4-byte read of the SDM file raises its read counter from 0 to 1. GetFileCounters
        // returns that counter in three bytes, least significant first, followed by two zero
        // bytes.
        desfire.readData(3, 0, 4, PLAIN, 4);
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0}, desfire.getFileCounters(3));
        // File 1 has no SDM, so the card refuses to report its counters.
        assertThrows(exceptions.ErrorResponseException.class, () -> desfire.getFileCounters(1));
        // A one-byte ISO file identifier is refused by the library's parameter checks, and so is
        // 3F00, the ISO 7816 master file identifier.
        assertThrows(ParameterException.class, () -> desfire.createFile(4, new byte[]{1}, standardFile(PLAIN)));
        assertThrows(ParameterException.class, () -> desfire.createFile(4, new byte[]{0x3F, 0x00}, standardFile(PLAIN)));
    }

    @Test
    public void ev3CreatesABackupFileWithItsSize() throws Exception {
        DESFireEV3 desfire = new DESFireEV3(DESFireEV2Test.context(new Ev3Card(), DESFireEV3CFileSettingsHelper.class));
        DESFireEV2Test.application(desfire);
        desfire.createFile(3, new DESFireEV3CFile.BackupEV3CDataFileSettings(PLAIN, FREE, FREE, FREE, FREE, 64));
        assertEquals(64, ((DESFireEV3CFile.EV3CDataFileSettings) desfire.getDESFireEV3FileSettings(3)).getFileSize());
    }

    @Test
    public void ev3UpdatesARecordAtCommit() throws Exception {
        DESFireEV3 desfire = new DESFireEV3(DESFireEV2Test.context(new Ev3Card()));
        DESFireEV2Test.application(desfire);
        // The written record becomes readable only after this commit, so the update below has a
        // committed record to change.
        desfire.writeRecord(2, 0, new byte[]{1, 2, 3, 4}, PLAIN);
        desfire.commitTransaction();
        desfire.updateRecord(2, 0, 1, new byte[]{9, 9}, PLAIN);
        // Until the next commit, the update is pending and the record still reads {1, 2, 3, 4}.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, desfire.readRecords(2, 0, 1));
        desfire.commitTransaction();
        // After the commit, the two bytes land at offset 1: {1, 2, 3, 4} becomes {1, 9, 9, 4}.
        assertArrayEquals(new byte[]{1, 9, 9, 4}, desfire.readRecords(2, 0, 1));
        // Offset 3 plus 2 bytes reaches past the 4-byte record, so the card answers with an error.
        assertThrows(exceptions.ErrorResponseException.class, () -> desfire.updateRecord(2, 0, 3, new byte[]{1, 2}, PLAIN));
    }

    @Test
    public void ev3cFileSettingsAndMifareClassicState() throws Exception {
        DESFireEV3C desfire = new DESFireEV3C(DESFireEV2Test.context(new Ev3Card(), DESFireEV3CFileSettingsHelper.class));
        DESFireEV2Test.application(desfire);
        DESFireEV3CFile.StdEV3CDataFileSettings settings = new DESFireEV3CFile.StdEV3CDataFileSettings(PLAIN, FREE, FREE,
                FREE, FREE, 32);
        settings.setMifareClassicFileLevelSupport(true);
        desfire.createFile(3, settings);
        DESFireEV3CFile.EV3CDataFileSettings read = (DESFireEV3CFile.EV3CDataFileSettings) desfire.getDESFireEV3CFileSettings(3);
        assertTrue(read.isMifareClassicFileLevelSupportEnabled());
        assertEquals(32, read.getFileSize());
        // The same settings object is reused with the flag cleared, to show the change command can
        // turn the support off again.
        settings.setMifareClassicFileLevelSupport(false);
        desfire.changeDESFireEV3CFileSettings(3, settings);
        assertFalse(((DESFireEV3CFile.EV3CDataFileSettings) desfire.getDESFireEV3CFileSettings(3))
                .isMifareClassicFileLevelSupportEnabled());

        // One block-settings entry for block 4 with all three options off yields the licence bytes
        // {1, 4, 0}.
        assertArrayEquals(new byte[]{1, 4, 0}, desfire.constructMFCLicense(
                new EV3CMFCMappingBlockSettings[]{new EV3CMFCMappingBlockSettings(4, false, false, false)}));
        assertEquals(EV3CMFCState.Enabled, desfire.getMifareClassicCardState());
        desfire.changeToMFCStateKilled();
        assertEquals(EV3CMFCState.Killed, desfire.getMifareClassicCardState());
        // With no block settings and a one-byte licence, the call stops at the library's parameter
        // checks.
        assertThrows(ParameterException.class, () -> desfire.createMFCMapping(5,
                new EV3CMFCMappingFileSettings(PLAIN, FREE, FREE, FREE, FREE), new EV3CMFCMappingBlockSettings[0],
                new byte[1], new byte[8]));
    }

    @Test
    public void ev3cTransactionMacFilesKeepTheirOwnKeyOptionAndVersion() throws Exception {
        byte[] key = new byte[16];
        java.util.Arrays.fill(key, (byte) 0x11);
        DESFireEV3CFile.EV3CTransactionMacFileSettings first =
                new DESFireEV3CFile.EV3CTransactionMacFileSettings(PLAIN, FREE, FREE, FREE, FREE, (byte) 2, key, (byte) 1);
        // A second object with a different key option, key and key version is built before
        // encoding. The checks below then show that the first object's values are not replaced by
        // the later one.
        new DESFireEV3CFile.EV3CTransactionMacFileSettings(PLAIN, FREE, FREE, FREE, FREE, (byte) 3, new byte[16], (byte) 7);

        // The encoded file data ends with 18 bytes: the key option (here 2), the 16 key bytes, and
        // the key version (here 1).
        byte[] data = DESFireEV3.createFileData(first);
        assertEquals(2, data[data.length - 18]);
        assertArrayEquals(key, java.util.Arrays.copyOfRange(data, data.length - 17, data.length - 1));
        assertEquals(1, data[data.length - 1]);
    }

    @Test
    public void ev3cMapsRestrictsRestoresAndTransfersMifareClassicBlocks() throws Exception {
        List<byte[]> frames = new ArrayList<>();
        Ev3Card card = DESFireEV2Test.recording(frames);
        DESFireEV3C desfire = new DESFireEV3C(DESFireEV2Test.context(card));
        card.mfcBlocks[4][0] = 9;
        // The two true options give the option byte 3 in the recorded frame {0xB1, 4, 5, 3}:
        // source block 4, then target block 5.
        desfire.restoreTransfer(4, 5, true, true);
        assertArrayEquals(card.mfcBlocks[4], card.mfcBlocks[5]);
        assertArrayEquals(new byte[]{(byte) 0xB1, 4, 5, 3}, frames.get(0));

        // the licence and its MAC come from the licence's issuer; the card checks the MAC with its licence MAC key
        card.licenceMacKey = new byte[16];
        EV3CMFCMappingBlockSettings[] blocks = {new EV3CMFCMappingBlockSettings(4, false, false, false)};
        byte[] license = desfire.constructMFCLicense(blocks);
        byte[] mac = Ev3Card.licenceMac(card.licenceMacKey, license);
        EV3CMFCMappingFileSettings settings = new EV3CMFCMappingFileSettings(PLAIN, FREE, FREE, FREE, FREE);
        // An all-zero 8-byte MAC does not match the licence, so the card rejects the mapping.
        assertThrows(ErrorResponseException.class, () -> desfire.createMFCMapping(5, settings, blocks, license, new byte[8]));
        desfire.createMFCMapping(5, settings, blocks, license, mac);
        // The card keeps the accepted licence under mapping file 5.
        assertArrayEquals(license, card.mfcMappings.get(5));
        desfire.restrictMFCUpdate(blocks, license, mac);
        assertEquals(Integer.valueOf(0), card.mfcRestrictions.get(4)); // no sector trailer part may be updated
        assertEquals((byte) 0xCF, frames.get(2)[0]); // after the state read
        // The last frame sent is restrictMFCUpdate's 0xBF command.
        assertEquals((byte) 0xBF, frames.get(frames.size() - 1)[0]);
        // the licence MAC key goes enciphered: with no session it stops at the crypto engine, and nothing is sent
        frames.clear();
        assertThrows(IntegrityException.class, () -> desfire.enableMFCLicenseMACKey(new byte[16], new byte[]{1}));
        assertTrue(frames.isEmpty());
    }

    @Test
    public void factoryTellsEv3AndEv3cFromTheirVersion() throws Exception {
        DESFireEV1Test.startCounters(DESFireFactory.class);
        DESFireFactory factory = new DESFireFactory();
        // A 28-byte version answer with only bytes 0 to 3 and 6 set. The two arrays differ only in
        // byte 6: 0x05 is accepted as EV3 and 0x04 as EV3C, and each is rejected by the other
        // check.
        byte[] ev3 = new byte[28];
        ev3[0] = 0x04;
        ev3[1] = 0x01;
        ev3[2] = 0x01;
        ev3[3] = 0x33;
        ev3[6] = 0x05;
        byte[] ev3c = ev3.clone();
        ev3c[6] = 0x04;
        assertTrue(factory.isCardDESFireEV3(ev3));
        assertFalse(factory.isCardDESFireEV3(ev3c));
        assertTrue(factory.isCardDESFireEV3C(ev3c));
        assertFalse(factory.isCardDESFireEV3C(ev3));
    }
}
