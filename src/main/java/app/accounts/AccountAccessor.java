package app.accounts;

/**
 * Gives access to the account that a sign-in resolved; the sign-in service hands it out.
 */
public interface AccountAccessor {
}
