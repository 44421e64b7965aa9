/*
 * Defines a generic key with value-style equality: the same instance is equal, a non-ClientKey is
 * unequal, and any other ClientKey defers to EqualityUtils; every instance hashes to 0.
 */
package app.tasks;

import java.util.Objects;

import app.accounts.EqualityUtils;

/**
 * Client Key
 */
public final class ClientKey<O> {
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ClientKey)) {
            return false;
        }
        Objects.requireNonNull((ClientKey) obj);
        return EqualityUtils.equal(null, null) && EqualityUtils.equal(null, null);
    }

    @Override
    public final int hashCode() {
        return 0;
    }
}
