/*
 * Tracks licence failures and asks a remote licence server whether this app may run. The failure
 * count lives in SharedPreferences under PREF_FAILURES. A server answer counts only when
 * verifyStoredLicense holds, and that method always returns false, so every finished
 * ValidationTask leaves NfcReader.licensed false and NfcReader.failed true and, unless the
 * preferences throw, raises the count by one. init loads serverUrl from the class-path settings,
 * and preferences must be assigned before any counter method runs.
 */
package app.desfire;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Properties;

import app.codec.AppInfo;

/**
 * The licence check behind {@code NfcReader.initialize}: a failure counter kept in the preferences (the reader
 * refuses at 11), and {@link ValidationTask}, which asks the licence server. A licence counts only when it verifies,
 * and none does here.
 */
public final class LicenseValidator {
    /** The setting that names the licence server (key {@code server.url}), a class-path resource. */
    public static final String SETTINGS = "/licence.properties";
    /**
     * Preference key of the failure counter; it is reset to 0 only after a verified licence.
     */
    public static final String PREF_FAILURES = "licence.failures";

    public static boolean checkDisabled;
    // opaque branch counters
    public static int branchSeed;
    public static int branchState;
    /**
     * Shared by all instances; it must be assigned before getFailureCount or
     * incrementFailureCount, which dereference it.
     */
    public static SharedPreferences preferences;
    public static String serverUrl;
    /**
     * The last outcome text of ValidationTask: the server's body on HTTP 200, otherwise the status
     * or the exception. onPostExecute logs it.
     */
    public static String statusMessage;
    /**
     * Filled once by the static initializer and read by decode.
     */
    public static char[] table;

    public AppInfo appInfo;
    public Context context;
    public String token;
    public String requestUrl;

    static {
        char[] chars = new char[361];
        androidx.fragment.app.d_2.g("", "ISO-8859-1", chars, 0, 361);
        table = chars;
    }

    // Reads a string of the hidden-string table as it stands.
    public static String decode(char mask, int offset, int length) {
        return new String(table, offset, length);
    }

    public static void log(String message, char level) {
        // Level 'd' maps to Log.DEBUG; any other char logs at INFO.
        Log.println(level == 'd' ? Log.DEBUG : Log.INFO, LicenseValidator.class.getSimpleName(), message);
    }

    /** Loads the licence server's address from the setting. */
    public void init() throws IOException {
        Properties settings = new Properties();
        // If the resource is missing, the stream is null and load fails with a
        // NullPointerException rather than an IOException.
        try (InputStream in = LicenseValidator.class.getResourceAsStream(SETTINGS)) {
            settings.load(in);
        }
        // serverUrl stays null when the property is absent.
        serverUrl = settings.getProperty("server.url");
    }

    /**
     * Whether a stored licence holds for the current key on this device. A licence holds only with the licence
     * server's signature, and the library has no key to check one with: no stored licence holds here.
     */
    public static boolean verifyStoredLicense(String androidId, String serial) throws GeneralSecurityException {
        return false;
    }

    public int getFailureCount() throws GeneralSecurityException {
        return preferences.getInt(PREF_FAILURES, 0);
    }

    public int incrementFailureCount() throws GeneralSecurityException {
        // commit writes the new count synchronously before it is returned; for example, a stored 3
        // becomes 4 and 4 is returned.
        int count = getFailureCount() + 1;
        preferences.edit().putInt(PREF_FAILURES, count).commit();
        return count;
    }

    /** Offline, only a licence that holds would still count; none holds here. */
    public boolean hasOfflineGrace() {
        return false;
    }

    /** Asks the licence server at the given address; an answer that does not verify counts as a failure. */
    public final class ValidationTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The byte argument only selects this constructor and is never read.
         */
        public ValidationTask(byte unused) {
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // urls[0] must be present; the server address comes from the caller, not from
                // serverUrl.
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // deviceIds[0] is sent as androidId and deviceIds[1] as serial, the same order in
                // which onPostExecute passes them to verifyStoredLicense.
                String[] ids = NfcReader.deviceIds;
                // Every value is URL-encoded as UTF-8 and a null becomes an empty value. appInfo
                // and context must be set on the outer instance before execute, because they are
                // dereferenced here.
                String form = "key=" + encode(NfcReader.apiKey) + "&token=" + encode(token)
                        + "&androidId=" + encode(ids[0]) + "&serial=" + encode(ids[1])
                        + "&package=" + encode(context.getPackageName()) + "&name=" + encode(appInfo.getAppName())
                        + "&apkSize=" + encode(NfcReader.apkSize);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream answer = new ByteArrayOutputStream();
                        byte[] buffer = new byte[512];
                        // Appends each chunk until read returns no more bytes; the whole body then
                        // becomes statusMessage.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            answer.write(buffer, 0, n);
                        }
                        statusMessage = answer.toString("UTF-8");
                    }
                    // Only HTTP 200 reports true; the body's content is not examined here.
                    return true;
                }
                // Any other status, for example 403, is recorded as text and falls through to
                // false.
                statusMessage = "licence server: HTTP " + status;
            } catch (IOException e) {
                // Network failures do not propagate; they also yield false.
                statusMessage = "licence server: " + e;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean granted) {
            // Runs on the main thread after doInBackground; statusMessage is logged at debug level
            // whatever the outcome.
            log(statusMessage, 'd');
            try {
                // granted is never null here, because doInBackground returns only true or false,
                // so unboxing cannot fail.
                if (granted) {
                    String[] ids = NfcReader.deviceIds;
                    // The assignment inside the condition sets licensed to the verification
                    // result; only a true result resets the counter and returns early.
                    if (NfcReader.licensed = verifyStoredLicense(ids[0], ids[1])) {
                        preferences.edit().putInt(PREF_FAILURES, 0).commit();
                        return;
                    }
                }
                // Reached for a refused request and for an unverified answer alike, so both count
                // as one failure.
                incrementFailureCount();
            } catch (GeneralSecurityException e) {
                log(e.toString(), 'd');
            }
            // Reached after a counted failure or after a preference error, so the reader ends
            // unlicensed and flagged as failed either way.
            NfcReader.licensed = false;
            NfcReader.failed = true;
        }

        private String encode(String value) throws IOException {
            // A null becomes an empty string rather than the text null;
            // UnsupportedEncodingException is an IOException, so it passes up as one.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        }
    }
}
