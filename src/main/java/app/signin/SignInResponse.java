/*
 * Immutable pair of the sign-in's ConnectionResult and the ResolveAccountResponse that came with
 * it; both are stored as given.
 */
package app.signin;

import app.accounts.ResolveAccountResponse;
import app.common.ConnectionResult;

/**
 * The sign-in service's answer: the sign-in's own result and, with it, the account resolution.
 */
public final class SignInResponse {
    public final ConnectionResult connectionResult;
    public final ResolveAccountResponse resolveResponse;

    public SignInResponse(ConnectionResult connectionResult, ResolveAccountResponse resolveResponse) {
        this.connectionResult = connectionResult;
        this.resolveResponse = resolveResponse;
    }
}
