/*
 * Wraps an integer error code from a service connection; only code 0 counts as success, and
 * toString labels the code as statusCode.
 */
package app.common;

/**
 * The outcome of connecting to a service: 0 for success, else an error code.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    /**
     * Code 4 is a failure like any other nonzero code; isSuccess gives it no special treatment.
     */
    public static final int SIGN_IN_REQUIRED = 4;

    public final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return this.errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + this.errorCode + "}";
    }
}
