/*
 * Drives DESFireEV1 through a TransportWrapper over an in-memory DesfireCard whose state, such as
 * its applications, files and key versions, the tests read and set directly. Before each test the
 * library's static counters are reset and the card level, application 0, is selected. Most tests
 * first create and select application 1, create files, and then run one group of commands:
 * identification, applications, files, chained data frames, value and record transactions, key
 * settings, ISO 7816 files, NDEF, ISO-wrapped commands, and the refusals and errors. Since every
 * access right is the FREE byte, no authentication is needed except where a test sets a key.
 */
package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import androidx.fragment.app.TransportWrapper;
import app.desfire.CardType;
import app.desfire.KeyType;
import app.desfire.ReaderContext;
import card.DesfireCard;
import exceptions.ErrorResponseException;
import exceptions.ParameterException;
import protobuf.lite.FlagStore;

/** The DESFire EV1 jobs, each through {@code new DESFireEV1(context)} over the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class DESFireEV1Test {
    private static final IDESFireEV1.CommunicationType PLAIN = IDESFireEV1.CommunicationType.Plain;
    /**
     * The access byte used for all four rights of most files, so they can be read and written
     * without a session.
     */
    private static final byte FREE = 0x0E;
    private static final byte[] KEY_2K = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    private DesfireCard card;
    private DESFireEV1 desfire;

    @Before
    public void setUp() throws Exception {
        // The counters are reset before the DESFireEV1 is built, so its construction starts from
        // the values of a fresh class initialisation.
        startCounters(DESFireEV1.class, DESFireCommand.class);
        card = new DesfireCard();
        ReaderContext context = new ReaderContext();
        context.reader = new TransportWrapper(card, 6);
        desfire = new DESFireEV1(context);
        // Starts every test at the card level, where applications are created.
        desfire.selectApplication(0);
    }

    /**
     * Each job starts as a new process would: the static branch counters of the library's classes get the values
     * their class initialisation gives them.
     */
    static void startCounters(Class<?>... classes) throws Exception {
        // Every class path entry becomes a URL for a second class loader, so the classes can be
        // loaded a second time.
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] path = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            path[i] = Paths.get(entries[i]).toUri().toURL();
        }
        // The platform class loader is the parent, so the named classes are not delegated to the
        // test's class loader and are loaded anew from the class path. Try-with-resources closes
        // the loader once the values have been copied; the copied primitives do not depend on it.
        try (URLClassLoader fresh = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            for (Class<?> type : classes) {
                // Passing true runs the static initialisers of the freshly loaded class, which
                // gives the start values.
                Class<?> initial = Class.forName(type.getName(), true, fresh);
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static, non-final, primitive fields are copied. Final statics cannot be
                    // set this way, and references would point to objects of the other loader.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType().isPrimitive()) {
                        // Looked up by the same name in the freshly loaded class, which is built
                        // from the same class file.
                        Field start = initial.getDeclaredField(field.getName());
                        start.setAccessible(true);
                        field.setAccessible(true);
                        // The null receiver reads and writes static fields. The fresh value
                        // replaces whatever earlier tests left in the live class.
                        field.set(null, start.get(null));
                    }
                }
            }
        }
    }

    private EV1ApplicationKeySettings keySettings(KeyType type) {
        // Two keys of the given type, with a changeable master key and changeable key settings.
        // Every test application uses these settings, or ISO flags added to them.
        return new EV1ApplicationKeySettings.Builder().setMaxNumberOfApplicationKeys(2).setKeyTypeOfApplicationKeys(type)
                .setAppMasterKeyChangeable(true).setAppKeySettingsChangeable(true).build();
    }

    /** An application 0x000001 with two keys of the type, selected. */
    private void application(KeyType type) {
        // The AID bytes are least significant first: {1, 0, 0} is application 1, which is why
        // selectApplication(1) follows.
        desfire.createApplication(new byte[]{1, 0, 0}, keySettings(type));
        desfire.selectApplication(1);
    }

    private DESFireFile.StdDataFileSettings dataFile(IDESFireEV1.CommunicationType comm, byte access, int size) {
        // The same access byte fills all four access rights.
        return new DESFireFile.StdDataFileSettings(comm, access, access, access, access, size);
    }

    @Test
    public void identifiesTheCard() {
        byte[] version = desfire.getVersion();
        // The version answer is 28 bytes, and the card's UID sits at bytes 14 to 20, which is
        // copyOfRange(14, 21).
        assertEquals(28, version.length);
        assertArrayEquals(card.uid, Arrays.copyOfRange(version, 14, 21));
        IDESFireEV1.CardDetails details = desfire.getCardDetails();
        assertEquals(4096, details.totalMemory);
        assertEquals(4096, details.freeMemory);
        assertArrayEquals(card.uid, details.uid);
        assertArrayEquals(card.uid, desfire.getUID());
        assertTrue(desfire.isNXP());
        assertEquals(CardType.DESFIRE_EV1, desfire.getType());
        // getTotalMemory answers 5120 where getCardDetails reports 4096, so the two totals come
        // from different sources, while free memory is 4096 in both.
        assertEquals(5120, desfire.getTotalMemory());
        assertEquals(4096, desfire.getFreeMemory());
    }

    @Test
    public void managesApplications() {
        desfire.createApplication(new byte[]{1, 0, 0}, keySettings(KeyType.TWO_KEY_THREEDES));
        // The ISO file ID bytes {0x10, 0xE1} are also read least significant first and come back
        // as 0xE110.
        desfire.createApplication(new byte[]{2, 0, 0}, keySettings(KeyType.TWO_KEY_THREEDES), new byte[]{0x10, (byte) 0xE1},
                "app".getBytes());
        assertArrayEquals(new int[]{1, 2}, desfire.getApplicationIDs());
        // Only application 2 has a DF name, so it is the single entry at index 0.
        DirectoryFileNameInfo name = desfire.getDFName().get(0);
        assertEquals(2, name.getAID());
        assertEquals(0xE110, name.getFID());
        assertEquals("app", name.getDFNameAsString());
        desfire.selectApplication(2);
        // Selecting 2 and then 0 checks that both a created application and the card level can be
        // selected.
        desfire.selectApplication(0);
    }

    @Test
    public void managesFiles() {
        application(KeyType.TWO_KEY_THREEDES);
        desfire.createFile(1, dataFile(PLAIN, FREE, 32));
        // A value file with lower limit 0, upper limit 1000 and value 10; the two flags follow.
        desfire.createFile(2, new DESFireFile.ValueFileSettings(PLAIN, FREE, FREE, FREE, FREE, 0, 1000, 10, true, false));
        // A cyclic record file with ISO file ID 0xE101, records of 8 bytes and at most 5 records.
        desfire.createFile(3, new byte[]{0x01, (byte) 0xE1}, new DESFireFile.CyclicRecordFileSettings(PLAIN, FREE, FREE, FREE,
                FREE, 8, 5, 0));
        assertArrayEquals(new byte[]{1, 2, 3}, desfire.getFileIDs());
        // Only file 3 was given an ISO file ID, so a single ID is listed.
        assertArrayEquals(new int[]{0xE101}, desfire.getISOFileIDs());
        DESFireFile.FileSettings value = desfire.getFileSettings(2);
        assertEquals(DESFireFile.FileType.Value, value.type);
        assertEquals(1000, ((DESFireFile.ValueFileSettings) value).upperLimit);
        assertEquals(5, ((DESFireFile.RecordFileSettings) desfire.getFileSettings(3)).maxNumberOfRecords);

        // The change to MACed communication with change access 0 is checked by reading the
        // settings back.
        desfire.changeFileSettings(1, dataFile(IDESFireEV1.CommunicationType.MACed, (byte) 0, 32));
        DESFireFile.FileSettings changed = desfire.getFileSettings(1);
        assertEquals(IDESFireEV1.CommunicationType.MACed, changed.comSettings);
        assertEquals(0, changed.changeAccess);
        desfire.deleteFile(2);
        // After file 2 is deleted, the listed IDs close up to {1, 3}.
        assertArrayEquals(new byte[]{1, 3}, desfire.getFileIDs());
    }

    @Test
    public void readsAndWritesData() {
        application(KeyType.THREE_KEY_THREEDES);
        desfire.createFile(1, dataFile(PLAIN, FREE, 128));
        // frames of 60 bytes: longer than one, exactly one, a last additional frame that is full
        writesAndReadsBack(4, 100, 52, 111);
        // The reads start at offset 3. Byte 3 was never written, so it is 0; byte 4 still holds
        // 111 from the last write of 111 bytes.
        assertArrayEquals(new byte[]{0, 111}, desfire.readData(1, 3, 2));
    }

    /** Writes data of each length (its bytes the length) to file 1 at the offset, and reads it back. */
    private void writesAndReadsBack(int offset, int... lengths) {
        // Each write starts at the same offset and overwrites the start of the previous one. The
        // read-back covers only the current length, so leftover bytes from a longer earlier write
        // do not matter.
        for (int length : lengths) {
            byte[] data = new byte[length];
            Arrays.fill(data, (byte) length);
            desfire.writeData(1, offset, data);
            assertArrayEquals(data, desfire.readData(1, offset, length));
        }
    }

    @Test
    public void keepsRecordsAndValuesInTransactions() {
        application(KeyType.TWO_KEY_THREEDES);
        // The value file starts at 10 with an upper limit of 1000.
        desfire.createFile(1, new DESFireFile.ValueFileSettings(PLAIN, FREE, FREE, FREE, FREE, 0, 1000, 10, true, false));
        desfire.createFile(2, new DESFireFile.LinearRecordFileSettings(PLAIN, FREE, FREE, FREE, FREE, 4, 3, 0));

        // Credits and records stay pending until commitTransaction, so the value and records are
        // checked only after it.
        desfire.credit(1, 50);
        desfire.writeRecord(2, 0, new byte[]{1, 2, 3, 4});
        desfire.writeRecord(2, 1, new byte[]{5});
        desfire.commitTransaction();
        // 10 plus the credit of 50 gives 60.
        assertEquals(60, desfire.getValue(1));
        // Two records of the record size 4 come back as 8 bytes. The second holds 5 at offset 1
        // and zeros elsewhere.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 0, 5, 0, 0}, desfire.readRecords(2, 0, 2));

        desfire.debit(1, 20);
        desfire.commitTransaction();
        desfire.limitedCredit(1, 5);
        desfire.commitTransaction();
        // 60 minus the debit of 20 is 40, and the limited credit of 5 gives 45. Each step is
        // committed on its own.
        assertEquals(45, desfire.getValue(1));

        desfire.debit(1, 45);
        desfire.clearRecordFile(2);
        // Aborting discards both the pending debit of 45 and the pending clear, so the value stays
        // at 45.
        desfire.abortTransaction();
        assertEquals(45, desfire.getValue(1));
        desfire.clearRecordFile(2);
        desfire.commitTransaction();
        // Once committed, the clear leaves no records.
        assertEquals(0, ((DESFireFile.RecordFileSettings) desfire.getFileSettings(2)).currentNumberOfRecords);
    }

    @Test
    public void readsKeySettingsAndKeyVersions() {
        application(KeyType.TWO_KEY_THREEDES);
        // The second byte, 0x02, is the application's key count of two.
        assertArrayEquals(new byte[]{0x0F, 0x02}, desfire.getKeySettings().toByteArray());
        // The key version is set straight on the card's application 1, so getKeyVersion has a
        // known value to read.
        card.applications.get(1).keyVersions[1] = 7;
        assertArrayEquals(new byte[]{7}, desfire.getKeyVersion(1));
        assertEquals(7, desfire.getKeyVersionFor(1));

        desfire.selectApplication(0);
        EV1ApplicationKeySettings iso = keySettings(KeyType.TWO_KEY_THREEDES);
        iso.setIsoFileIdentifierPresent(true);
        desfire.createApplication(new byte[]{2, 0, 0}, iso, new byte[]{0x10, (byte) 0xE1}, "iso".getBytes());
        desfire.selectApplication(2);
        // Adding the ISO file identifier flag sets 0x20 on the second byte: 0x02 becomes 0x22.
        assertArrayEquals(new byte[]{0x0F, 0x22}, desfire.getKeySettings().toByteArray());
    }

    @Test
    public void accessesIso7816Files() {
        // Application 5 carries ISO file ID 0xE105 and the NDEF DF name, so it can be found
        // through ISO selection by DF name.
        desfire.createApplication(new byte[]{5, 0, 0}, keySettings(KeyType.TWO_KEY_THREEDES), new byte[]{0x05, (byte) 0xE1},
                DESFireConstants.NDEF_APP_DFNAME);
        desfire.selectApplication(5);
        desfire.createFile(1, new byte[]{0x04, (byte) 0xE1}, dataFile(PLAIN, FREE, 16));
        desfire.createFile(2, new byte[]{0x06, (byte) 0xE1}, new DESFireFile.LinearRecordFileSettings(PLAIN, FREE, FREE, FREE,
                FREE, 4, 5, 0));
        // From here on, commands go out in the ISO command set.
        desfire.setCommandSet(IDESFireEV1.CommandSet.ISO);

        desfire.isoSelectMasterFile();
        desfire.isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 4);
        // Selects file 1 by its ISO file ID 0xE104 within the application found by DF name.
        desfire.isoSelectFileEFunderDF(new byte[]{0x04, (byte) 0xE1});
        desfire.isoUpdateBinary(null, 2, new byte[]{7, 8, 9});
        // The update wrote at offset 2, so bytes 0 and 1 are still 0.
        assertArrayEquals(new byte[]{0, 0, 7, 8, 9}, desfire.isoReadBinary(0, 5));
        assertArrayEquals(new byte[]{7, 8}, desfire.isoReadBinary(new byte[]{1, 0}, 2, 2));
        // In ISO 7816-4 style P2, the top five bits carry the short file identifier, so 2 << 3 is
        // 0x10 and names file 2. The low bits 0 select an append to that file.
        desfire.isoAppendRecord((byte) 0, (byte) (2 << 3), new byte[]{1, 2, 3, 4});
        // P2 0x14 is short file identifier 2 with low bits 4, so P1 1 is read as a record number.
        // The one appended record comes back.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, desfire.isoReadRecords((byte) 1, (byte) (2 << 3 | 4), 4));
    }

    @Test
    public void keepsAnNdefMessageOnAType4Tag() {
        // formatT4T authenticates, which stops at the DES engine: its application and files are made here in plain
        byte[] message = new byte[120]; // a text record longer than one frame
        // The message is filled and then given its first 7 bytes. At 120 bytes it fits in the
        // 128-byte file 2.
        Arrays.fill(message, (byte) 0x61);
        System.arraycopy(new byte[]{(byte) 0xD1, 0x01, 116, 0x54, 0x02, 0x65, 0x6E}, 0, message, 0, 7);
        desfire.createApplication(new byte[]{1, 0, 0}, keySettings(KeyType.TWO_KEY_THREEDES), new byte[]{0x10, (byte) 0xE1},
                DESFireConstants.NDEF_APP_DFNAME);
        desfire.selectApplication(1);
        // File 1, ISO ID 0xE103, 15 bytes, receives NDEF_FID_DATA at offset 9, and file 2, ISO ID
        // 0xE104, is the one that will hold the message.
        desfire.createFile(1, new byte[]{0x03, (byte) 0xE1}, dataFile(PLAIN, FREE, 15));
        desfire.writeData(1, 9, DESFireConstants.NDEF_FID_DATA);
        desfire.createFile(2, new byte[]{0x04, (byte) 0xE1}, dataFile(PLAIN, FREE, 128));
        // isT4T is true once the application and both files exist.
        assertTrue(desfire.isT4T());
        desfire.writeNDEFMessage(new FlagStore(message), null, KeyType.TWO_KEY_THREEDES);
        // Reading the NDEF back must give the same 120 bytes that were written.
        assertArrayEquals(message, ((FlagStore) desfire.readNDEF()).toByteArray2());
    }

    @Test
    public void sendsTheCommandsIsoWrapped() {
        desfire.setCommandSet(IDESFireEV1.CommandSet.ISO);
        // The version answer keeps its 28 bytes when wrapped.
        assertEquals(28, desfire.getVersion().length);
        desfire.createApplication(new byte[]{3, 0, 0}, keySettings(KeyType.THREE_KEY_THREEDES));
        assertArrayEquals(new int[]{3}, desfire.getApplicationIDs());
        desfire.selectApplication(3);
        desfire.createFile(1, dataFile(PLAIN, FREE, 128));
        // two ISO-wrapped frames (the second an additional frame), exactly one, three with the last one full
        writesAndReadsBack(0, 60, 47, 101);
    }

    @Test
    public void refusesWhatNeedsAKeyWithoutASession() {
        application(KeyType.TWO_KEY_THREEDES);
        // Access byte 1 ties every right of file 1 to key 1, and no session has been opened.
        desfire.createFile(1, dataFile(PLAIN, (byte) 1, 16));
        assertThrows(ErrorResponseException.class, () -> desfire.readData(1, 0, 4));
        assertThrows(ErrorResponseException.class, () -> desfire.writeData(1, 0, new byte[]{1}, PLAIN));
        // The refused write must not have reached the card's file data.
        assertEquals(0, card.applications.get(1).files.get(1).data[0]);
        // a value file whose rights are keys: its value is read when GetValue is free (the last flag)
        desfire.createFile(2, new DESFireFile.ValueFileSettings(PLAIN, (byte) 1, (byte) 1, (byte) 1, (byte) 1, 0, 100, 7,
                false, true));
        // 7 is the value the file was created with.
        assertEquals(7, desfire.getValue(2));
        desfire.selectApplication(0);
        // Deleting application 1 from the card level without a session is refused, and the
        // application stays listed.
        assertThrows(ErrorResponseException.class, () -> desfire.deleteApplication(1));
        assertArrayEquals(new int[]{1}, desfire.getApplicationIDs());
    }

    @Test
    public void checksParametersBeforeSending() {
        application(KeyType.TWO_KEY_THREEDES);
        // Each of these inputs throws ParameterException from the library rather than the
        // ErrorResponseException that carries a card status: file 32, offset −1, empty data,
        // record offset −1, a null key, and format in this state.
        assertThrows(ParameterException.class, () -> desfire.writeData(32, 0, new byte[]{1}, PLAIN));
        assertThrows(ParameterException.class, () -> desfire.writeData(1, -1, new byte[]{1}, PLAIN));
        assertThrows(ParameterException.class, () -> desfire.writeData(1, 0, new byte[0], PLAIN));
        assertThrows(ParameterException.class, () -> desfire.readRecords(1, -1, 1));
        assertThrows(ParameterException.class, () -> desfire.authenticate(0, IDESFireEV1.AuthType.Native, KeyType.DES, null));
        assertThrows(ParameterException.class, () -> desfire.format());
    }

    @Test
    public void reportsTheCardsErrorStatus() {
        application(KeyType.TWO_KEY_THREEDES);
        // File 7 and application 9 do not exist, so the card answers with an error status, raised
        // as ErrorResponseException.
        assertThrows(ErrorResponseException.class, () -> desfire.getFileSettings(7));
        assertThrows(ErrorResponseException.class, () -> desfire.selectApplication(9));
    }

    @Test
    public void setConfigurationLogsItsSettingsAsHexThenNeedsAuthentication() {
        assertThrows(exceptions.AuthenticationException.class,
                () -> desfire.setConfigurationByte(new EV1PICCConfigurationSettings((byte) 0, new byte[]{0x2A})));
        // The settings byte 0 and the data 0x2A are logged as hex, so the message ends in "002A",
        // and this happens before authentication is found missing.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("002A")));
    }
}
