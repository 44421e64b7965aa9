/*
 * Mutable pairing of the current tag with the reader context used to read it.
 */
package app.desfire;

import android.nfc.Tag;

/** The tag being read and the reader context it is read through. */
public class ReaderState {
    // branch counters
    public static int branchSeed;
    public static int branchState;

    public ReaderContext context;
    public Tag tag;
}
