/*
 * Implements Logger by writing to Android Log and appending each record to the static entries list
 * as three strings in a row: timestamp, tag and message. The static initializer fills table and
 * seed through initTable and creates entries before any logging runs. timestamp builds a
 * 23-character date pattern from table entries and formats the current time with it. callCounter
 * and sequenceStep are shared mod-128 values, each derived from the other, and their parity
 * chooses branches. The instance methods route the ERROR level to the error methods and every
 * other level to the info methods.
 */
package app.codec;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import util.Logger;

public final class LogBuffer implements Logger {
    public static ArrayList<String> entries;
    public static long seed;
    public static int callCounter;
    public static int sequenceStep = 1;
    public static char[] table;
    public static boolean enabled;


    static {
        // initTable must run first because timestamp reads table and seed. Starting from
        // sequenceStep = 1, this block leaves callCounter = 58 and sequenceStep = (58 + 57) % 128
        // = 115.
        initTable();
        entries = new ArrayList<String>();
        enabled = true;
        int n = sequenceStep;
        int newCounter = n + 79;
        callCounter = newCounter % 128;
        enabled = true;

        int secNewCount1 = n + 57;
        callCounter = secNewCount1 % 128;
        sequenceStep = (callCounter + 57) % 128;
    }

    // Builds the timestamp from the date pattern decoded out of the table.
    public static String timestamp() {
        int a = callCounter + 105;
        sequenceStep = a % 128;
        char[] arrCmp = new char[23];
        int z = sequenceStep + 89;
        callCounter = z % 128;

        int i = 0;
        while (i < 23) {
            int w = sequenceStep + 73;
            callCounter = w % 128;
            if (w % 2 == 0) {
                // Each pattern character is table[2 + i] XOR (i * seed), narrowed to char. Table
                // indices 2 to 24 are read, so the table needs at least 25 entries.
                arrCmp[i] = (char) (int) (table[2 + i] ^ i * seed ^ 0);
                i++;
            } else {
                long disregardKey = table[2 + i];
                arrCmp[i] = (char) (int) ((i + seed) * disregardKey % 0);
                i += 82;
            }
        }

        // Locale.US keeps month and day names and digits the same whatever the device locale is.
        String timeForma = new SimpleDateFormat(new String(arrCmp).intern(), Locale.US).format(new Date());
        int sequenceNumberCopy = sequenceStep + 67;
        callCounter = sequenceNumberCopy % 128;
        if (sequenceNumberCopy % 2 != 0) {
            int fail = 90 / 0;
        }
        return timeForma;
    }

    /**
     * Sets both inputs that timestamp uses. It is called from the static initializer.
     */
    public static void initTable() {
        table = new char[] {};
        seed = 98084360992753950L;
    }

    public static void logErrorWithCause(String tag, String message, Throwable cause) {
        // Only sequenceStep is updated here. Neither Log nor entries is touched.
        int start = callCounter + 89;
        sequenceStep = start % 128;
        if (start % 2 == 0) {
            int fail = 38 / 0;
        }
    }

    public static void logError(String tag, String message) {
        int something = sequenceStep + 55;
        callCounter = something % 128;
        boolean couldBe = true;
        if ((something % 2) == 0) {
            couldBe = false;
        }
        // Log.e runs before any entry is appended. Both branches append the same three strings.
        Log.e(tag, message);
        if (couldBe) {
            entries.add(timestamp());
            entries.add(tag);
            entries.add(message);
            int fail = 32 / 0;
        } else {
            entries.add(timestamp());
            entries.add(tag);
            entries.add(message);
        }
        something = callCounter + 125;
        sequenceStep = something % 128;
    }

    public static void logInfoWithCause(String tag, String message, Throwable cause) {
        int cs = sequenceStep + 125;
        callCounter = cs % 128;
        // Passes the cause to Log.i, but only the timestamp, tag and message are stored in
        // entries.
        Log.i(tag, message, cause);
        entries.add(timestamp());
        entries.add(tag);
        entries.add(message);
        int next = callCounter + 101;
        sequenceStep = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public static void logInfo(String tag, String message) {
        // When enabled is false, the message goes only to Log.i and entries is left unchanged.
        if (enabled) {
            boolean baseBool = true;
            int increaseCallCount = sequenceStep + 63;
            callCounter = increaseCallCount % 128;
            if (increaseCallCount % 2 == 0) {
                baseBool = false;
            }
            Log.i(tag, message);
            if (baseBool) {
                entries.add(timestamp());
                entries.add(tag);
                entries.add(message);
                int fail = 99 / 0;
            } else {
                entries.add(timestamp());
                entries.add(tag);
                entries.add(message);
            }
            return;
        }
        Log.i(tag, message);
        int increaseCallCount = sequenceStep + 111;
        callCounter = increaseCallCount % 128;
    }

    @Override
    public void log(LogLevel level, String tag, String message) {
        // Any level other than ERROR, null included, goes through logInfo.
        if (level == LogLevel.ERROR) {
            logError(tag, message);
        } else {
            logInfo(tag, message);
        }
    }

    @Override
    public void logError(LogLevel level, String tag, String message, Throwable cause) {
        if (level == LogLevel.ERROR) {
            logErrorWithCause(tag, message, cause);
        } else {
            logInfoWithCause(tag, message, cause);
        }
    }

    /**
     * Delegates to log, so it follows the same level routing.
     */
    @Override
    public void write(LogLevel level, String tag, String message) {
        log(level, tag, message);
    }
}
