package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.g_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import app.desfire.KeyType;
import app.desfire.ReaderContext;

import exceptions.AuthenticationException;
import exceptions.ParameterException;

import app.crypto.LogSink;

import util.BlockOps;
import crypto.CipherEngine;
import util.Logger;
import core.SessionKey;

import codec.DataSerializer;

/**
 * Driver for one DESFire EV1 card. It tracks the selected application, the authentication mode,
 * the current key number and the IV, and sends every command through ReaderContext.
 */
class DESFireEV1 implements IDESFireEV1 {

  // Counters stepped along the control flow; their parity selects branches that are never meant to run.
  private static int flowCounter;
  private static int flowSeed = 1;

  public int maxAPDULength = 60;
  public SessionKey sessionKey = null;
  public boolean mIsT4T = false;
  public int mSelectedApplication = -1;
  public AuthType mCurrentAuth = AuthType.Native;
  public int mCurrentKeyNo = 0x00;
  public byte[] mIV = null;

  public final ReaderContext modulesObj;

  public final BlockOps mUtility;

  @Override
  public void formatT4T(int fileSize, SessionKey sesKey, byte[] newKeyBytes) {
    try {
      ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
          decodeString('\u5fc1', 38, 9130).intern() + fileSize);
      if (!isT4T()) {

        // The PICC master key must be authenticated at application 0x000000 before
        // createApplication is allowed.
        selectApplication(0x000000);

        authenticateHelper(0x00, AuthType.Native, KeyType.TRIPLE_DES, sesKey);

        int ndefAppId = getUniqueAppIdForNdefAppUse();
        EV1ApplicationKeySettings.Builder builder = new EV1ApplicationKeySettings.Builder();
        builder.setAuthenticationRequiredForDirectoryConfigurationData(true);
        builder.setAuthenticationRequiredForFileManagement(true);
        builder.setIsoFileIdentifierPresent(true);
        builder.setMaxNumberOfApplicationKeys(2);
        builder.setKeyTypeOfApplicationKeys(KeyType.TRIPLE_DES);
        EV1ApplicationKeySettings aks = builder.build();

        byte[] ndefAppIdBytes = ((DataSerializer) mUtility).aidBytes(ndefAppId, 3);
        createApplication(ndefAppIdBytes, aks,
            ((DataSerializer) mUtility).encodeBytes(DESFireConstants.NDEF_APP_FID),
            DESFireConstants.NDEF_APP_DFNAME);

        selectApplication(ndefAppId);
        // The new application starts with the default 3DES key, so that key is used to
        // authenticate here.
        authenticate(0x00, AuthType.Native, KeyType.TRIPLE_DES,
            getmECBdesCipher().createSessionKey(DESFireKeyUtils.KEY_3DES_DEFAULT_24));

        if (null != newKeyBytes) {

          // Key 0 is replaced while the session is authenticated with it, so the next line has to
          // authenticate again with the new key before any more commands.
          changeKey(0, KeyType.TRIPLE_DES, DESFireKeyUtils.KEY_3DES_DEFAULT_16, newKeyBytes,
              (byte) 0x00);

          SessionKey sesKey1 = getmECBdesCipher().createSessionKey(newKeyBytes);
          authenticate(0x00, AuthType.Native, KeyType.TRIPLE_DES, sesKey1);
          // When a new key is given, the fourth access byte of both files is 0x00. Without one it
          // is 0x0E.
          createFile(0x01, ((DataSerializer) mUtility).encodeBytes(DESFireConstants.NDEF_FID_CC),
              new DESFireFile.StdDataFileSettings(CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
                  (byte) 0x0E, (byte) 0x00, 15));

          authenticate(0x00, AuthType.Native, KeyType.TRIPLE_DES, sesKey1);
        } else {

          createFile(0x01, ((DataSerializer) mUtility).encodeBytes(DESFireConstants.NDEF_FID_CC),
              new DESFireFile.StdDataFileSettings(CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
                  (byte) 0x0E, (byte) 0x0E, 15));
        }

        int fileSizeIntValue = fileSize;
        // A negative fileSize means "use all of the card's free memory" for the NDEF data file.
        if (fileSizeIntValue < 0) {
          fileSizeIntValue = getFreeMemory();
          int state = flowCounter + 13;
          flowSeed = state % 128;
        }
        byte[] fileSizeBytes = ((DataSerializer) mUtility).aidBytes(fileSizeIntValue, 2);
        // The 15-byte CC file holds the NDEF file ID at bytes 9-10 and the file size at bytes
        // 11-12. The size bytes are stored in the opposite order to what aidBytes returns, so
        // fileSizeBytes[1] comes first.
        byte[] ccFileData = new byte[15];
        ccFileData[0] = 0x00;
        ccFileData[1] = 0x0F;
        ccFileData[2] = 0x20;
        ccFileData[3] = 0x00;
        ccFileData[4] = 0x3B;
        ccFileData[5] = 0x00;
        ccFileData[6] = 0x34;
        ccFileData[7] = 0x04;
        ccFileData[8] = 0x06;
        ccFileData[9] = DESFireConstants.NDEF_FID_DATA[0];
        ccFileData[10] = DESFireConstants.NDEF_FID_DATA[1];
        ccFileData[11] = fileSizeBytes[1];
        ccFileData[12] = fileSizeBytes[0];
        ccFileData[13] = 0x00;
        ccFileData[14] = 0x00;

        writeDataHelper(0x01, 0x00, ccFileData);

        if (null != newKeyBytes) {

          createFile(0x02, ((DataSerializer) mUtility).encodeBytes(DESFireConstants.NDEF_FID_DATA),
              new DESFireFile.StdDataFileSettings(CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
                  (byte) 0x0E, (byte) 0x00, fileSizeIntValue));
        } else {

          createFile(0x02, ((DataSerializer) mUtility).encodeBytes(DESFireConstants.NDEF_FID_DATA),
              new DESFireFile.StdDataFileSettings(CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
                  (byte) 0x0E, (byte) 0x0E, fileSizeIntValue));
          int state = flowSeed + 27;
          flowCounter = state % 128;
        }

        // Written at offset 0 of the NDEF data file, so the tag starts with this fixed 5-byte
        // content instead of arbitrary bytes.
        byte[] nlenBytes = new byte[] {0x00, 0x03, (byte) 0xD0, 0x00, 0x00};
        writeDataHelper(0x02, 0x00, nlenBytes);

        selectApplication(0x000000);

        // Set only after every step has succeeded. After this, a repeat call goes straight to the
        // else branch.
        this.mIsT4T = true;

        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
            decodeString('\ue2a7', 25, 9199).intern());
        return;
      } else {
        int state = flowSeed + 29;
        flowCounter = state % 128;
        if (state % 2 != 0) {
          ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 125, 78).intern(),
              decodeString('\0', 69, 5410).intern());
          return;
        }
        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
            decodeString('\0', 31, 9168).intern());
      }
    } catch (ArrayIndexOutOfBoundsException authEx) {
      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
    }
  }

  /**
   * Computes a CMAC over data with the current session key and returns only its first 4 bytes.
   */
  public final byte[] generateCMACNative(byte[] data) {
    byte[] cmacDataFull = getmECBdesCipher().computeCmac(sessionKey, data);
    StringBuilder message = new StringBuilder().append(decodeString('\0', 9, 10734).intern());
    ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, "",
        android.support.v4.media.a_2.b((DataSerializer) mUtility, cmacDataFull, message));
    byte[] cmacData = Arrays.copyOfRange(cmacDataFull, 0, 4);

    int state = flowSeed + 119;
    flowCounter = state % 128;
    if (state % 2 != 0) {
      throw null;
    }
    return cmacData;
  }

  /**
   * Builds the ChangeKey cryptogram and returns it with oldKey in front. If newKey is XORed below,
   * that happens in place, so the caller's array is changed.
   */
  public byte[] getAESORISOAuthChangeKeyCipherKeyData(final int currentKeyNo,
      final byte keyNo, final byte[] oldKey, final byte[] newKey, final byte newKeyVersion,
      final byte[] xorKey, final boolean isSessionKeyUnique, final byte padmethod) {
    byte[] cryptogram;
    byte[] keydata = newKey;

    // Changing the key in use at key 0 sends the new key plus a CRC only, with no XOR step and no
    // second CRC.
    if ((keyNo == mCurrentKeyNo) && (currentKeyNo == 0)) {

      if (isSessionKeyUnique) {
        keydata = ((DataSerializer) mUtility).transform(newKey, newKeyVersion);
      }

      byte[] cryptogramCRC = ((DataSerializer) mUtility).concatWithPadding(padmethod,
          new byte[][] {oldKey, keydata});
      // The 32-bit CRC is appended least significant byte first. For example, 0x11223344 gives 44
      // 33 22 11.
      int keyCRC = ((DataSerializer) mUtility).checksum(cryptogramCRC);
      cryptogram = ((DataSerializer) mUtility).concat(new byte[][] {keydata, new byte[] {(byte) keyCRC,
          (byte) (keyCRC >> 8), (byte) (keyCRC >> 16), (byte) (keyCRC >>> 24)}});
    } else {
      // The CRC of the new key is taken before the XOR, so it covers the plain new key.
      int newKeyCRC = ((DataSerializer) mUtility).checksum(newKey);

      // An 8-byte xorKey repeats over the whole key. For a 24-byte key with a 16-byte xorKey,
      // index 20 uses xorKey[4].
      if (xorKey.length == 8) {
        for (int i = 0; i < newKey.length; ++i) {
          newKey[i] = (byte) (newKey[i] ^ xorKey[i % 8]);
        }
      } else if (newKey.length == 24 && xorKey.length == 16) {
        int state = flowSeed + 71;
        flowCounter = state % 128;
        for (int i = 0; i < newKey.length; ++i) {
          newKey[i] = (byte) (newKey[i] ^ xorKey[i % 16]);
          int step = flowCounter + 39;
          flowSeed = step % 128;
        }
      } else { //XOR without modulo
        int state = flowSeed + 87;
        flowCounter = state % 128;
        for (int i = 0; i < newKey.length; ++i) {
          int step = flowSeed + 17;
          flowCounter = step % 128;
          newKey[i] = (byte) (newKey[i] ^ xorKey[i]);
        }
      }

      byte[] cryptogramCRC = ((DataSerializer) mUtility).concatWithPadding(padmethod,
          new byte[][] {oldKey, newKey});

      if (isSessionKeyUnique) {
        int state = flowSeed + 31;
        flowCounter = state % 128;
        if (state % 2 != 0) {
          ((DataSerializer) mUtility).transform(cryptogramCRC, newKeyVersion);
          throw null;
        }
        cryptogramCRC = ((DataSerializer) mUtility).transform(cryptogramCRC, newKeyVersion);
      }

      StringBuilder cryptogramMessage = new StringBuilder().append(decodeString('\0', 21, 1291).intern())
          .append(cryptogramCRC.length).append(decodeString('\u80eb', 1, 1256).intern());
      ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
          cryptogramMessage.toString());

      int cryptogramCRCValue = ((DataSerializer) mUtility).checksum(cryptogramCRC);
      byte[] keyBytes = isSessionKeyUnique
          ? ((DataSerializer) mUtility).transform(newKey, newKeyVersion) : keydata;
      cryptogram = ((DataSerializer) mUtility).concat(new byte[][] {keyBytes, new byte[] {
          (byte) cryptogramCRCValue, (byte) (cryptogramCRCValue >> 8), (byte) (cryptogramCRCValue >> 16),
          (byte) (cryptogramCRCValue >>> 24)}});

      cryptogram = ((DataSerializer) mUtility).concat(new byte[][] {cryptogram, new byte[] {(byte) newKeyCRC,
          (byte) (newKeyCRC >> 8), (byte) (newKeyCRC >> 16), (byte) (newKeyCRC >>> 24)}}); //add new key crc
    }

    CipherEngine cipherEngine;
    if (mCurrentAuth == AuthType.AES) {
      int state = flowCounter + 59;
      flowSeed = state % 128;
      cipherEngine = getmEcbAESCryptogram();
    } else {
      cipherEngine = getmECBdesCipher();
    }
    // No padding is added here, so the cryptogram must already be a whole number of cipher blocks.
    cryptogram = cipherEngine.process(cryptogram, CipherEngine.PaddingType.NONE, 0); //no padding ADDED

    StringBuilder cipheredMessage = new StringBuilder().append(decodeString('\ua22e', 17, 1312).intern())
        .append(cryptogram.length).append(decodeString('\u80eb', 1, 1256).intern());
    ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
        android.support.v4.media.a_2.b((DataSerializer) mUtility, cryptogram, cipheredMessage));

    StringBuilder ivMessage = new StringBuilder().append(decodeString('\ud215', 24, 1329).intern());
    ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
        android.support.v4.media.a_2.b((DataSerializer) mUtility, mIV, ivMessage));

    // Encrypted with the session state after the IV has been logged, so the log shows the IV that
    // was used.
    byte[] encryptedCryptogram = encrypt(cryptogram);

    StringBuilder headerMessage = new StringBuilder().append(decodeString('\0', 23, 1353).intern())
        .append(oldKey.length).append(decodeString('\u80eb', 1, 1256).intern());
    ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
        headerMessage.toString());

    byte[] exportKey = ((DataSerializer) mUtility).concat(new byte[][] {oldKey, encryptedCryptogram});
    return exportKey;
  }

  @Override
  public int[] getApplicationIDs() {
    int state = flowSeed + 101;
    flowCounter = state % 128;
    if (state % 2 != 0) {
      Objects.requireNonNull(null);
      throw null;
    }
    int appIds[] = null;
    try {
      if (mSelectedApplication == 0x000000) {
        DESFireCommand command = new DESFireCommand((byte) 0x6A,
            getCommandCommunicationMode((byte) 0x6A), getCommandSet());
        DESFireResponse response = new DESFireResponse(
            getCommandCommunicationMode((byte) 0x6A), getCommandSet());
        transceive(command, response);
        response.invalidResponse();
        byte[] data = response.getData();
        // Each AID is 3 bytes. Leftover bytes are dropped: 7 data bytes give 2 IDs.
        appIds = new int[data.length / 3];
        for (int i = 0; i < appIds.length; ++i) {
          final byte[] id = Arrays.copyOfRange(data, 3 * i, 3 * (i + 1));
          appIds[i] = ((DataSerializer) mUtility).bytesToInt(id);
          int step = flowSeed + 91;
          flowCounter = step % 128;
        }
        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
            decodeString('\u9b40', 26, 2667).intern() + ((DataSerializer) mUtility).toHex(data));
      } else {
        throw new ParameterException(decodeString('\0', 61, 2606).intern());
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
    }
    return appIds;
  }

  @Override
  public ArrayList<DirectoryFileNameInfo> getDFName() {
    int state = flowSeed + 41;
    flowCounter = state % 128;
    if (state % 2 != 0) {
      Objects.requireNonNull(null);
      throw null;
    }
    try {
      if (mSelectedApplication == 0x000000) {
        ArrayList<DirectoryFileNameInfo> dfNameInfo = new ArrayList<DirectoryFileNameInfo>();
        DESFireCommand command = new DESFireCommand((byte) 0x6D, CommunicationType.Plain,
            getCommandSet());
        DESFireResponse response = new DESFireResponse(CommunicationType.Plain, getCommandSet());
        // Sent as a single frame. Follow-up frames are fetched in the loop below, one record per
        // frame.
        response.addFrame(((g_2) modulesObj.reader).c(command.getFrameDESFireEV1(maxAPDULength)));
        response.invalidResponse();
        // A record is laid out as 3 bytes of AID, 2 bytes of FID, then the name to the end of the
        // frame.
        int firstAID = ((DataSerializer) mUtility).bytesToInt(Arrays.copyOfRange(response.getData(), 0, 3));
        int firstFID = ((DataSerializer) mUtility).bytesToInt(Arrays.copyOfRange(response.getData(), 3, 5));
        byte[] firstName = Arrays.copyOfRange(response.getData(), 5, response.getData().length);
        dfNameInfo.add(new DirectoryFileNameInfo(firstAID, firstFID, firstName));
        // getData() builds up over all frames, so this offset marks where the next frame's record
        // starts.
        int additionalFrameOffset = response.getData().length;

        while (response.hasAdditionalFrame()) {
          response.addFrame(((g_2) modulesObj.reader).c(response.additionalFrame()));
          int additionalAID = ((DataSerializer) mUtility).bytesToInt(Arrays.copyOfRange(response.getData(),
              additionalFrameOffset, additionalFrameOffset + 3));
          int additionalFID = ((DataSerializer) mUtility).bytesToInt(Arrays.copyOfRange(response.getData(),
              additionalFrameOffset + 3, additionalFrameOffset + 5));
          byte[] additionalName = Arrays.copyOfRange(response.getData(), additionalFrameOffset + 5,
              response.getData().length);
          dfNameInfo.add(new DirectoryFileNameInfo(additionalAID, additionalFID, additionalName));
          additionalFrameOffset = response.getData().length;

        }
        // Checked once more after all the frames, so an error status in the last frame is still
        // detected.
        response.invalidResponse();
        StringBuilder dfNames = new StringBuilder();
        for (int i = 0; i < dfNameInfo.size(); ++i) {
          int step = flowSeed + 115;
          flowCounter = step % 128;
          DirectoryFileNameInfo dirFileName = dfNameInfo.get(i);
          dfNames.append(decodeString('\0', 4, 2746).intern()).append(i)
              .append(decodeString('\0', 2, 2750).intern()).append(dirFileName.getAID())
              .append(decodeString('\0', 3, 2752).intern()).append(i)
              .append(decodeString('\0', 2, 2750).intern())
              .append(dirFileName.getFID())
              .append(decodeString('\0', 6, 2755).intern()).append(i)
              .append(decodeString('\0', 2, 2750).intern())
              .append(dirFileName.getDFNameAsString())
              .append(decodeString('\0', 4, 2761).intern());
        }
        ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
            decodeString('\u2412', 18, 2765).intern() + dfNames);
        int step = flowCounter + 55;
        flowSeed = step % 128;
        return dfNameInfo;
      } else {
        throw new ParameterException(decodeString('\0', 53, 2693).intern());
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
    }
  }

  @Override
  public byte[] getFileIDs() {
    byte[] data = null;
    try {
      DESFireCommand command = new DESFireCommand((byte) 0x6F, CommunicationType.Plain,
          getCommandSet());
      DESFireResponse response =
          new DESFireResponse(CommunicationType.Plain, getCommandSet());
      transceive(command, response);
      response.invalidResponse();
      data = response.getData();
      ((LogSink) modulesObj.listener).log(Logger.LogLevel.INFO, decodeString('\0', 10, 78).intern(),
          decodeString('\0', 19, 3087).intern() + ((DataSerializer) mUtility).toHex(data));
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
    }

    int state = flowSeed + 31;
    flowCounter = state % 128;
    if (state % 2 != 0) {
      throw null;
    }
    return data;
  }

}
