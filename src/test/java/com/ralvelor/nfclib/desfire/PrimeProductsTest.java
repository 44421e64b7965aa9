package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import androidx.fragment.app.TransportWrapper;
import app.desfire.CardType;
import app.desfire.ReaderContext;
import card.DesfireCard;
import card.PrimeCard;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import protobuf.lite.FlagStore;

/** DESFire Light, NTAG 424 DNA and its TagTamper variant, created directly, in plain mode over the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class PrimeProductsTest {
    private static final byte FREE = 0x0E;
    private static final byte[] TEXT_RECORD = {(byte) 0xD1, 0x01, 0x02, 0x54, 0x02, 0x65};
    private final PrimeCard card = new PrimeCard();
    private final ReaderContext context = new ReaderContext();

    @Before
    public void setUp() {
        // capability container: NDEF file E104, at most 256 bytes
        card.files.put(1, new PrimeCard.DataFile(new byte[]{(byte) 0xE1, 0x03}, 32));
        System.arraycopy(new byte[]{(byte) 0xE1, 0x04, 0x01, 0x00}, 0, card.files.get(1).data, 9, 4);
        card.files.put(2, new PrimeCard.DataFile(new byte[]{(byte) 0xE1, 0x04}, 256));
        context.reader = new TransportWrapper(card, 6);
    }

    @Test
    public void desfireLight() {
        DESFireLightImpl light = new DESFireLightImpl(context);
        card.keyVersions[1] = 3;

        assertEquals(CardType.DESFIRE_LIGHT, light.getType());
        assertArrayEquals(card.uid, light.getUID());
        assertEquals(3, light.getKeyVersion(1));
        light.writeNDEF(new FlagStore(TEXT_RECORD));
        assertArrayEquals(TEXT_RECORD, ((FlagStore) light.readNDEF()).toByteArray2());
        light.writeData(2, 100, new byte[]{5, 6});
        assertArrayEquals(new byte[]{5, 6}, light.readData(2, 100, 2));
        // past 247 bytes the read is cut in two: the second part goes on from where the first ended
        byte[] file = card.files.get(2).data;
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        assertArrayEquals(Arrays.copyOfRange(file, 3, 253), light.readData(2, 3, 250));
        light.changeFileSettings(2, new MFPDESFireFile.DataFileSettings(MFPCard.CommunicationMode.Plain, FREE, (byte) 1, FREE, FREE));
        assertEquals(1, light.getFileSettings(2).getWriteAccess());
    }

    @Test
    public void desfireLightValuesAndRecords() {
        DESFireLightImpl light = new DESFireLightImpl(context);
        Map<Integer, DesfireCard.DataFile> files = card.applications.get(0).files;
        // value file 3: limits 0 and 1000, value 100, limited credit on; cyclic record file 4: 3 records of 4 bytes
        files.put(3, new DesfireCard.DataFile(2, new byte[]{0, (byte) 0xEE, (byte) 0xEE, 0, 0, 0, 0, (byte) 0xE8, 3, 0, 0,
                100, 0, 0, 0, 1}, null));
        files.put(4, new DesfireCard.DataFile(4, new byte[]{0, (byte) 0xEE, (byte) 0xEE, 4, 0, 0, 3, 0, 0}, null));
        light.credit(3, 20);
        light.debit(3, 50);
        light.writeRecord(4, 0, new byte[]{1, 2, 3, 4});
        // the commit reaches the card, then its answer is logged through a hidden string of an empty table
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> light.commitTransaction(false));
        assertEquals(70, light.getValue(3));
        light.limitedCredit(3, 30);
        light.updateRecord(4, 0, 1, new byte[]{9});
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> light.commitTransaction(false));
        assertEquals(100, light.getValue(3));
        assertEquals(1, ((MFPDESFireFile.RecordFileSettings) light.getFileSettings(4)).currentNumberOfRecords);
        assertArrayEquals(new byte[]{1, 9, 3, 4}, files.get(4).records.get(0));
    }

    @Test
    public void ntag424Dna() {
        NTAG424DNAImpl tag = new NTAG424DNAImpl(context);

        tag.writeNDEF(new FlagStore(TEXT_RECORD));
        assertArrayEquals(TEXT_RECORD, ((FlagStore) tag.readNDEF()).toByteArray2());
        assertEquals(256, tag.getFileSettings(2).fileSize);
        assertArrayEquals(card.signature, tag.readSignature());
        // past 248 bytes UPDATE BINARY goes in two parts, the second to the same file where the first ended
        byte[] data = new byte[250];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + 1);
        }
        tag.isoUpdateBinary(new byte[]{0x04, (byte) 0xE1}, 4, data);
        assertArrayEquals(data, tag.readData(2, 4, 250));
    }

    @Test
    public void ntag424DnaTagTamper() {
        NTAG424DNATTImpl tag = new NTAG424DNATTImpl(context);

        assertEquals(CardType.NTAG424DNATT, tag.getType());
        tag.writeNDEF(new FlagStore(TEXT_RECORD));
        assertArrayEquals(TEXT_RECORD, ((FlagStore) tag.readNDEF()).toByteArray2());
        tag.writeData(2, 0, TEXT_RECORD);
        assertArrayEquals(TEXT_RECORD, tag.readData(2, 0, TEXT_RECORD.length));
        // past 247 bytes the read is cut in two: the second part goes on from where the first ended
        byte[] file = card.files.get(2).data;
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        assertArrayEquals(Arrays.copyOfRange(file, 6, 256), tag.readData(2, 6, 250));
    }

    @Test
    public void lrpAuthenticationLogsNoKey() {
        NTAG424DNATTImpl tag = new NTAG424DNATTImpl(context);
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0xA7);

        // both stop at the hidden LRP cipher name (README, crypto stop), after their debug log
        assertThrows(RuntimeException.class, () -> tag.authenticateLRPFirst(0, key, new byte[]{0x02, 0, 0, 0, 0, 0}));
        assertThrows(RuntimeException.class, () -> tag.authenticateLRPNonFirst(0, key));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.toUpperCase().contains("A7A7A7A7A7A7A7A7")));
    }
}
