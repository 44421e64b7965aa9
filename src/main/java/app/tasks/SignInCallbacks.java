/*
 * Callback contract for sign-in outcomes: success delivers an account accessor with the granted
 * scopes, and failure delivers the failing connection result.
 */
package app.tasks;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

import app.accounts.AccountAccessor;
import app.common.ConnectionResult;

/**
 * Interface for SignIn Callbacks
 */
public interface SignInCallbacks {
    public void onSignInSuccess(AccountAccessor accountAccessor, Set<Scope> scopes);

    public void onConnectionFailed(ConnectionResult result);
}
