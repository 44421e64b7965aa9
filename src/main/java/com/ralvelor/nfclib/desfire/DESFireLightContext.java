/*
 * Holds one process-wide Logger slot in an eagerly created singleton; getLogger returns null until
 * setLogger has been called.
 */
package com.ralvelor.nfclib.desfire;

import util.Logger;

class DESFireLightContext {

    private Logger mLogger;
    private static final DESFireLightContext ourInstance = new DESFireLightContext();

    public static DESFireLightContext getInstance() {
        return ourInstance;
    }

    private DESFireLightContext() {
    }

    public Logger getLogger() {
        return mLogger;
    }

    public void setLogger(Logger mLogger) {
        this.mLogger = mLogger;
    }
}
