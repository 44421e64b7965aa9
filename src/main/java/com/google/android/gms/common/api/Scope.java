/*
 * Value type for a scope URI: two scopes are equal when their URI strings are equal, and hashCode
 * and toString both come from that URI, so equal scopes hash alike.
 */
package com.google.android.gms.common.api;

/**
 * An OAuth scope that a sign-in asks for, named by its URI.
 */
public final class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof Scope && this.scopeUri.equals(((Scope) obj).scopeUri));
    }

    @Override
    public int hashCode() {
        return this.scopeUri.hashCode();
    }

    @Override
    public String toString() {
        return this.scopeUri;
    }
}
