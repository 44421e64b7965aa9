/*
 * A mutable holder that gives a java.security.Key the SessionKey type.
 */
package app.crypto;

import java.security.Key;

import core.SessionKey;

public class AesKeyHolder implements SessionKey {
    public Key key;
}
