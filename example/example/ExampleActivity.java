/*
 * Reports on screen what the NFC library does when a host app drives it. onCreate builds the text
 * view first, because show appends to it. It then starts the shared NfcReader with the key and
 * token from the launch intent. Each tag intent that arrives later through onNewIntent is read,
 * and the reader's context is then passed to the DESFire factory.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.desfire.CardType;
import app.desfire.NfcReader;
import com.ralvelor.nfclib.desfire.DESFireFactory;

/**
 * The example: a host app's part and nothing more. It starts the library with the licence key it was launched with,
 * hands each NFC tag intent to {@code readTag}, and shows what each call returned.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_KEY = "example.key";
    public static final String EXTRA_TOKEN = "example.token";

    public TextView output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = new TextView(this);
        setContentView(output);
        NfcReader reader = NfcReader.getInstance();
        try {
            // getStringExtra gives null when the launch intent lacks an extra, and that null is
            // passed on unchanged.
            reader.initialize(this, getIntent().getStringExtra(EXTRA_KEY), getIntent().getStringExtra(EXTRA_TOKEN));
            show("initialize: returned");
        } catch (RuntimeException e) {
            show("initialize: threw " + e.getClass().getName());
        }
        show("isAvailable: " + reader.isAvailable());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CardType type = NfcReader.getInstance().readTag(intent);
        show("readTag: " + type);
        try {
            // The product this returns is not kept; the screen shows only whether the call
            // returned or threw.
            DESFireFactory.getInstance().getDESFire(NfcReader.getInstance().getReaderContext());
            show("getDESFire: returned");
        } catch (RuntimeException e) {
            show("getDESFire: threw " + e.getClass().getName());
        }
    }

    private void show(String line) {
        output.append(line + "\n");
    }
}
