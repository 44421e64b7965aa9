/*
 * Click handler that dismisses the dialog and then finishes the activity it was built with,
 * whichever button was pressed.
 */
package app.desfire;

import android.app.Activity;
import android.content.DialogInterface;

/** The button of the licence refusal dialog: it closes the host activity. */
public class DismissListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public DismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
