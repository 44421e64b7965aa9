/*
 * Checks that a refusal from the licence server marks NfcReader as unlicensed and failed and
 * counts one failure. setUp fills the validator's context, app info and token, plus the static
 * preferences and NfcReader's static key, device ids and apk size. Because those are static,
 * tearDown clears the shared preferences so what one test stores does not reach the next.
 */
package app.desfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.codec.AppInfo;
import licence.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseValidatorTest {
    private LicenseValidator validator;

    @Before
    public void setUp() throws Exception {
        validator = new LicenseValidator();
        validator.init();
        validator.context = RuntimeEnvironment.getApplication();
        validator.appInfo = new AppInfo(validator.context);
        validator.token = "a-token";
        LicenseValidator.preferences = PreferenceManager.getDefaultSharedPreferences(validator.context);
        NfcReader.apiKey = "a-key";
        NfcReader.deviceIds = new String[]{"android-id", "serial"};
        NfcReader.apkSize = "1234";
    }

    @After
    public void tearDown() {
        LicenseValidator.preferences.edit().clear().commit();
    }

    @Test
    public void licenceServerRefusalCountsAsFailure() throws Exception {
        LicenceServer server = LicenceServer.start();
        try {
            // get() only waits for the task's own work; the main looper is idled afterwards so
            // work posted back to it runs before the flags are checked.
            validator.new ValidationTask((byte) 0).execute(LicenseValidator.serverUrl).get();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one request reached the server, so a refusal is not retried.
            assertEquals(1, server.requests);
        } finally {
            server.stop();
        }
        assertFalse(NfcReader.licensed);
        assertTrue(NfcReader.failed);
        assertEquals(1, validator.getFailureCount());
    }
}
