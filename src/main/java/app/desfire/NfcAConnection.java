/*
 * Adapts an Android NfcA tag handle to the TagInfoProvider interface. It forwards connect,
 * transceive, timeout and close to that handle, and rethrows each IOException as an unchecked
 * NfcIoException carrying the same message. Card details are read from the tag once, on the first
 * getCardInfo call, and then cached.
 */
package app.desfire;

import android.nfc.tech.NfcA;

import java.io.IOException;

import exceptions.NfcIoException;
import api.TagInfoProvider;

public class NfcAConnection implements TagInfoProvider {
    /**
     * Static, so every instance shares one handle and each constructor call replaces it.
     */
    public static NfcA nfcA;
    public CardInfo tagInfo = null;

    public NfcAConnection(NfcA nfcA) {
        NfcAConnection.nfcA = nfcA;
    }

    @Override
    public boolean isConnected() {
        return nfcA.isConnected();
    }

    @Override
    public CardInfo getCardInfo() {
        // After the first call the cached values are returned without rereading the tag;
        // historical bytes stay null.
        if (tagInfo == null) {
            tagInfo = new CardInfo();
            tagInfo.atqa = nfcA.getAtqa();
            tagInfo.maxTransceiveLength = nfcA.getMaxTransceiveLength();
            tagInfo.historicalBytes = null;
            tagInfo.uid = nfcA.getTag().getId();
            tagInfo.sak = nfcA.getSak();
        }
        return tagInfo;
    }

    @Override
    public void connect() {
        try {
            nfcA.connect();
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }
    }

    @Override
    public byte[] transceive(byte[] data) {
        try {
            return nfcA.transceive(data);
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        // The narrowing cast wraps values above Integer.MAX_VALUE.
        nfcA.setTimeout((int) timeoutMillis);
    }

    @Override
    public void close() {
        try {
            nfcA.close();
        } catch (IOException e) {
            throw new NfcIoException(e.getMessage());
        }
    }
}
