/*
 * Adapts an Android MifareClassic handle to the library's TagInfoProvider. Connection calls pass
 * straight through, and every IOException becomes an unchecked NfcIoException that carries only
 * the message.
 */
package d1;

import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;

import java.io.IOException;

import api.TagInfoProvider;
import app.desfire.CardInfo;
import exceptions.NfcIoException;

/** The transport over a MIFARE Classic tag. */
public class MifareClassicTransport implements TagInfoProvider {
    public final MifareClassic classic;
    /**
     * Filled once by getCardInfo, then reused for the life of this object.
     */
    public CardInfo tagInfo = null;

    public MifareClassicTransport(MifareClassic classic) {
        this.classic = classic;
    }

    @Override
    public boolean isConnected() {
        return classic.isConnected();
    }

    @Override
    public CardInfo getCardInfo() {
        if (tagInfo == null) {
            // ATQA and SAK come from the tag's NfcA view; the UID and the transceive limit come
            // from the same tag's MifareClassic handle.
            NfcA nfcA = NfcA.get(classic.getTag());
            tagInfo = new CardInfo();
            tagInfo.atqa = nfcA.getAtqa();
            tagInfo.sak = nfcA.getSak();
            tagInfo.uid = classic.getTag().getId();
            tagInfo.maxTransceiveLength = classic.getMaxTransceiveLength();
        }
        return tagInfo;
    }

    @Override
    public void connect() {
        try {
            classic.connect();
        } catch (IOException e) {
            // The IOException isn't kept as a cause; only its message survives.
            throw new NfcIoException(e.getMessage());
        }
    }

    @Override
    public byte[] transceive(byte[] data) {
        try {
            return classic.transceive(data);
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            classic.close();
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }
    }
}
