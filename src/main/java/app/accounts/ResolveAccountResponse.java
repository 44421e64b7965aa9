/*
 * An immutable pair of a connection result and the resolved account accessor. The result is a
 * public field, while the accessor is read through its getter.
 */
package app.accounts;

import app.common.ConnectionResult;

/**
 * The sign-in service's answer to resolving the signed-in account.
 */
public final class ResolveAccountResponse {
    public final ConnectionResult connectionResult;
    private final AccountAccessor accountAccessor;

    public ResolveAccountResponse(ConnectionResult connectionResult, AccountAccessor accountAccessor) {
        this.connectionResult = connectionResult;
        this.accountAccessor = accountAccessor;
    }

    public AccountAccessor getAccountAccessor() {
        return this.accountAccessor;
    }
}
