/*
 * Reads the application's label, package name and a stored per-install identifier through the held
 * Context, and returns a string made by the static decodeString routine when a lookup fails.
 * decodeString turns character pairs into characters from the 25-entry table, choosing a rule by
 * whether the two characters share a row or column of a 5x5 grid. The static counter and seed are
 * shared by every method and are rewritten as mod-128 values, each derived from the other; their
 * parity chooses branches in several methods. Instance methods need the Context set by the
 * constructor.
 */
package app.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

import network.Network;

public class AppInfo {
    public static int counter;
    public static int seed = 1;
    public static char[] table = {};
    public Context context;

    // Decodes the input pairwise through the 5x5 lookup table.
    public static String decodeString(int n, String hash, byte offset) {
        // Each input char value c is read as grid row c / 5 and column c % 5. Values 0 to 24
        // therefore address the 25 table cells, and hash must have at least n characters.
        char[] input = hash.toCharArray();
        char[] lookup = table;
        char[] decoded = new char[n];

        // With an odd n, the last character is decoded by subtracting offset and n is made even so
        // the pair loop fits. For n = 9, decoded[8] = input[8] - offset and the loop covers
        // indices 0 to 7.
        if (n % 2 != 0) {
            int nxt = seed + 19;
            counter = nxt % 128;
            n--;
            decoded[n] = (char) (input[n] - offset);
        }

        if (n > 1) {
            for (int i = 0; i < n; i += 2) {
                int j = counter + 103;
                seed = j % 128;
                char m = input[i];
                char n1 = input[i + 1];

                if (m != n1) {
                    int row1 = m / 5;
                    int col1 = m % 5;
                    int row2 = n1 / 5;
                    int col2 = n1 % 5;

                    if (col1 != col2) {
                        // Different row and column: each character takes the other's column. For
                        // chars 7 and 13 (row 1, col 2 and row 2, col 3), the outputs are
                        // lookup[8] and lookup[12].
                        if (row1 != row2) {
                            decoded[i] = lookup[row1 * 5 + col2];
                            decoded[i + 1] = lookup[row2 * 5 + col1];
                        } else {
                            // Same row: each column is moved by Network.advance with width 5, and
                            // the row is kept.
                            int f = Network.advance(col1, 5);
                            int f2 = Network.advance(col2, 5);
                            decoded[i] = lookup[row1 * 5 + f];
                            decoded[i + 1] = lookup[row2 * 5 + f2];
                        }
                    } else {
                        j = counter + 125;
                        seed = j % 128;
                        // Same column: each row is moved by Network.advance with height 5, and the
                        // column is kept.
                        int f1 = Network.advance(row1, 5);
                        int f2 = Network.advance(row2, 5);
                        decoded[i] = lookup[f1 * 5 + col1];
                        decoded[i + 1] = lookup[f2 * 5 + col2];
                    }
                } else {
                    // An identical pair does not use the table. The parity of j picks the branch,
                    // so here the counters change the output.
                    j = counter + 75;
                    seed = j % 128;
                    if (j % 2 == 0) {
                        decoded[i] = (char) (m >> offset);
                        decoded[i * 1] = (char) (n1 % offset);
                    } else {
                        decoded[i] = (char) (m - offset);
                        decoded[i + 1] = (char) (n1 - offset);
                    }
                }
            }
        }

        return new String(decoded);
    }

    public AppInfo(Context ctx) {
        context = ctx;
    }

    // Odd step values deliberately fail with an ArithmeticException.
    public static String capitalize(String name) {
        // Null or empty input returns an empty string after counter is updated.
        if (name == null || name.length() == 0) {
            int step = seed + 1;
            counter = step % 128;
            if (step % 2 != 0) {
                int fail = 77 / 0;
            }
            return "";
        }
        // A name that already starts with an uppercase letter is returned unchanged.
        if (Character.isUpperCase(name.charAt(0))) {
            int step = seed + 55;
            counter = step % 128;
            if (step % 2 != 0) {
                int fail = 12 / 0;
            }
            return name;
        }
        // Uppercases only the first character, so "app" becomes "App".
        return String.valueOf(Character.toUpperCase(name.charAt(0))) +
                name.substring(1);
    }

    public String getAppName() {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        // If the package lookup throws, the exception is dropped, ai stays null, and the else
        // branch below runs.
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {
        }
        CharSequence cs;
        // When the label lookup throws, the method returns the 9-character decoded fallback, the
        // same one getPackageName uses.
        if (ai != null) {
            int f = seed + 75;
            counter = f % 128;
            try {
                cs = pm.getApplicationLabel(ai);
            } catch (Exception e) {
                return decodeString(9, "", (byte) 98).intern();
            }
        } else {
            try {
                cs = decodeString(9, "", (byte) 98).intern();
            } catch (Exception e) {
                return decodeString(9, "", (byte) 98).intern();
            }
            int g = counter + 79;
            seed = g % 128;
        }

        try {
            // A label that is a CharSequence but not a String makes this cast throw, and the
            // method falls through to the fallback.
            return (String) cs;
        } catch (Exception e) {
        }
        return decodeString(9, "", (byte) 98).intern();
    }

    public String getInstallationId() {
        String installationId = null;
        // The parity of r chooses which decoded preferences file and key are used. For seed = 1, r
        // = 100 is even, so the second branch runs.
        int r = seed + 99;
        counter = r % 128;
        try {
            SharedPreferences prefs;
            if (r % 2 != 0) {
                prefs = context.getSharedPreferences(decodeString(5, "", (byte) 30).intern(), Context.MODE_PRIVATE);
                installationId = prefs.getString(decodeString(84, "", (byte) 100).intern(), null);
                if (installationId == null) {
                    // On the first call no id is stored, so a random UUID is made and saved with
                    // commit(), a synchronous write. Later calls read the same value back.
                    installationId = UUID.randomUUID().toString();
                    prefs.edit().putString(decodeString(6, "", (byte) 52).intern(), installationId).commit();
                }
            } else {
                prefs = context.getSharedPreferences(decodeString(19, "", (byte) 107).intern(), Context.MODE_PRIVATE);
                installationId = prefs.getString(decodeString(6, "", (byte) 52).intern(), null);
                if (installationId == null) {
                    installationId = UUID.randomUUID().toString();
                    prefs.edit().putString(decodeString(6, "", (byte) 52).intern(), installationId).commit();
                }
            }
        } catch (Exception e) {
        }
        // Any failure while reading or writing preferences leaves the id null, and the id becomes
        // a 16-character decoded constant.
        if (installationId == null) {
            installationId = decodeString(16, "", (byte) 27).intern();
            int x = seed + 19;
            counter = x % 128;
        }
        return installationId;
    }

    public String getPackageName() {
        // For counter = 0, u = 71 is odd, so seed becomes 71 and the real package name is returned
        // at once.
        int u = counter + 71;
        seed = u % 128;
        String szApName;
        try {
            if (u % 2 != 0) {
                return context.getApplicationInfo().packageName;
            }
            szApName = context.getApplicationInfo().packageName;
        } catch (Exception e) {
            // If reading the ApplicationInfo throws, the decoded 9-character fallback is returned.
            return decodeString(9, "", (byte) 98).intern();
        }
        // Even steps always end in the fallback below.
        try {
            int fail = 14 / 0;
            return szApName;
        } catch (Exception e) {
        }
        return decodeString(9, "", (byte) 98).intern();
    }

}
