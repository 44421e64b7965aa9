/*
 * Checks NfcReader's initialize and tag paths, and the MIFARE signature helper, without real
 * hardware. Mock tags are built with Tag.createMockTag from a UID, a technology list and one
 * extras bundle per technology, and the adapter appears once the NFC system feature is declared.
 * The initialize tests go from a missing key through disabled or absent NFC to a key without a
 * licence. The remaining tests show that without a licence no card is read or sent a command. The
 * last test checks the DER encoding of a 32-byte raw signature.
 */
package app.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import androidx.fragment.app.TransportWrapper;
import app.mifare.MifareSignatureVerifier;
import card.DesfireCard;
import com.ralvelor.nfclib.desfire.DESFireFactory;
import policy.NfcPolicy;

@RunWith(RobolectricTestRunner.class)
public class NfcReaderTest {
    static final byte[] NXP_UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};

    /**
     * The extras bundles line up with techs by index, so each technology needs one bundle, empty
     * if it has no extras.
     */
    static Tag tag(byte[] id, int[] techs, Bundle... extras) {
        return Tag.createMockTag(id, techs, extras, 0L);
    }

    /**
     * NFC-A extras carry an ATQA and a SAK; the SAK passed in is what the card types differ on
     * here.
     */
    static Bundle nfcA(short sak) {
        Bundle extras = new Bundle();
        extras.putByteArray("atqa", new byte[]{0x44, 0x00});
        extras.putShort("sak", sak);
        return extras;
    }

    /**
     * A four-byte UID with SAK 0x18 and the NFC_A and MIFARE_CLASSIC technologies, which
     * MifareClassic.get accepts.
     */
    static Tag classicTag() {
        return tag(new byte[]{0x11, 0x22, 0x33, 0x44}, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                nfcA((short) 0x18), new Bundle());
    }

    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * On Android the default adapter is only returned when the NFC feature is declared, so it is
     * set before the lookup.
     */
    static NfcAdapter adapter(Activity host) {
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return NfcAdapter.getDefaultAdapter(host.getApplicationContext());
    }

    @Test
    public void initializeWithoutKeyThrowsMissingKey() {
        // Empty and null keys are both refused before NFC is looked at.
        assertThrows(s2.MissingKeyException.class, () -> NfcReader.getInstance().initialize(host(), "", "token"));
        assertThrows(s2.MissingKeyException.class, () -> NfcReader.getInstance().initialize(host(), null, "token"));
    }

    @Test
    public void initializeWithNfcOffOrMissingThrows() {
        Activity host = host();
        shadowOf(adapter(host)).setEnabled(false);
        assertThrows(s2.NfcDisabledException.class, () -> NfcReader.getInstance().initialize(host, "key", "token"));
        // Whether hardware exists is static shadow state, so the finally block restores it for the
        // tests that follow.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        try {
            assertThrows(s2.NfcUnavailableException.class,
                    () -> NfcReader.getInstance().initialize(host, "key", "token"));
        } finally {
            ShadowNfcAdapter.setNfcHardwareExists(true);
        }
    }

    @Test
    public void initializeWithKeyButNoLicenceIsRefused() {
        Activity host = host();
        shadowOf(adapter(host)).setEnabled(true);
        NfcReader reader = NfcReader.getInstance();
        assertThrows(s2.LicenseException.class, () -> reader.initialize(host, "a-key", "a-token"));
        // After the refusal nothing is left enabled: the reader, the licence flag and both policy
        // switches stay off.
        assertFalse(reader.isAvailable());
        assertFalse(NfcReader.licensed);
        assertFalse(NfcPolicy.allowsFactory());
        assertFalse(NfcPolicy.allowsEv1());
        // the factory refuses; its message is a hidden string read from an empty table
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> DESFireFactory.getInstance().getDESFire(reader.getReaderContext()));
    }

    /** The tag intent's action is a hidden string: readTag finds no tag in the intent and builds no transport. */
    @Test
    public void readTagFindsNoTagBehindTheHiddenIntentAction() {
        NfcReader reader = NfcReader.getInstance();
        // An ISO-DEP tag with SAK 0x20, carrying the same seven-byte UID the other ISO-DEP test
        // uses.
        Tag tag = tag(NXP_UID, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP}, nfcA((short) 0x20), new Bundle());
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        assertEquals(CardType.NONE, reader.readTag(intent));
        assertNull(reader.getReaderContext().reader);
    }

    /** IsoDepTypeResolver asks the licence (StringDecoder.getInstance) before it sends the card anything. */
    @Test
    public void isoDepResolverIsRefusedWithoutLicence() {
        IsoDepTypeResolver resolver = new IsoDepTypeResolver();
        resolver.onTag(tag(NXP_UID, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP}, nfcA((short) 0x20),
                new Bundle()));
        // A one-element array lets the anonymous card count its transceive calls; a count of 0
        // afterwards means no command was sent.
        int[] commands = {0};
        ReaderContext context = new ReaderContext();
        context.reader = new TransportWrapper(new DesfireCard() {
            @Override
            public byte[] transceive(byte[] apdu) {
                commands[0]++;
                return super.transceive(apdu);
            }
        }, 6);
        // the refusal's message is a hidden string read from an empty table
        assertThrows(StringIndexOutOfBoundsException.class, () -> resolver.process(context));
        assertEquals(0, commands[0]);
    }

    /** The key B of the signature sector and the curve are hidden strings: no card can prove itself original. */
    @Test
    public void originalityCheckFailsOnTheHiddenKey() {
        MifareSignatureVerifier verifier = new MifareSignatureVerifier(MifareClassic.get(classicTag()));
        // The type comes from the tag's technologies alone and is found even though the check
        // below fails.
        assertEquals(CardType.MIFARE_CLASSIC, verifier.getType());
        assertFalse(verifier.runAttestation());
        assertNull(verifier.readSignature());
    }

    @Test
    public void rawSignatureBecomesDer() {
        // The first 16 bytes are r and the next 16 are s.
        byte[] raw = new byte[32];
        raw[0] = (byte) 0x80;   // r negative as a signed number: a 0x00 goes in front
        raw[16] = 0x01;         // s positive
        byte[] der = MifareSignatureVerifier.toDerSignature(raw);
        // 39 is the SEQUENCE header (2) plus r as an INTEGER (2 + 17, with the leading 0x00) plus
        // s as an INTEGER (2 + 16); the content length is 37.
        assertEquals(39, der.length);
        assertArrayEquals(new byte[]{0x30, 37, 0x02, 17, 0x00, (byte) 0x80}, java.util.Arrays.copyOf(der, 6));
        // s starts at offset 21, after the 2-byte SEQUENCE header and r's 19 bytes, and needs no
        // 0x00 since its top byte, 0x01, is positive.
        assertArrayEquals(new byte[]{0x02, 16, 0x01}, java.util.Arrays.copyOfRange(der, 21, 24));
    }
}
