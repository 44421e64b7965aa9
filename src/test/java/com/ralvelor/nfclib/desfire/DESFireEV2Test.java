/*
 * Runs DESFireEV2, MIFAREIdentity and NTag413DNA over in-memory cards through a TransportWrapper,
 * without authentication. context resets the static counters and wraps the card. application then
 * builds application 1, with DF name "vc", a 32-byte plain file 1 and a record file 2, which most
 * tests need. The tests cover the reader ID commit, frame splitting at the PICC frame size and
 * extended lengths, originality keys, virtual card selection with its FCI, parsing of additional
 * access rights, offline transaction records, and NTAG 413 DNA files, counters and signature.
 */
package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.fragment.app.TransportWrapper;
import api.TagInfoProvider;
import app.desfire.KeyType;
import app.desfire.ReaderContext;
import card.DesfireCard;
import card.Ev3Card;
import card.Ntag413Card;
import card.PrimeCard;
import exceptions.ErrorResponseException;

/** The DESFire EV2, MIFARE Identity and NTAG 413 DNA jobs that run without AES, over the stand-in cards. */
@RunWith(RobolectricTestRunner.class)
public class DESFireEV2Test {
    private static final IDESFireEV1.CommunicationType PLAIN = IDESFireEV1.CommunicationType.Plain;
    private static final byte FREE = 0x0E;

    static ReaderContext context(TagInfoProvider card, Class<?>... counters) throws Exception {
        // The DESFireEV1 and DESFireCommand counters are always reset, then those of any extra
        // classes the test passes.
        DESFireEV1Test.startCounters(DESFireEV1.class, DESFireCommand.class);
        DESFireEV1Test.startCounters(counters);
        ReaderContext context = new ReaderContext();
        context.reader = new TransportWrapper(card, 6);
        return context;
    }

    /** Application 0x000001 (ISO file 0xE110, DF name "vc") with a plain standard file 1 and a record file 2. */
    static void application(DESFireEV1 desfire) {
        // Selecting the card level first means a freshly built object can call this.
        desfire.selectApplication(0);
        // The keys are AES, but every file right is FREE and plain, so no session is needed.
        desfire.createApplication(new byte[]{1, 0, 0}, new EV1ApplicationKeySettings.Builder()
                .setMaxNumberOfApplicationKeys(2).setKeyTypeOfApplicationKeys(KeyType.AES).build(),
                new byte[]{0x10, (byte) 0xE1}, "vc".getBytes());
        desfire.selectApplication(1);
        desfire.createFile(1, new DESFireFile.StdDataFileSettings(PLAIN, FREE, FREE, FREE, FREE, 32));
        desfire.createFile(2, new DESFireFile.LinearRecordFileSettings(PLAIN, FREE, FREE, FREE, FREE, 4, 4, 0));
    }

    @Test
    public void ev2RunsPlainCommandsAndCommitsTheReaderId() throws Exception {
        Ev3Card card = new Ev3Card();
        DESFireEV2 desfire = new DESFireEV2(context(card));
        application(desfire);
        desfire.writeData(1, 0, new byte[]{1, 2, 3}, PLAIN);
        assertArrayEquals(new byte[]{1, 2, 3}, desfire.readData(1, 0, 3, PLAIN, 3));

        // A 16-byte reader ID is committed and recorded by the card under application 1.
        byte[] readerId = "reader-0000001.1".getBytes();
        assertArrayEquals(new byte[0], desfire.commitReaderId(readerId));
        assertArrayEquals(readerId, card.readerIds.get(1));
        // no transaction MAC file: the commit answers no transaction MAC
        assertArrayEquals(new byte[0], desfire.commitAndGetTransactionMac());
        // A 4-byte reader ID draws an error status from the card, not a parameter check.
        assertThrows(ErrorResponseException.class, () -> desfire.commitReaderId(new byte[4]));
    }

    /** An EV3 stand-in card whose frames from the reader the test sees. */
    static Ev3Card recording(List<byte[]> frames) {
        return new Ev3Card() {
            @Override
            public byte[] transceive(byte[] apdu) {
                // Each outgoing frame is recorded before the card answers it, so tests can check
                // how commands were split.
                frames.add(apdu);
                return super.transceive(apdu);
            }
        };
    }

    @Test
    public void ev2WritesInFramesOfThePiccFrameSize() throws Exception {
        List<byte[]> frames = new ArrayList<>();
        Ev3Card card = recording(frames);
        DESFireEV2 desfire = new DESFireEV2(context(card));
        application(desfire);
        desfire.createFile(3, new DESFireFile.StdDataFileSettings(PLAIN, FREE, FREE, FREE, FREE, 300));
        // a command of exactly one frame, and one whose last additional frame is full: native, then ISO-wrapped
        int[] lengths = {56, 119, 51, 109};
        for (int i = 0; i < lengths.length; i++) {
            // The first two lengths go out as native commands, the last two ISO-wrapped.
            desfire.setCommandSet(i < 2 ? IDESFireEV1.CommandSet.Native : IDESFireEV1.CommandSet.ISO);
            byte[] data = new byte[lengths[i]];
            Arrays.fill(data, (byte) lengths[i]);
            desfire.writeData(3, 0, data, PLAIN);
            // The reads use the same length as the write, and the bytes must match.
            assertArrayEquals(data, desfire.readData(3, 0, data.length, PLAIN, data.length));
        }
        byte[] data = new byte[80];
        Arrays.fill(data, (byte) 5);
        frames.clear();
        desfire.writeData(3, 0, data, PLAIN);
        // With the default frame size, 80 bytes of data need two frames, and the first frame is 64
        // bytes long.
        assertEquals(2, frames.size());
        assertEquals(64, frames.get(0).length);
        byte[] second = frames.get(1); // header, data, Le
        // The second frame starts 90 AF 00 00 and then Lc. Lc counts the data alone, so it is its
        // length minus the 5 header bytes and the trailing Le: a 30-byte frame would carry Lc 24.
        assertArrayEquals(new byte[]{(byte) 0x90, (byte) 0xAF, 0, 0, (byte) (second.length - 6)}, Arrays.copyOf(second, 5));
        assertArrayEquals(data, desfire.readData(3, 0, 80, PLAIN, 80));

        desfire.setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_128);
        frames.clear();
        desfire.writeData(3, 0, new byte[80], PLAIN);
        // With a frame size of 128, the same 80 bytes fit in one frame.
        assertEquals(1, frames.size());
        // a write over 255 bytes goes in AF-chained frames; an answer over 255 bytes is asked for with an
        // extended length: Lc 00 and two bytes
        byte[] content = new byte[300];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        desfire.writeData(3, 0, content, PLAIN);
        // The list is cleared only after the 300-byte write, so frames.get(0) is the first frame
        // of the read.
        frames.clear();
        assertArrayEquals(content, desfire.readData(3, 0, 300, PLAIN, 300));
        // Bytes 4 to 6 are the extended Lc: 00, then 0x0007, which gives seven command data bytes.
        assertArrayEquals(new byte[]{0, 0, 7}, Arrays.copyOfRange(frames.get(0), 4, 7));
    }

    @Test
    public void originalityKeysAreThoseOfThePiccLevelOnly() throws Exception {
        DESFireEV2 desfire = new DESFireEV2(context(new Ev3Card()));
        application(desfire);
        // Key 1 is not an originality key inside application 1, but is one at the card level.
        assertFalse(desfire.isGivenKeyIsOriginalityKey(1));
        desfire.selectApplication(0);
        assertTrue(desfire.isGivenKeyIsOriginalityKey(1));
    }

    @Test
    public void ev2SelectsAVirtualCardAndReturnsItsFci() throws Exception {
        Ev3Card card = new Ev3Card();
        DESFireEV2 desfire = new DESFireEV2(context(card));
        application(desfire);
        byte[] fci = {(byte) 0xAA, 0, (byte) 0xC1, 0, 32, 1, 2, (byte) 0x84, 0x21}; // MIFARE Identity's C1 kind
        // The FCI is held in file 0x1F of application 1, and selectVirtualCard returns it.
        desfire.createFile(0x1F, new DESFireFile.StdDataFileSettings(PLAIN, FREE, FREE, FREE, FREE, fci.length));
        desfire.writeData(0x1F, 0, fci, PLAIN);
        desfire.selectApplication(0);
        // Selection starts at the card level with the ISO command set.
        desfire.setCommandSet(IDESFireEV1.CommandSet.ISO);
        IdentityFCIInfoForC1Type info = MIFAREIdentityUtility.getInstance()
                .getFCIInfoObjectForC1Type(desfire.selectVirtualCard("vc".getBytes(), null, null));
        assertEquals(32, info.getMstTokenSize());
        assertEquals(2, info.getOfflineTransactionKeyVersion());
        assertFalse(info.isMSTStaticallySigned()); // bit 0x10 of 0x21 is clear
        // After the virtual card selection, application 1, named "vc", is the selected one.
        assertArrayEquals(new byte[]{1, 2, 0x1F}, desfire.getFileIDs());
        // An unknown DF name is refused by the card.
        assertThrows(ErrorResponseException.class, () -> desfire.selectVirtualCard("none".getBytes(), null, null));
    }

    @Test
    public void additionalAccessRightsAreReadFromTheirCount() {
        DESFireEV2.AdditionalAccessRightsInfo info =
                DESFireEV2.retrieveAdditionalAccessRightsInfo(new byte[]{9, 9, 2, 0x12, 0x34, 0x56, 0x78, 9}, 2);
        assertEquals(2, info.numberOfAdditionalAccessRights);
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, info.additionalAccessRights);
    }

    @Test
    public void mifareIdentityReadsOfflineTransactions() throws Exception {
        DesfireCard card = new Ev3Card();
        ReaderContext context = context(card, MIFAREIdentity.class);
        DESFireEV1 issuer = new DESFireEV1(context);
        issuer.selectApplication(0);
        issuer.createApplication(new byte[]{2, 0, 0}, new EV1ApplicationKeySettings.Builder().build());
        issuer.selectApplication(2);
        // Linear records of 32 bytes, at most 4.
        issuer.createFile(1, new DESFireFile.LinearRecordFileSettings(PLAIN, FREE, FREE, FREE, FREE, 32, 4, 0));
        issuer.writeRecord(1, 0, new byte[32], PLAIN);
        issuer.commitTransaction();
        issuer.writeRecord(1, 0, new byte[]{7}, PLAIN);
        // Each record is committed on its own, so the file holds two records, the second starting
        // with 7.
        issuer.commitTransaction();
        // the identity application's own selection is stopped by its hidden application ID: selected above
        MIFAREIdentity identity = new MIFAREIdentity(context);
        ((MIFAREIdentityHelper) fieldOf(identity)).selectApplication(2);
        List<byte[]> transactions = identity.readOfflineTransaction();
        // Both records come back in order, and the second starts with the 7 written.
        assertEquals(2, transactions.size());
        assertEquals(7, transactions.get(1)[0]);
        assertArrayEquals(card.uid, identity.getUID());
        assertArrayEquals(new byte[0], identity.commitTranscation());
    }

    private static Object fieldOf(MIFAREIdentity identity) throws Exception {
        // Fails with NoSuchFieldException if the field is not named desfireObj.
        java.lang.reflect.Field field = MIFAREIdentity.class.getDeclaredField("desfireObj");
        field.setAccessible(true);
        return field.get(identity);
    }

    @Test
    public void ntag413ReadsAndWritesItsFilesCountersAndSignature() throws Exception {
        Ntag413Card card = new Ntag413Card();
        // File 2 is placed on the card directly with 32 bytes.
        card.files.put(2, new PrimeCard.DataFile(new byte[]{(byte) 0xE1, 0x04}, 32));
        NTag413DNA tag = new NTag413DNA(context(card, NTag413DNA.class));
        // The write without a mode and the one with Plain both land in the same file, as the
        // 3-byte read shows.
        tag.writeData(2, 0, new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, tag.readData(2, 0, 2));
        tag.writeData(2, 2, new byte[]{3}, INTag413DNA.CommunicationMode.Plain);
        assertArrayEquals(new byte[]{1, 2, 3}, tag.readData(2, 0, 3, INTag413DNA.CommunicationMode.Plain, 3));
        // updateBinary writes at offset 3 of the file with ISO ID bytes {0x04, 0xE1}, which is
        // file 2, giving {1, 2, 3, 4}.
        tag.updateBinary(new byte[]{0x04, (byte) 0xE1}, 3, new byte[]{4});
        assertArrayEquals(new byte[]{1, 2, 3, 4}, tag.readBinary(new byte[]{0x04, (byte) 0xE1}, 0, 4));

        NTag413DNAFileSettings sdm = NTag413DNAFileSettings.getInstance(true, FREE, FREE, FREE, FREE,
                INTag413DNA.CommunicationMode.Plain);
        sdm.enablePICCDataMirroring(true);
        sdm.enableReadNfcCounter(true);
        sdm.enableSDMCounterReadWithKey(FREE);
        sdm.enableSDMFileReadWithKey((byte) 0x0F);
        sdm.setNfcCtrOffset((byte) 16);
        // The settings enable mirroring and the NFC counter, with the counter offset 16, and are
        // written to file 2 and then read back.
        tag.changeFileSettings(2, sdm);
        NTag413DNAFileSettings read = tag.getFileSettings(2);
        assertEquals(true, read.isSecureDynamicMessagingEnable());
        assertEquals(16, read.getNfcCtrOffset());
        assertEquals(32, read.getFileSize());
        // File 1 is added straight to the card, and getFileSettings reports its 128 bytes.
        card.files.put(1, new PrimeCard.DataFile(new byte[]{(byte) 0xE1, 0x03}, 128));
        assertEquals(128, tag.getFileSettings(1).getFileSize());
        tag.readBinary(new byte[]{0x04, (byte) 0xE1}, 0, 4);
        // One readBinary of file 2 after the counter was enabled leaves its NFC counter at 1. The
        // read before enabling it does not count.
        assertEquals(1, tag.getNFCCounters(2));

        // The signature read is the card's own signature bytes.
        assertArrayEquals(card.signature, tag.readSignature());
        assertEquals(160, tag.getCardDetails().totalMemory);
    }
}
