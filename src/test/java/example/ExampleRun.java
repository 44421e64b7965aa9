/*
 * Drives ExampleActivity end to end under Robolectric: it starts LicenceServer, turns on the NFC
 * feature and adapter, launches the activity with its key extra, then delivers a tech-discovered
 * intent carrying a mock tag. The mock tag takes its UID, ATQA, SAK and historical bytes from a
 * DesfireCard's CardInfo. Nothing is asserted; the activity's output text and the number of server
 * requests are printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.desfire.CardInfo;
import card.DesfireCard;
import licence.LicenceServer;

/**
 * Runs the example under Robolectric (the Android host here) and prints what each call returned:
 * {@code mvn -B -q test -Dtest=ExampleRun}. The device has NFC switched on, the licence server stand-in refuses,
 * and the tag carries the stand-in card's UID, ATQA, SAK and historical bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Started before the activity so that it is already listening when the activity starts;
        // the finally block stops it even if a step throws.
        LicenceServer server = LicenceServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Both the NFC feature and the adapter are set before setup(), which runs the
            // activity's lifecycle up to resumed.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
            Intent launch = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_KEY, "example-key");
            ActivityController<ExampleActivity> example = Robolectric.buildActivity(ExampleActivity.class, launch).setup();

            CardInfo card = new DesfireCard().getCardInfo();
            Bundle nfcA = new Bundle();
            nfcA.putByteArray("atqa", card.atqa);
            nfcA.putShort("sak", card.sak);
            Bundle isoDep = new Bundle();
            isoDep.putByteArray("histbytes", card.historicalBytes);
            // The tech list and the extras bundles are matched by position, so nfcA goes with
            // NFC_A and isoDep with ISO_DEP; the keys are the extras the NfcA and IsoDep classes
            // read.
            Tag tag = Tag.createMockTag(card.uid, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                    new Bundle[]{nfcA, isoDep}, 0L);
            // Sent through newIntent, so the already-running activity receives the tag in
            // onNewIntent.
            example.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));

            System.out.print(example.get().output.getText());
            System.out.println("licence server asked: " + server.requests + " time(s)");
        } finally {
            server.stop();
        }
    }
}
