/*
 * Key types; the declaration order matters because their ordinals are read.
 */
package app.desfire;

/** DESFire key types, in the order the authentication switches of DESFireEV1 read by ordinal. */
public enum KeyType {
    DES, TWO_KEY_THREEDES, THREE_KEY_THREEDES, AES, UNKNOWN
}
