package app.codec;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void appNameIsTheApplicationLabel() {
        Context context = RuntimeEnvironment.getApplication();
        String label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        assertEquals(label, new AppInfo(context).getAppName());
    }
}
