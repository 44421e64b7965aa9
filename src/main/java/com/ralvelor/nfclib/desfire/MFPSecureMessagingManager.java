/*
 * Holds the secure-messaging state of a card session, and getIns returns a shared instance of it.
 * The state has three parts: the auth state, the session data with its key number and keys, and
 * the object that wraps messages. Authentication runs in order: an initiate call creates the
 * session data, then setAESSessionKeysAndCryptoGram or initializeNonFirstLRPSecureMessaging
 * installs the keys and switches the messaging type. Those later steps do nothing while no session
 * data exists. resetAuthStateAndClearSecureSessionData returns everything to NoAuth with no secure
 * messaging.
 */
package com.ralvelor.nfclib.desfire;

import crypto.CipherEngine;
import util.Logger;

final class MFPSecureMessagingManager
{
  private static final MFPSecureMessagingManager INS = new MFPSecureMessagingManager();
  private static final String TAG = "MFPSecureMessagingManager";
  private MFPCard.AuthState authState = MFPCard.AuthState.NoAuth;
  private Logger mLogger;
  private MFPSecureSessionData mSecureSessionData;
  private IMFPSecureMessagingType secureMessagingType = new NoSecureMessaging();

  public MFPSecureMessagingManager()
  {
  }

  public static MFPSecureMessagingManager getIns()
  {
    return INS;
  }

  public final MFPCard.AuthState getAuthState()
  {
    return this.authState;
  }

  public final int getCurrentAuthenticationKeyIndex()
  {
    // Returns -1 when no session data exists, for example before any initiate call or after a
    // reset.
    if (this.mSecureSessionData != null)
      return this.mSecureSessionData.getKeyNumber();
    return -1;
  }

  public final IMFPSecureMessagingType getSecureMessagingType()
  {
    return this.secureMessagingType;
  }

  public final void initializeNonFirstLRPSecureMessaging(byte[] sessionMasterKey, CipherEngine cipherEngine)
  {
    MFPSecureSessionData sessionData = this.mSecureSessionData;
    if (sessionData == null)
      return;
    this.authState = MFPCard.AuthState.LRPAuthMode;
    this.mSecureSessionData.setSecureSessionMasterKeyLRP(sessionMasterKey);
    this.secureMessagingType = new MFPLRPSecureMessaging(this.mSecureSessionData, cipherEngine);
  }

  public final void initiateAESSecureMessaging(int keyNumber, byte[] authData)
  {
    // Only creates the session data. The auth state and messaging type change later, in
    // setAESSessionKeysAndCryptoGram.
    this.mSecureSessionData = new MFPSecureSessionData(keyNumber, authData);
  }

  public final void initiateLRPSecureMessaging(int keyNumber, byte[] authData, byte[] lrpData, CipherEngine cipherEngine)
  {
    this.mSecureSessionData = new MFPSecureSessionData(keyNumber, authData, lrpData);
    this.authState = MFPCard.AuthState.LRPAuthMode;
    // The counter is set to 1 only on this first LRP setup; initializeNonFirstLRPSecureMessaging
    // builds its messaging object without this call.
    this.secureMessagingType = new MFPLRPSecureMessaging(this.mSecureSessionData, cipherEngine).initializeEncryptionDecryptionCounterBy(1);
  }

  public final boolean isAuthenticated()
  {
    // Both NoAuth and Unknown count as not authenticated.
    return (this.authState != MFPCard.AuthState.NoAuth) && (this.authState != MFPCard.AuthState.Unknown);
  }

  public final void onChangeKeySuccessful(int keyNumber)
  {
    // Resets only when the changed key is the one the session used. For example, a session on key
    // 0 survives a change of key 2.
    if ((this.mSecureSessionData != null) && (this.mSecureSessionData.getKeyNumber() == keyNumber))
      resetAuthStateAndClearSecureSessionData();
  }

  public final void resetAuthStateAndClearSecureSessionData()
  {
    this.authState = MFPCard.AuthState.NoAuth;
    this.secureMessagingType = new NoSecureMessaging();
    this.mSecureSessionData = null;
  }

  public final void setAESSessionKeysAndCryptoGram(byte[] keyData, byte[] cryptogram, CipherEngine cipherEngine, CipherEngine sessionCipherEngine)
  {
    MFPSecureSessionData sessionData = this.mSecureSessionData;
    if (sessionData == null)
      return;
    this.authState = MFPCard.AuthState.AESAuthMode;
    this.mSecureSessionData.setSecureSessionKeys(sessionCipherEngine, keyData, cryptogram);
    this.secureMessagingType = new MFPAESSecureMessaging(this.mSecureSessionData, cipherEngine, sessionCipherEngine);
  }
}
