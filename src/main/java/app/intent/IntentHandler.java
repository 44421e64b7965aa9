/*
 * Two-phase contract: processIntent starts the work for an intent, and finishIntent ends it
 * afterwards.
 */
package app.intent;

import android.content.Intent;

/**
 * Handles the intents that start a service: processes one, and finishes one once its work is done.
 */
public interface IntentHandler {
    void processIntent(Intent intent);

    void finishIntent(Intent intent);
}
