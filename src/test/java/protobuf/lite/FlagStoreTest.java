/*
 * Covers FlagStore's roles: parsing NDEF bytes, reading Gservices flags through a ContentResolver,
 * and turning registration Task results into tokens or IOExceptions. GservicesProvider is
 * registered under the Gservices authority and answers key lookups from a static map. setUp clears
 * that map, the FlagStore singleton and the Gservices cache, so no test sees a flag or instance
 * left by another.
 */
package protobuf.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import errors.FormatFailure;
import tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class FlagStoreTest {
    /** The Gservices settings provider as the test sets it up: one (key, value) row per key. */
    public static class GservicesProvider extends ContentProvider {
        /**
         * Static and shared by every test, which is why setUp empties it.
         */
        static final Map<String, String> values = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Treats selectionArgs[0] as the key and returns an empty cursor when the key is
            // absent, so a missing flag reads as no row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
            if (values.containsKey(selectionArgs[0])) {
                cursor.addRow(new Object[]{selectionArgs[0], values.get(selectionArgs[0])});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FlagStore.instance = null;
        Gservices.cache.clear();
        GservicesProvider.values.clear();
        // Registering the provider under this authority makes ContentResolver queries from
        // FlagStore reach it.
        Robolectric.buildContentProvider(GservicesProvider.class).create("com.google.android.gsf.gservices");
    }

    @Test
    public void ndefMessageBytesComeBackUnchanged() throws Exception {
        byte[] bytes = new NdefMessage(NdefRecord.createTextRecord("en", "card")).toByteArray();
        FlagStore message = new FlagStore(bytes);
        assertArrayEquals(bytes, message.toByteArray2());
        // Two FlagStores built from the same bytes compare equal.
        assertEquals(new FlagStore(bytes), message);
        // Two arbitrary bytes are not a valid NDEF message, so the constructor throws
        // FormatFailure.
        assertThrows(FormatFailure.class, () -> new FlagStore(new byte[]{1, 2}));
    }

    @Test
    public void readsGservicesFlagAndSeesProviderChanges() {
        // Without this permission the lookup returns null, as the next test shows.
        shadowOf(app).grantPermissions("com.google.android.providers.gsf.permission.READ_GSERVICES");
        GservicesProvider.values.put("nfc_flag", "on");
        FlagStore store = FlagStore.getInstance(app);
        assertEquals("on", store.readGservice("nfc_flag"));
        assertNull(store.readGservice("absent"));
        GservicesProvider.values.put("nfc_flag", "off");
        // The change notification lets the next read return "off" instead of the "on" seen before.
        app.getContentResolver().notifyChange(Gservices.CONTENT_URI, null);
        assertEquals("off", store.readGservice("nfc_flag"));
    }

    @Test
    public void withoutReadPermissionNoFlagIsRead() {
        GservicesProvider.values.put("nfc_flag", "on");
        // The provider holds the value, so the null comes only from the missing read permission.
        assertNull(FlagStore.getInstance(app).readGservice("nfc_flag"));
    }

    @Test
    public void parsesRegistrationReplies() throws IOException {
        FlagStore store = new FlagStore();
        // registration_id becomes the token, error RST maps to INSTANCE_ID_RESET, any other error
        // is passed through as the message, and a bundle with neither key gives
        // SERVICE_NOT_AVAILABLE.
        assertEquals("token-1", store.fetchRegistrationId(reply("registration_id", "token-1")));
        IOException reset = assertThrows(IOException.class, () -> store.fetchRegistrationId(reply("error", "RST")));
        assertEquals("INSTANCE_ID_RESET", reset.getMessage());
        IOException other = assertThrows(IOException.class, () -> store.fetchRegistrationId(reply("error", "TOO_MANY_REGISTRATIONS")));
        assertEquals("TOO_MANY_REGISTRATIONS", other.getMessage());
        IOException empty = assertThrows(IOException.class, () -> store.fetchRegistrationId(reply("other", "x")));
        assertEquals("SERVICE_NOT_AVAILABLE", empty.getMessage());
    }

    @Test
    public void failedRequestIsThrownAsItIs() {
        Task task = new Task();
        IOException failure = new IOException("TIMEOUT");
        task.setException(failure);
        // The Task's own exception object is rethrown, not wrapped in a new one.
        assertEquals(failure, assertThrows(IOException.class, () -> new FlagStore().fetchRegistrationId(task)));
    }

    /**
     * Builds a Task that already has a result, so fetchRegistrationId can read it without waiting.
     */
    private static Task reply(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        Task task = new Task();
        task.setResult(bundle);
        return task;
    }
}
