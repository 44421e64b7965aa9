/*
 * Stateless static helpers for flag and protobuf code; none of them keeps state between calls.
 */
package network;

import android.content.Context;
import android.os.Binder;
import android.os.Process;

import java.io.IOException;
import java.util.function.Supplier;

import protobuf.lite.CodedInputStream;

/**
 * Helpers of the protobuf-lite and flag code: permission checks, calls made with this process's
 * identity, and the length of a repeated field on the wire.
 */
public final class ByteArrayEncoder {
    private ByteArrayEncoder() {
    }

    /**
     * PackageManager.PERMISSION_GRANTED (0) when this process holds permission.
     */
    public static int checkPermission(Context context, String permission) {
        // Checks against this process's own pid and uid, not those of the caller.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Runs call with the binder calling identity cleared, so that a content provider sees this
     * process rather than the one that called into it.
     */
    public static Object callInternal(Supplier<?> call) {
        long identity = Binder.clearCallingIdentity();
        try {
            return call.get();
        } finally {
            // Restored in finally, so the caller's identity comes back even when the call throws.
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * How many fields with tag follow one after another, counting the one whose tag was just
     * read. The stream is left where it was.
     */
    public static int countRepeatedFields(CodedInputStream cis, int tag) throws IOException {
        // Starts at 1 for the field already seen; with tags T, T, X coming next, the result is 2.
        int count = 1;
        int start = cis.getPosition();
        cis.skipField(tag);
        // Stops at the first different tag; that tag has been read, which the rewind below undoes.
        while (cis.readTag() == tag) {
            cis.skipField(tag);
            count++;
        }
        cis.rewindToPosition(start);
        return count;
    }
}
