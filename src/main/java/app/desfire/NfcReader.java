/*
 * Reads NFC tags for the host app and runs a license check on setup. readTag takes the tag from an
 * Android intent and picks listeners and a transport by the tag's technology list. It tries the
 * listeners in order and returns the first CardType other than NONE. initialize must run first: it
 * checks the key, the NFC adapter, a package permission, device ids and APK size, then runs
 * LicenseValidator and sets the static licensed and failed flags that isAvailable reads. State
 * lives in static fields: readerContext is set by getInstance and read by readTag through
 * getReaderContext, and decode reads charTable, which the static initializer fills.
 */
package app.desfire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.codec.AppInfo;
import app.codec.LogBuffer;
import d1.MifareClassicTransport;
import o2.ErrorReporter;
import api.TagInfoProvider;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class NfcReader {
    /**
     * Replaced with a new LicenseValidator on every initialize call that gets past the device and
     * permission checks.
     */
    public static LicenseValidator validator;
    /**
     * The helper of a StringTable built on the first getInstance call; shared by every tag read
     * through getReaderContext.
     */
    public static ReaderContext readerContext;
    /**
     * Packed characters read by decode; filled once by initTable with 1688 entries.
     */
    public static char[] charTable;
    /**
     * Multiplied by each character's index inside decode; set by initTable together with
     * charTable.
     */
    public static long charKey;
    // opaque branch counters
    public static int branchState;
    /**
     * Stored by initialize only after the key has passed the null and empty check and the NFC
     * adapter is present and enabled.
     */
    public static String apiKey;
    /**
     * Always two entries when set: the secure settings value for a table-named key, then
     * Build.SERIAL.
     */
    public static String[] deviceIds;
    /**
     * Decimal text of the installed APK's file length, or "0" when the application info lookup
     * fails.
     */
    public static String apkSize;
    /**
     * True only when initialize reaches its last line; every other license path leaves it false or
     * unchanged.
     */
    public static boolean licensed;
    /**
     * Set only on failure paths; because the field is static, a value left by one initialize call
     * still holds in the next one.
     */
    public static boolean failed;
    /**
     * Single instance handed out by getInstance; null until the first call.
     */
    public static NfcReader instance;
    /**
     * Paired with branchState. Most methods add a constant to one of them and keep the sum modulo
     * 128, and the parity of that sum decides which branch runs.
     */
    public static int branchSeed;
    /**
     * Host activity from initialize; used for the device id and APK lookups, and null until
     * initialize stores it.
     */
    public Activity activity = null;

    static {
        // initTable must run before any decode call, including the one just below, because decode
        // reads charTable.
        branchSeed = 1;
        initTable();
        apiKey = null;
        deviceIds = null;
        apkSize = null;
        licensed = false;
        failed = false;
        instance = null;
        // The decoded text is interned and thrown away; only decode's side effect on the counters
        // remains.
        decode(17, 1671, '\uc8c6').intern();
        // Worked trace: the decode above sets branchState to 1+111=112 and branchSeed to
        // (112+85)%128=69. So next is 112+57=169, branchSeed becomes 41, and 169 is odd, so the
        // class loads normally.
        int next = branchState + 57;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Creates the reader and the shared ReaderContext on the first call; later calls return the
     * same instance.
     */
    public static NfcReader getInstance() {
        int next = branchSeed + 111;
        int low = next % 128;
        branchState = low;
        if (next % 2 != 0) {
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        NfcReader current = instance;
        if (current == null) {
            // The StringTable is built only to take its helper as the shared reader context. Its
            // static cursor and phase counters move as a side effect.
            StringTable session = new StringTable();
            int sessionStep = StringTable.cursor + 55;
            int sessionLow = StringTable.phase = sessionStep % 128;
            ReaderContext context = session.helper;
            sessionStep = sessionLow + 61;
            StringTable.cursor = sessionStep % 128;
            // readerContext is assigned before instance, so any instance that exists already has a
            // context for getReaderContext to return.
            readerContext = context;
            NfcReader created = instance = new NfcReader();
            next = branchState + 111;
            branchSeed = next % 128;
            if (next % 2 != 0) {
                return created;
            }
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        low += 93;
        branchSeed = low % 128;
        if (low % 2 != 0) {
            return current;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Accepts only one of three intent actions named in the table, and only when the tag extra is
     * present. Anything else is reported and gives CardType.NONE without touching the tag.
     */
    public final CardType readTag(Intent intent) {
        String action = intent.getAction();
        boolean isTagAction = decode(34, 534, '\u164b').intern().equals(action);
        if (!isTagAction && !decode(33, 568, '\0').intern().equals(action)
                && !decode(34, 601, '\ud567').intern().equals(action)
                || !intent.hasExtra(decode(21, 635, '\uea3b').intern())) {
            ErrorReporter.getInstance().report(decode(53, 656, '\ue2f9').intern());
            CardType result = CardType.NONE;
            int next = branchSeed + 93;
            branchState = next % 128;
            if (next % 2 == 0) {
                return result;
            }
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = branchSeed + 31;
        branchState = next % 128;
        // Uses the same table-named extra key that the check above required.
        Tag tag = (Tag) intent.getParcelableExtra(decode(21, 635, '\uea3b').intern());
        next = branchSeed + 85;
        branchState = next % 128;
        CardType result;
        scan:
        {
            // A present extra that holds no Tag gives NONE without a report.
            if (tag == null) {
                result = CardType.NONE;
                break scan;
            }
            ListenerRegistry registry = new ListenerRegistry();
            // Technologies are tested in a fixed order and the first match wins, so a tag that
            // lists several gets only the listeners of the first one found.
            List<String> techList = Arrays.asList(tag.getTechList());
            int techType;
            if (techList.contains(decode(23, 709, '\0').intern())) {
                next = branchSeed + 99;
                branchState = next % 128;
                // The counter's parity picks techType 1 or 0. Value 0 has no case below, so it
                // falls to default and is reported as NONE.
                if (next % 2 != 0) {
                    techType = 0;
                } else {
                    techType = 1;
                }
            } else if (techList.contains(decode(30, 732, '\u6122').intern())) {
                techType = 3;
            } else if (techList.contains(decode(21, 762, '\0').intern())) {
                techType = 2;
            } else if (techList.contains(decode(21, 783, '\ua495').intern())) {
                next = branchState + 99;
                branchSeed = next % 128;
                techType = 4;
            } else {
                techType = -1;
            }
            AbstractTagOperation handler;
            // Listeners run later in the order they are added here, so the type checker of each
            // pair is tried before its handler.
            switch (techType) {
                case 1:
                    DesFireTypeResolver isoDepListener = new DesFireTypeResolver();
                    registry.listeners.add(isoDepListener);
                    handler = new IsoDepTypeResolver();
                    registry.listeners.add(handler);
                    break;
                case 2:
                    NfcAChecker nfcAListener = new NfcAChecker();
                    registry.listeners.add(nfcAListener);
                    // The Ultralight handler is added only when the tag also supports
                    // MifareUltralight; otherwise only the NfcA checker runs.
                    if (MifareUltralight.get(tag) != null) {
                        handler = new UltralightTagHandler();
                        registry.listeners.add(handler);
                    }
                    break;
                case 3:
                    MifareClassicListener classicListener = new MifareClassicListener();
                    registry.listeners.add(classicListener);
                    handler = new MifareTagReader();
                    registry.listeners.add(handler);
                    break;
                case 4:
                    handler = new NfcVTagHandler();
                    registry.listeners.add(handler);
                    break;
                // Covers techType -1 (no known technology) and 0, and reports them the same way as
                // an unsupported intent.
                default:
                    ErrorReporter.getInstance().report(decode(53, 656, '\ue2f9').intern());
                    result = CardType.NONE;
                    break scan;
            }
            Object transport;
            // Only techTypes 1 to 4 reach this point, so default here means the IsoDep case.
            switch (techType) {
                case 2:
                    transport = new NfcAConnection(NfcA.get(tag));
                    break;
                case 3:
                    MifareClassic classic = MifareClassic.get(tag);
                    transport = new MifareClassicTransport(classic);
                    break;
                case 4:
                    transport = new NfcVTransport(NfcV.get(tag));
                    break;
                default: {
                    NfcA nfcA = NfcA.get(tag);
                    byte[] atqa;
                    // The IsoDep transport also gets the NfcA ATQA and SAK when the tag exposes
                    // NfcA. Otherwise it gets null and -1.
                    if (nfcA == null) {
                        next = branchSeed + 63;
                        branchState = next % 128;
                        if (next % 2 != 0) {
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        atqa = null;
                    } else {
                        atqa = nfcA.getAtqa();
                    }
                    short sak;
                    if (nfcA == null) {
                        next = branchSeed + 123;
                        branchState = next % 128;
                        sak = -1;
                    } else {
                        sak = nfcA.getSak();
                    }
                    transport = new IsoDepTransport(IsoDep.get(tag), atqa, sak);
                    next = branchState + 29;
                    branchSeed = next % 128;
                    break;
                }
            }
            androidx.fragment.app.TransportWrapper wrapper = new androidx.fragment.app.TransportWrapper(transport, 6);
            // Stored in the shared context so that listeners reach the transport through
            // state.context.reader.transport.
            getReaderContext().reader = wrapper;
            ReaderState state = new ReaderState();
            ReaderContext context = getReaderContext();
            next = ReaderState.branchSeed + 35;
            ReaderState.branchState = next % 128;
            boolean evenSeed = next % 2 == 0;
            // The state object carries the shared context and the tag into the listener loop.
            state.context = context;
            if (evenSeed) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            next = ReaderState.branchSeed + 25;
            ReaderState.branchState = next % 128;
            boolean evenStep = next % 2 == 0;
            state.tag = tag;
            if (evenStep) {
                try {
                    int quotient = 38 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            next = ReaderState.branchSeed + 73;
            ReaderState.branchState = next % 128;
            Iterator<Listener> iterator;
            if (next % 2 == 0) {
                iterator = registry.listeners.iterator();
                try {
                    int quotient = 88 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                iterator = registry.listeners.iterator();
            }
            // Each listener gets its own connect, onTag, process and close cycle. The first result
            // other than NONE leaves the loop with that value.
            while (true) {
                found:
                {
                    if (iterator.hasNext()) {
                        next = ReaderState.branchSeed + 115;
                        ReaderState.branchState = next % 128;
                        Listener listener = iterator.next();
                        try {
                            ((TagInfoProvider) state.context.reader.transport).connect();
                            listener.onTag(state.tag);
                            result = listener.process(state.context);
                            ((TagInfoProvider) state.context.reader.transport).close();
                            if (result != CardType.NONE) {
                                break found;
                            }
                            // A NONE result closes the transport and moves on to the next
                            // listener.
                            continue;
                        } catch (s2.FatalReaderException e) {
                            ((TagInfoProvider) state.context.reader.transport).close();
                            registry.reset();
                            throw e;
                        } catch (RuntimeException e) {
                            ((TagInfoProvider) state.context.reader.transport).close();
                            // A runtime failure is passed to the listener that raised it, and the
                            // loop moves on to the next listener.
                            listener.onError(e);
                            continue;
                        } catch (Exception e) {
                            ((TagInfoProvider) state.context.reader.transport).close();
                            // Any other checked exception stops the loop after the reset and falls
                            // through to the NONE report below.
                            registry.reset();
                        }
                    }
                    // Reached when the listeners run out or a checked exception stopped the loop.
                    // Both cases reset the registry and give NONE.
                    registry.reset();
                    ErrorReporter reporter = ErrorReporter.getInstance();
                    next = ReaderState.branchSeed + 63;
                    ReaderState.branchState = next % 128;
                    if (next % 2 == 0) {
                        "".toCharArray();
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    char[] encoded = "".toCharArray();
                    char[] decoded = new char[78];
                    next = ReaderState.branchSeed + 31;
                    ReaderState.branchState = next % 128;
                    int index = 0;
                    while (index < 78) {
                        next = ReaderState.branchState + 27;
                        ReaderState.branchSeed = next % 128;
                        if (next % 2 != 0) {
                            decoded[index] = (char) (157 << encoded[index]);
                            decoded[index] -= 81;
                            index += 31;
                            continue;
                        }
                        decoded[index] = (char) (encoded[index] + 157);
                        decoded[index] -= 81;
                        index++;
                    }
                    // rotate the decoded buffer into its final order
                    char[] copy = new char[78];
                    System.arraycopy(decoded, 0, copy, 0, 78);
                    System.arraycopy(copy, 0, decoded, 52, 26);
                    System.arraycopy(copy, 26, decoded, 0, 52);
                    reporter.report(new String(decoded).intern());
                    result = CardType.NONE;
                }
                // A NONE result gets a second report, with one of two table messages picked by the
                // counter's parity.
                if (result == CardType.NONE) {
                    next = branchSeed + 53;
                    branchState = next % 128;
                    ErrorReporter failureReporter;
                    String message;
                    if (next % 2 != 0) {
                        failureReporter = ErrorReporter.getInstance();
                        message = decode(94, 16055, '\ue2f9');
                    } else {
                        failureReporter = ErrorReporter.getInstance();
                        message = decode(53, 656, '\ue2f9');
                    }
                    failureReporter.report(message.intern());
                }
                break;
            }
        }
        next = branchSeed + 25;
        branchState = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The checks run in a fixed order: key, NFC adapter, package permission, device ids, token,
     * APK size, then the license. Each failing step throws before any later one runs.
     */
    public final void initialize(Activity hostActivity, String key, String token) {
        int next = branchSeed + 19;
        branchState = next % 128;
        decode(15, 10, '\u0f48').intern();
        // An empty key is rejected like a null one, before the NFC adapter is looked up.
        if (key == null || key.isEmpty()) {
            throw new s2.MissingKeyException(decode(31, 832, '\0').intern());
        }
        // A device without an adapter and one with NFC turned off give different exception types,
        // so callers can tell them apart.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(hostActivity.getApplicationContext());
        if (adapter == null) {
            throw new s2.NfcUnavailableException();
        }
        if (!adapter.isEnabled()) {
            throw new s2.NfcDisabledException();
        }
        activity = hostActivity;
        apiKey = key;
        ErrorReporter reporter = ErrorReporter.getInstance();
        Activity current = activity;
        int reporterSeed = ErrorReporter.branchSeed;
        next = reporterSeed + 9;
        ErrorReporter.branchState = next % 128;
        boolean oddStep = next % 2 != 0;
        // The error reporter gets the same activity, so its reports can use the host activity.
        reporter.activity = current;
        if (!oddStep) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        reporterSeed += 75;
        ErrorReporter.branchState = reporterSeed % 128;
        if (reporterSeed % 2 == 0) {
            try {
                int quotient = 77 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        boolean hasPermission = false;
        try {
            // Flag 4096 is PackageManager.GET_PERMISSIONS, which makes requestedPermissions
            // available below.
            PackageInfo packageInfo = hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 4096);
            // A missing package info marks the reader failed before throwing.
            if (packageInfo == null) {
                decode(36, 863, '\ud186').intern();
                ArrayList<String> entries = LogBuffer.entries;
                licensed = false;
                failed = true;
                throw new s2.LicenseException(decode(45, 899, '\u6eac').intern());
            }
            try {
                apiKey = key;
            } catch (s2.LicenseException e) {
                licensed = false;
                failed = true;
                String message = decode(49, 944, '\0').intern();
                String title = decode(17, 993, '\u906a').intern();
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setMessage(message).setTitle(title);
                builder.setCancelable(false);
                builder.setPositiveButton(decode(2, 48, '\0').intern(), new DismissListener(hostActivity));
                builder.create().show();
                return;
            }
            // An app that requests no permissions fails the same way as one that lacks the
            // required permission.
            if (packageInfo.requestedPermissions == null) {
                decode(42, 1010, '\0').intern();
                ArrayList<String> entries = LogBuffer.entries;
                licensed = false;
                failed = true;
                throw new s2.LicenseException(decode(148, 1052, '\u5604').intern());
            }
            // Looks for one permission named in the table and stops at the first exact match.
            for (int index = 0; index < packageInfo.requestedPermissions.length; index++) {
                if (packageInfo.requestedPermissions[index].equals(decode(39, 1200, '\0').intern())) {
                    next = branchState + 45;
                    branchSeed = next % 128;
                    hasPermission = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            licensed = false;
            failed = true;
            decode(23, 25, '\0').intern();
            ArrayList<String> entries = LogBuffer.entries;
            throw new s2.LicenseException(decode(23, 1239, '\0').intern());
        }
        if (!hasPermission) {
            licensed = false;
            failed = true;
            throw new s2.LicenseException(decode(148, 1052, '\u5604').intern());
        }
        deviceIds = new String[]{Settings.Secure.getString(activity.getContentResolver(),
                decode(10, 0, '\u23df').intern()), Build.SERIAL};
        decode(12, 1262, '\u9542').intern();
        String androidId = deviceIds[0];
        ArrayList<String> entries = LogBuffer.entries;
        decode(10, 1274, '\ue85b').intern();
        String[] ids = deviceIds;
        String serial = ids[1];
        if (ids.length < 2) {
            licensed = false;
            failed = true;
            throw new s2.LicenseException(decode(59, 1284, '\u1da6').intern());
        }
        // Within this call failed is set only just before a throw, so reaching here with failed
        // true means an earlier initialize call left it set. Such a retry then needs a non-null
        // token.
        if (failed && token == null) {
            throw new s2.LicenseException(decode(189, 1343, '\0').intern());
        }
        Context context = activity;
        long apkLength = 0L;
        try {
            // Measures the installed APK file at publicSourceDir. If the lookup fails the length
            // stays 0 and setup goes on.
            apkLength = new File(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).publicSourceDir)
                    .length();
            next = branchSeed + 25;
            branchState = next % 128;
        } catch (PackageManager.NameNotFoundException e) {
            decode(15, 10, '\u0f48').intern();
            decode(23, 25, '\0').intern();
            entries = LogBuffer.entries;
        }
        String apkLengthText = String.valueOf(apkLength);
        next = branchSeed + 53;
        branchState = next % 128;
        if (next % 2 != 0) {
            try {
                int quotient = 62 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        apkSize = apkLengthText;
        decode(10, 1532, '\0').intern();
        // The validator is created fresh, and a failing init is only swallowed, so the checks
        // below still run.
        LicenseValidator created = validator = new LicenseValidator();
        try {
            created.init();
        } catch (Exception e) {
            decode(11, 1542, '\0').intern();
            e.getMessage();
            entries = LogBuffer.entries;
        }
        LicenseValidator checker = validator;
        Activity host = activity;
        checker.appInfo = new AppInfo(host);
        // When checks are disabled, initialize returns with licensed unchanged from its previous
        // value.
        if (LicenseValidator.checkDisabled) {
            return;
        }
        next = LicenseValidator.branchSeed + 107;
        LicenseValidator.branchState = next % 128;
        checker.context = host;
        checker.token = token;
        boolean valid;
        // The stored license is checked against both device ids. A security exception is logged
        // and counts as an invalid license.
        if ((LicenseValidator.preferences = PreferenceManager.getDefaultSharedPreferences(host)) != null) {
            try {
                String[] storedIds = deviceIds;
                valid = LicenseValidator.verifyStoredLicense(storedIds[0], storedIds[1]);
            } catch (GeneralSecurityException e) {
                LogBuffer.logErrorWithCause(LicenseValidator.decode('\u6973', 128, 16).intern(), e.getMessage(), e);
                valid = false;
            }
        } else {
            valid = false;
        }
        try {
            // Eleven or more recorded failures mark the license invalid even when the stored one
            // verified.
            if (checker.getFailureCount() >= 11) {
                valid = false;
            }
        } catch (GeneralSecurityException e) {
            LogBuffer.logErrorWithCause(LicenseValidator.decode('\u6973', 128, 16).intern(), e.getMessage(), e);
        }
        // With no valid license and a connected network, validation is handed to an asynchronous
        // task at the server URL, and initialize returns without setting licensed.
        if (!valid) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) host.getSystemService(LicenseValidator.decode('\u579d',
                    184, 12).intern())).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                LicenseValidator.log(LicenseValidator.decode('\0', 196, 18).intern(), 'd');
                checker.requestUrl = LicenseValidator.serverUrl;
                LicenseValidator.statusMessage = LicenseValidator.decode('\u0835', 214, 27).intern();
                checker.new ValidationTask((byte) 0).execute(new String[]{checker.requestUrl});
                return;
            }
            LicenseValidator.log(LicenseValidator.decode('\uc2b2', 241, 34).intern(), 'd');
            // Offline with no grace period, a non-negative failure count is replaced by the value
            // incrementFailureCount returns. For example, 10 becomes whatever that call gives; if
            // it is 11 or more, the reader is marked failed and throws.
            if (!checker.hasOfflineGrace()) {
                int failureCount = 0;
                try {
                    failureCount = checker.getFailureCount();
                    LicenseValidator.log(LicenseValidator.decode('\0', 275, 22).intern() + failureCount, 'd');
                    if (failureCount >= 0) {
                        failureCount = checker.incrementFailureCount();
                        LicenseValidator.log(LicenseValidator.decode('\u53f2', 297, 37).intern() + failureCount, 'd');
                    }
                } catch (GeneralSecurityException e) {
                    LogBuffer.logErrorWithCause(LicenseValidator.decode('\u6973', 128, 16).intern(), e.getMessage(), e);
                }
                licensed = false;
                // Below the limit the method returns quietly with licensed false, so the host can
                // retry later.
                if (failureCount >= 11) {
                    LicenseValidator.log(LicenseValidator.decode('\0', 275, 22).intern() + failureCount, 'd');
                    failed = true;
                    throw new s2.LicenseException(LicenseValidator.decode('\0', 334, 27).intern());
                }
                return;
            }
            // Offline inside the grace period, the counter's parity decides between returning with
            // licensed false and falling through to licensed true.
            next = LicenseValidator.branchSeed + 51;
            LicenseValidator.branchState = next % 128;
            if (next % 2 == 0) {
                licensed = false;
                return;
            }
        } else {
            // A valid stored license only logs and then reaches the final assignment.
            LicenseValidator.log(LicenseValidator.decode('\0', 154, 30).intern(), 'd');
        }
        licensed = true;
    }

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private NfcReader() {}

    // Decodes a string from the packed character table.
    public static String decode(int length, int offset, char mask) {
        int next = branchSeed + 111;
        branchState = next % 128;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (charTable[offset + index] ^ index * charKey ^ mask);
        }
        String text = new String(chars);
        next = branchState + 85;
        branchSeed = next % 128;
        return text;
    }

    /**
     * Sizes the table at 1688 so that the largest offset-plus-length used by decode fits. The key
     * is set after the table is filled.
     */
    public static void initTable() {
        char[] table = new char[1688];
        androidx.fragment.app.d_2.g("",
                "", table, 0, 1688);
        charTable = table;
        charKey = 1364166807751224362L;
    }

    /**
     * Returns the static context that getInstance set, so it is the same object for every reader
     * and every tag.
     */
    public final ReaderContext getReaderContext() {
        int next = branchSeed + 119;
        int low = next % 128;
        branchState = low;
        if (next % 2 != 0) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        ReaderContext context = readerContext;
        low += 31;
        branchSeed = low % 128;
        if (low % 2 != 0) {
            return context;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Looks only at failed, so it returns true while a license is unverified or pending, as long
     * as no failure path has run.
     */
    public final boolean isAvailable() {
        int next = branchState + 61;
        int low = next % 128;
        branchSeed = low;
        if (failed) {
            return false;
        }
        low += 99;
        branchState = low % 128;
        return true;
    }
}
