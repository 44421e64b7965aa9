/*
 * Base of the key-settings types; each subclass encodes its own settings into the bytes exchanged
 * with the card.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Key settings as ChangeKeySettings sends them and GetKeySettings returns them: the PICC's one byte, or an
 * application's two bytes.
 */
public abstract class EV1KeySettings {

    public abstract byte[] toByteArray();
}
