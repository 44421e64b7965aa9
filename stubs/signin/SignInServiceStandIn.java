/*
 * Stand-in for the phone's sign-in service, an outside service: it holds the signed-in account, if
 * any, with the scopes the user granted, and answers a sign-in with them. No account fails the
 * sign-in; an account that lacks a requested scope signs in but fails the account resolution.
 */
package signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

import app.accounts.AccountAccessor;
import app.accounts.ResolveAccountResponse;
import app.common.ConnectionResult;
import app.signin.SignInResponse;
import app.tasks.RemoteService;

/**
 * signIn calls onSignInComplete on the caller's thread before it returns; it checks account first,
 * then whether grantedScopes holds every scope the client requested.
 */
public final class SignInServiceStandIn {
    public Account account;
    public Set<Scope> grantedScopes;

    /** The resolved account, as the service hands it out. */
    public static final class Accessor implements AccountAccessor {
        public final Account account;

        Accessor(Account account) {
            this.account = account;
        }
    }

    public void signIn(RemoteService client) {
        if (this.account == null) {
            client.onSignInComplete(new SignInResponse(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), null));
            return;
        }
        ResolveAccountResponse resolved = this.grantedScopes.containsAll(client.scopes)
                ? new ResolveAccountResponse(new ConnectionResult(ConnectionResult.SUCCESS), new Accessor(this.account))
                : new ResolveAccountResponse(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), null);
        client.onSignInComplete(new SignInResponse(new ConnectionResult(ConnectionResult.SUCCESS), resolved));
    }
}
