/*
 * Wraps one of several unrelated values, chosen by the kind fixed at construction. Kind 0 keeps an
 * Android Context for reading Gservices values, kind 1 keeps SharedPreferences from another
 * installed package for boolean flags, kind 2 keeps a BundleRequest, and kind 3 keeps a parsed
 * NdefMessage. context is typed Object and each method casts it to the type its kind expects. A
 * method meant for another kind either fails on the cast or, in getBooleanFlag, logs and returns
 * false. getInstance hands out a single process-wide kind 0 instance.
 */
package protobuf.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import config.FlagConfig;
import errors.FormatFailure;
import gservices.GservicesCallable;
import network.ByteArrayEncoder;
import ndef.NdefMessage2;
import requests.BundleRequest;
import tasks.Continuation;
import tasks.Task;

public class FlagStore implements FlagReader, Continuation, NdefMessage2 {
    public static FlagStore instance;
    public Object context;
    public final int kind;

    public FlagStore() {
        this.kind = 0;
        this.context = null;
    }

    @Override
    public Object fetchRegistrationId(Task task) throws IOException {
        String registrationId;
        Bundle bundle = (Bundle) task.getResult(IOException.class);
        if (bundle != null) {
            registrationId = bundle.getString("registration_id");
            if (registrationId != null) {
                return registrationId;
            }
            String unregistered = bundle.getString("unregistered");
            if (unregistered != null) {
                return unregistered;
            }
            String error = bundle.getString("error");
            if ("RST".equals(error)) {
                throw new IOException("INSTANCE_ID_RESET");
            } else if (error != null) {
                throw new IOException(error);
            } else {
                String response = String.valueOf(bundle);
                // The capacity 21 is the length of the prefix "Unexpected response: ", so the
                // builder needs no resizing. The new Throwable only records the calling stack in
                // the log.
                Log.w("FirebaseInstanceId", new StringBuilder(response.length() + 21).append("Unexpected response: ").append(response).toString(), new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    @Override
    public Object readGservice(String key) {
        // Returns null without querying when no Context is held, as in the instance getInstance
        // builds when the read permission is missing. A SecurityException during the read is
        // logged and also yields null.
        Context appContext = (Context) this.context;
        if (appContext == null) {
            return null;
        }
        try {
            return (String) ByteArrayEncoder.callInternal(new GservicesCallable(this, key));
        } catch (SecurityException e) {
            String keyText = String.valueOf(key);
            Log.e("GservicesLoader", keyText.length() != 0 ? "Unable to read GServices for: ".concat(keyText) : new String("Unable to read GServices for: "), e);
            return null;
        }
    }

    public FlagStore(Context appContext, int kind) {
        this.kind = kind;
        // Any kind other than 1 keeps the given Context and registers an observer on
        // Gservices.CONTENT_URI, including descendant URIs.
        if (kind != 1) {
            this.context = appContext;
            appContext.getContentResolver().registerContentObserver(Gservices.CONTENT_URI, true, new GservicesObserver(1));
            return;
        }
        try {
            boolean enabled = FlagConfig.enabled;
            Context gmsContext = null;
            try {
                // If the package is missing, the exception is ignored and context becomes null, so
                // getBooleanFlag returns false. Any other failure while opening the preferences
                // does the same after logging.
                gmsContext = appContext.createPackageContext("com.google.android.gms", 3);
            } catch (PackageManager.NameNotFoundException e) {
            }
            this.context = gmsContext == null ? null : gmsContext.getSharedPreferences("google_ads_flags", 0);
        } catch (Throwable t) {
            Log.w("GmscoreFlag", "Error while getting SharedPreferences ", t);
            this.context = null;
        }
    }

    public static FlagStore getInstance(Context appContext) {
        // Lazy singleton guarded by the class lock, so concurrent first calls build one instance.
        // Later calls ignore their appContext, and the permission is checked only on the first
        // call.
        synchronized (FlagStore.class) {
            if (FlagStore.instance == null) {
                FlagStore.instance = PackageManager.PERMISSION_GRANTED == ByteArrayEncoder.checkPermission(appContext, "com.google.android.providers.gsf.permission.READ_GSERVICES") ? new FlagStore(appContext, 0) : new FlagStore();
            }
            return FlagStore.instance;
        }
    }

    public boolean getBooleanFlag(String flag) {
        if (this.context == null) {
            return false;
        }
        try {
            // Missing keys default to false, and any error from the preferences is logged and
            // reported as false, so callers cannot tell an unset flag from a failure.
            return ((SharedPreferences) this.context).getBoolean(flag, false);
        } catch (Throwable t) {
            Log.w("GmscoreFlag", "Error while reading from SharedPreferences ", t);
            return false;
        }
    }

    public FlagStore(BundleRequest bundleRequest) {
        this.kind = 2;
        this.context = bundleRequest;
    }

    public boolean equals(Object obj) {
        // Only kind 3 compares by value, delegating to NdefMessage.equals and requiring the other
        // object to be kind 3 as well. Other kinds use identity. hashCode and toString follow the
        // same split, so equal objects hash alike.
        switch (this.kind) {
            case 3:
                return obj instanceof FlagStore && ((FlagStore) obj).kind == 3 && ((NdefMessage) this.context).equals(((FlagStore) obj).context);
            default:
                return super.equals(obj);
        }
    }

    public int hashCode() {
        switch (this.kind) {
            case 3:
                return ((NdefMessage) this.context).hashCode();
            default:
                return super.hashCode();
        }
    }

    public String toString() {
        switch (this.kind) {
            case 3:
                return ((NdefMessage) this.context).toString();
            default:
                return super.toString();
        }
    }

    public FlagStore(byte[] bytes) {
        this.kind = 3;
        this.context = null;
        // A malformed byte array surfaces as FormatFailure, carrying the FormatException's
        // message.
        try {
            this.context = new NdefMessage(bytes);
        } catch (FormatException e) {
            throw new FormatFailure(e.getMessage());
        }
    }

    public byte[] toByteArray2() {
        return ((NdefMessage) this.context).toByteArray();
    }
}
