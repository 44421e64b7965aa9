/*
 * Reads the card's signature using a command whose header is a single zero byte. Whichever
 * communication-mode getter ran last records the session's authenticated flag. handleResponse
 * relies on that flag to decide whether to strip padding from the reply, then requires the result
 * to be exactly 56 bytes before marking execution over. The mode getters must therefore run before
 * handleResponse. On the path where isAuthenticationRequired returns, it returns false, so the
 * mode follows the session state rather than the file's access rights.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Objects;

import exceptions.ParameterException;

class MFPReadSignatureCommand extends AbstractMIFAREPrimeCommand
{
  private static char[] encodedChars = {};
  private static int branchState;
  private static long decodeKey = 987020076732547398L;
  private static int branchCounter = 1;
  /**
   * Written by both mode getters and false by default. If handleResponse runs before either
   * getter, no padding is removed.
   */
  private boolean isAuthenticated;
  private byte[] readSignatureResponse;

  // Decodes an obfuscated string constant
  private static String decode(char mask, int offset, int length)
  {
    int step = branchCounter + 85;
    branchState = step % 128;
    int parity = step % 2;
    char[] result = new char[length];
    int index = 0;
    while ((index < length ? 0 : 1) == 0)
    {
      int next = branchCounter + 111;
      branchState = next % 128;
      if ((next % 2 != 0 ? 12 : 94) != 12)
      {
        result[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
        index++;
        continue;
      }
      result[index] = (char) (int) (encodedChars[offset - index] ^ index + decodeKey | mask);
      index += 59;
    }
    return new String(result);
  }

  public MFPReadSignatureCommand()
  {
  }

  @Override
  public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
  {
    // P1 and P2 are zero, and the one-byte header holds 0.
    MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(DESFireCommand.NATIVE_ISO_CLA, DESFireCommandSet.CMD_READ_SIG, (byte) 0, (byte) 0);
    apdu.setCommandHeader(new byte[] { 0 });
    int step = branchState + 23;
    branchCounter = step % 128;
    if ((step % 2 == 0 ? 0 : 1) != 1)
    {
      try
      {
        int trap = 38 / 0;
        return apdu;
      }
      catch (Throwable e)
      {
        throw e;
      }
    }
    return apdu;
  }

  @Override
  public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated)
  {
    int step = branchCounter + 121;
    branchState = step % 128;
    int flag = step % 2 != 0 ? 20 : 41;
    // Stored before any branch so that handleResponse later sees the same flag this mode was
    // chosen with.
    this.isAuthenticated = isAuthenticated;
    if (flag == 41)
    {
      // An authenticated session sends the command Encrypted; otherwise it goes Plain.
      if (isAuthenticated)
        return MFPCard.CommunicationMode.Encrypted;
      MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
      int next = branchCounter + 75;
      branchState = next % 128;
      if ((next % 2 != 0 ? 67 : 79) != 79)
      {
        try
        {
          int trap = 32 / 0;
          return mode;
        }
        catch (Throwable e)
        {
          throw e;
        }
      }
      return mode;
    }
    try
    {
      throw null;
    }
    catch (Throwable e)
    {
      throw e;
    }
  }

  @Override
  public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated)
  {
    this.isAuthenticated = isAuthenticated;
    // Mirrors the command mode: Plain when not authenticated, Encrypted when authenticated.
    if ((isAuthenticated ? 1 : 0) != 1)
      return MFPCard.CommunicationMode.Plain;
    int step = branchCounter + 91;
    branchState = step % 128;
    int parity = step % 2;
    MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Encrypted;
    int next = branchState + 75;
    branchCounter = next % 128;
    int nextParity = next % 2;
    return mode;
  }

  @Override
  public void handleResponse(ResponseAPDU apdu)
  {
    int step = branchState + 57;
    branchCounter = step % 128;
    int parity = step % 2;
    Error.checkForISO7816Error(apdu.getResponseCode());
    // The raw reply is kept first and is replaced by a padding-stripped copy only when the session
    // was authenticated.
    byte[] response = this.readSignatureResponse = apdu.getResponseData();
    if ((this.isAuthenticated ? 0 : 1) != 1)
    {
      int next = branchState + 113;
      branchCounter = next % 128;
      int flag = next % 2 == 0 ? 48 : 26;
      byte[] unpadded = CryptoUtil.removeMethod2Padding(response);
      if (flag == 48)
      {
        this.readSignatureResponse = unpadded;
        try
        {
          throw null;
        }
        catch (Throwable e)
        {
          throw e;
        }
      }
      this.readSignatureResponse = unpadded;
    }
    // The signature response must be exactly 56 bytes
    if (this.readSignatureResponse.length != 56)
      throw new ParameterException(decode('\0', 0, 55).intern());
    setExecutionOver(true);
    int endStep = branchCounter + 23;
    branchState = endStep % 128;
    int endParity = endStep % 2;
  }

  @Override
  public boolean isAuthenticationRequired()
  {
    int state = MFPReadSignatureCommand.branchState;
    int step = state + 23;
    branchCounter = step % 128;
    int parity = step % 2;
    int next = state + 3;
    branchCounter = next % 128;
    if ((next % 2 == 0 ? 0 : 1) != 0)
      return false;
    try
    {
      Objects.requireNonNull(null);
      throw null;
    }
    catch (Throwable e)
    {
      throw e;
    }
  }

  @Override
  public Object returnResponse()
  {
    int step = branchCounter + 49;
    int state = branchState = step % 128;
    int parity = step % 2;
    // Returns the stored array itself, which stays null until handleResponse passes the length
    // check.
    byte[] readSignatureResponse = this.readSignatureResponse;
    int next = state + 49;
    branchCounter = next % 128;
    int nextParity = next % 2;
    return readSignatureResponse;
  }
}
