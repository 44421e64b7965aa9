/*
 * Extends DESFireEV1 with three byte arrays: an AID, a VCUID and an authentication counter.
 * Authentication runs through one helper, which picks the native, ISO or AES routine from the
 * requested type. A successful authentication records the key number and auth type, sets the
 * authenticated flag and adds one to the counter, which is stored back as 3 bytes. Log texts and
 * exception messages come from decodeString, which uses static key chars assigned in the static
 * initializer. Every accessor and the decoder also step the static nextState and stateCounter
 * values, which all instances share.
 */
package com.ralvelor.nfclib.desfire;

import android.support.v4.media.LogLine;

import codec.DataSerializer;

import java.util.Objects;

import exceptions.AuthenticationException;
import exceptions.ParameterException;
import app.crypto.LogSink;
import app.desfire.KeyType;
import app.desfire.ReaderContext;
import util.Logger;
import core.SessionKey;

/**
 * DESFire EV1 variant that keeps the AID, the VCUID and a 3-byte authentication counter,
 * which is advanced after every successful authentication.
 */
class DESFireEV1PredictableChallenge extends DESFireEV1 implements IDESFireEV1PredictableChallenge {

    /**
     * First of four key chars passed to DataSerializer.transformPair by decodeString; all four are
     * assigned in the static initializer.
     */
    private static char keyTable;
    // Counter pair advanced on every call, also by the string decoder.
    private static int nextState;
    private static final String TAG = "";
    private static char keyC;
    private static char keyA;
    private static char keyB;
    private static int stateCounter;
    /**
     * Counter as held for this card; authenticateHelper decodes it, adds one and re-encodes it
     * into 3 bytes after each successful authentication.
     */
    private byte[] mAuthenticationCounter;

    private byte[] mAID;
    private byte[] mVCUID;

    @Override
    public void authenticateHelper(int keyNo, IDESFireEV1.AuthType authType, KeyType keyType, SessionKey sessionKey) {
        int counter = nextState + 21;
        stateCounter = counter % 128;
        if (counter % 2 != 0) {
            int trap = 21 / 0;
        }
        // A null session key is rejected with ParameterException before any field changes.
        if (sessionKey != null) {
            this.sessionKey = sessionKey;
            // Builds one info log line from decoded text pieces, the auth type name, the key
            // number and the key type name.
            Logger logger = modulesObj.listener;
            String tag = decodeString("").intern();
            StringBuilder builder = new StringBuilder();
            builder.append(decodeString("").intern());
            builder.append(authType.name());
            LogLine.appendNumber(decodeString(""), builder, keyNo);
            String message = builder.append(decodeString("").intern()).append(keyType.name()).toString();
            ((LogSink) logger).log(Logger.LogLevel.INFO, tag, message);

            //Reset authenticated flag.
            mIsAuthenticated = false;
            // The flag was cleared just above, so an exception from any routine below leaves the
            // object unauthenticated.
            try {
                switch (authType) {
                    case Native:
                        // Key number, auth type and flag are recorded only after the routine
                        // returns without throwing.
                        authenticateNative(keyNo, keyType, sessionKey, authType);
                        mCurrentKeyNo = keyNo;
                        mCurrentAuth = authType;
                        mIsAuthenticated = true;
                        // Example: a counter that decodes to 5 is stored as the 3-byte encoding of
                        // 6; the starting value comes from setAuthenticationCounter.
                        mAuthenticationCounter = ((DataSerializer) ReaderContext.getProvider()).encodeInt(((DataSerializer) ReaderContext.getProvider()).decodeInt(mAuthenticationCounter) + 1, 3);
                        return;
                    case ISO:
                        authenticateISO(keyNo, keyType, sessionKey, authType);
                        mCurrentKeyNo = keyNo;
                        mCurrentAuth = authType;
                        mIsAuthenticated = true;
                        mAuthenticationCounter = ((DataSerializer) ReaderContext.getProvider()).encodeInt(((DataSerializer) ReaderContext.getProvider()).decodeInt(mAuthenticationCounter) + 1, 3);
                        // Unlike the Native and AES cases, ISO breaks out of the switch and so
                        // reaches the state update after the try block.
                        break;
                    case AES:
                        authenticateAES(keyNo, keyType, sessionKey, authType);
                        mCurrentKeyNo = keyNo;
                        mCurrentAuth = authType;
                        mIsAuthenticated = true;
                        mAuthenticationCounter = ((DataSerializer) ReaderContext.getProvider()).encodeInt(((DataSerializer) ReaderContext.getProvider()).decodeInt(mAuthenticationCounter) + 1, 3);
                        return;
                    // Any other auth type is only logged; no routine runs and the authenticated
                    // flag stays false.
                    default:
                        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString("").intern(), decodeString("").intern());
                        return;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index overflow inside an authentication routine is reported to the caller as
                // an AuthenticationException.
                throw new AuthenticationException(decodeString("").intern());
            }
            int counter2 = stateCounter + 31;
            nextState = counter2 % 128;
            if (counter2 % 2 == 0) {
                Objects.requireNonNull(null);
            }
        } else {
            throw new ParameterException(decodeString("").intern());
        }
    }

    static {
        // Key chars read by decodeString and the starting counter values, set once when the class
        // is initialised.
        keyTable = '\ua1e0';
        keyC = '\u27a6';
        keyB = '\u5287';
        keyA = '\ubcbd';
        stateCounter = 0;
        nextState = 1;
    }

    /**
     * @return AID byte array.
     */
    public byte[] getAID() {
        stateCounter = (nextState + 83) % 128;
        // Returns the stored array itself, so a caller that modifies it changes this object's AID.
        byte[] retData = mAID;
        nextState = (stateCounter + 21) % 128;
        return retData;
    }

    /**
     * @return authentication counter byte array.
     */
    @Override
    public byte[] getAuthenticationCounter() {
        nextState = (stateCounter + 121) % 128;
        // Returns the live array; a successful authentication replaces it with a new one rather
        // than changing it in place.
        byte[] retData = mAuthenticationCounter;
        stateCounter = (nextState + 121) % 128;
        return retData;

    }

    /**
     * @return VCID byte array.
     */
    public byte[] getVCID() {
        stateCounter = (nextState + 57) % 128;
        byte[] retData = mVCUID;
        nextState = (stateCounter + 43) % 128;
        return retData;
    }

    /**
     * @param AID AID byte Array.
     */
    @Override
    public void setAID(byte[] AID) {
        int counter = stateCounter + 15;
        nextState = counter % 128;
        boolean trap = counter % 2 == 0;
        // Keeps the caller's array without copying, so the caller's later changes are seen here.
        mAID = AID;
        if (trap) {
            try {
                Object obj = null;
                obj.getClass();
            } catch (Throwable th) {
                throw th;
            }
        }
        stateCounter = (nextState + 45) % 128;
    }

    /**
     * @param authenticationCounter authentication counter byte Array.
     */
    @Override
    public void setAuthenticationCounter(byte[] authenticationCounter) {
        stateCounter = (nextState + 125) % 128;
        // Sets the base value that the next successful authentication increments.
        mAuthenticationCounter = authenticationCounter;
        nextState = (stateCounter + 33) % 128;
    }

    /**
     * @param VCID VCID byte Array.
     */
    @Override
    public void setVCUID(byte[] VCID) {
        int counter = stateCounter + 77;
        nextState = counter % 128;
        boolean trap = counter % 2 == 0;
        mVCUID = VCID;
        if (trap) {
            try {
                Object obj = null;
                obj.getClass();
            } catch (Throwable th) {
                throw th;
            }
        }
        stateCounter = (nextState + 31) % 128;
    }

    /**
     * Passes the reader context to DESFireEV1; the AID, VCUID and counter stay null until their
     * setters run.
     */
    public DESFireEV1PredictableChallenge(ReaderContext readerContext) {
        super(readerContext);
    }

    // Decodes an encoded string two characters at a time; the first decoded char holds the length.
    private static String decodeString(String str) {
        Object source = str;
        if (str != null) {
            nextState = (stateCounter + 87) % 128;
            source = str.toCharArray();
        }
        char[] chars1 = (char[]) source;
        char[] unified = new char[chars1.length];
        char[] coded = new char[2];
        for (int i = 0; i < chars1.length; i += 2) {
            nextState = (stateCounter + 29) % 128;
            coded[0] = chars1[i];
            coded[1] = chars1[i + 1];
            // transformPair rewrites the pair in place with the four key chars, so one two-char
            // buffer is reused for every pair.
            DataSerializer.transformPair(coded, keyA, keyTable, keyB, keyC);
            unified[i] = coded[0];
            unified[i + 1] = coded[1];
        }
        // Example: if unified[0] decodes to 4, the result is unified[1] through unified[4].
        String str2 = new String(unified, 1, unified[0]);
        stateCounter = (nextState + 33) % 128;
        return str2;
    }
}
