/*
 * Adapts an Android IsoDep tag to the TagInfoProvider transport: connect, transceive and close
 * pass straight to IsoDep, and any IOException becomes an NfcIoException that carries only the
 * exception's message. Card details are gathered into one CardInfo on first request and reused
 * after that.
 */
package app.desfire;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import api.TagInfoProvider;
import exceptions.NfcIoException;

/** The transport over an ISO-DEP tag; ATQA and SAK come from the tag's NfcA side (null and -1 without one). */
public class IsoDepTransport implements TagInfoProvider {
    public final IsoDep isoDep;
    public final byte[] atqa;
    public final short sak;
    /**
     * Null until getCardInfo first runs; it is filled once and never refreshed.
     */
    public CardInfo tagInfo = null;

    public IsoDepTransport(IsoDep isoDep, byte[] atqa, short sak) {
        this.isoDep = isoDep;
        this.atqa = atqa;
        this.sak = sak;
    }

    @Override
    public boolean isConnected() {
        return isoDep.isConnected();
    }

    @Override
    public CardInfo getCardInfo() {
        // Historical bytes, UID and maximum transceive length are read from IsoDep only on this
        // first call; later calls return the same object, even after a reconnect.
        if (tagInfo == null) {
            tagInfo = new CardInfo();
            tagInfo.atqa = atqa;
            tagInfo.sak = sak;
            tagInfo.historicalBytes = isoDep.getHistoricalBytes();
            tagInfo.uid = isoDep.getTag().getId();
            tagInfo.maxTransceiveLength = isoDep.getMaxTransceiveLength();
        }
        return tagInfo;
    }

    @Override
    public void connect() {
        try {
            isoDep.connect();
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }
    }

    @Override
    public byte[] transceive(byte[] data) {
        try {
            return isoDep.transceive(data);
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            isoDep.close();
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }
    }
}
