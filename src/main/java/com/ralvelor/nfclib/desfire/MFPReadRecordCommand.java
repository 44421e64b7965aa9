/*
 * Builds a read-records command for a card file and collects its reply. generateAPDU packs the
 * file number, a 3-byte record number and a 3-byte record count into the command header.
 * handleResponse checks the ISO 7816 status, keeps the reply bytes and marks execution over, and
 * returnResponse then hands those bytes back. Both communication-mode getters defer to
 * isAuthenticationRequired, which looks only at the two access-right bytes given at construction.
 * The static counters are shared by every instance and rewritten on most calls.
 */
package com.ralvelor.nfclib.desfire;

import codec.CharArrayMixer;
import codec.DataSerializer;

import java.util.Objects;

import app.desfire.ReaderContext;

import app.crypto.LogSink;

import util.Logger;
import util.BlockOps;

class MFPReadRecordCommand extends AbstractMIFAREPrimeCommand
{
  private static final String TAG = "";
  private static char decodeCharMask = '\u664d';
  private static int decodeIntMask;
  private static int branchCounter;
  private static long decodeLongMask;
  private static int branchState = 1;
  /**
   * Stays null until handleResponse stores the card's reply data.
   */
  private byte[] responseData = null;
  private final MFPCard.CommunicationMode communicationMode;
  private final int fileNumber;
  private final Logger mLogger;
  /**
   * Compared against 14 in isAuthenticationRequired, together with readWriteAccess, to decide
   * whether secure messaging applies.
   */
  private final byte readAccess;
  private final byte readWriteAccess;
  private final int recordCount;
  private final int recordNumber;

  public MFPReadRecordCommand(int fileNumber, int recordNumber, int recordCount, MFPCard.CommunicationMode communicationMode, byte readAccess, byte readWriteAccess)
  {
    this.fileNumber = fileNumber;
    this.recordNumber = recordNumber;
    this.recordCount = recordCount;
    this.communicationMode = communicationMode;
    this.readAccess = readAccess;
    this.readWriteAccess = readWriteAccess;
    // The logger comes from the shared context when the command is built, so later changes to that
    // context's logger do not reach this instance.
    this.mLogger = DESFireLightContext.getInstance().getLogger();
  }

  // Decodes an obfuscated string constant
  private static String decode(int offset, String counterSeed, String maskSeed, String data, char mask)
  {
    Object dataSource = data;
    Object maskSource = maskSeed;
    Object counterSource = counterSeed;
    int step = branchCounter + 39;
    branchState = step % 128;
    int parity = step % 2;
    int index = 0;
    if (parity == 0)
    {
      int flag;
      try
      {
        int trap = 42 / 0;
        flag = data != null ? 86 : 11;
      }
      catch (Throwable e)
      {
        throw e;
      }
      if (flag != 11)
        dataSource = data.toCharArray();
    }
    else if ((data != null ? 49 : 48) != 48)
    {
      dataSource = data.toCharArray();
    }
    char[] dataChars = (char[]) dataSource;
    char[] maskChars = (char[]) ((maskSeed != null ? 95 : 84) == 95 ? maskSeed.toCharArray() : maskSource);
    char[] counterChars = (char[]) ((counterSeed != null ? 0 : 1) == 0 ? counterSeed.toCharArray() : counterSource);
    // Both working arrays are clones, so mixing them in the loop leaves the arrays built from the
    // arguments unchanged. The mask seed must have at least one element and the counter seed at
    // least three, for the two writes that follow.
    char[] mixState = (char[]) maskChars.clone();
    char[] counterState = (char[]) counterChars.clone();
    mixState[0] = (char) (mask ^ mixState[0]);
    counterState[2] += (char) offset;
    int length = dataChars.length;
    char[] result = new char[length];
    for (; index < length; index++)
    {
      int loopStep = branchCounter + 43;
      branchState = loopStep % 128;
      int loopParity = loopStep % 2;
      CharArrayMixer.mix(mixState, counterState, index);
      // Each output char is the input char XORed with one of the first four mixState slots, chosen
      // by (index + 3) % 4, and with the three static masks. For index 0 that is slot 3, so
      // mixState needs at least four elements.
      result[index] = (char) (int) (dataChars[index] ^ mixState[(index + 3) % 4] ^ decodeLongMask ^ decodeIntMask ^ decodeCharMask);
    }
    String decoded = new String(result);
    int endStep = branchState + 89;
    branchCounter = endStep % 128;
    int endParity = endStep % 2;
    return decoded;
  }

  private void logDebug(String message)
  {
    int step = branchCounter + 55;
    branchState = step % 128;
    Logger logger;
    Logger.LogLevel level;
    String label;
    // Both branches log at DEBUG and differ only in the offset passed to decode for the label.
    if ((step % 2 == 0 ? 5 : 13) != 13)
    {
      logger = this.mLogger;
      level = Logger.LogLevel.DEBUG;
      label = decode(1, "", "", "", '\0');
    }
    else
    {
      logger = this.mLogger;
      level = Logger.LogLevel.DEBUG;
      label = decode(0, "", "", "", '\0');
    }
    String internedLabel = label.intern();
    ((LogSink) logger).log(level, internedLabel, message);
    int endStep = branchState + 95;
    branchCounter = endStep % 128;
    int endParity = endStep % 2;
  }

  @Override
  public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
  {
    // P1 and P2 are both zero; all the parameters travel in the command header built below.
    MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(DESFireCommand.NATIVE_ISO_CLA, DESFireCommandSet.CMD_READ_RECORDS_L4_CHAINING, (byte) 0, (byte) 0);
    // The cast keeps only the low 8 bits of fileNumber, so file numbers above 255 wrap around.
    byte[] fileNumberBytes = { (byte) this.fileNumber };
    BlockOps provider = ReaderContext.getProvider();
    int recordNumber = this.recordNumber;
    byte[] recordNumberBytes = ((DataSerializer) provider).intToBytes(recordNumber, 3);
    BlockOps countProvider = ReaderContext.getProvider();
    int recordCount = this.recordCount;
    byte[] recordCountBytes = ((DataSerializer) countProvider).intToBytes(recordCount, 3);
    BlockOps headerProvider = ReaderContext.getProvider();
    byte[][] headerParts = { fileNumberBytes, recordNumberBytes, recordCountBytes };
    // The header is file number, record number and record count in that order. It is always 1 + 3
    // + 3 = 7 bytes, for example file 2, record 0, count 5.
    apdu.setCommandHeader(((DataSerializer) headerProvider).concat(headerParts));
    int step = branchCounter + 61;
    branchState = step % 128;
    int parity = step % 2;
    return apdu;
  }

  @Override
  public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated)
  {
    int step = branchCounter + 69;
    branchState = step % 128;
    int parity = step % 2;
    // The mode rests only on the access rights given at construction. When authentication is
    // required the configured mode is used, otherwise Plain.
    if ((isAuthenticationRequired() ? 1 : 0) != 0)
    {
      int next = branchState + 31;
      branchCounter = next % 128;
      MFPCard.CommunicationMode mode;
      if ((next % 2 != 0 ? 0 : 1) != 1)
      {
        mode = this.communicationMode;
        try
        {
          int trap = 24 / 0;
        }
        catch (Throwable e)
        {
          throw e;
        }
      }
      else
      {
        mode = this.communicationMode;
      }
      return mode;
    }
    return MFPCard.CommunicationMode.Plain;
  }

  @Override
  public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated)
  {
    // Follows the same rule as getCommandCommunicationMode, so a command and its reply use the
    // same mode.
    if ((isAuthenticationRequired() ? 69 : 17) != 17)
    {
      int step = branchState + 29;
      branchCounter = step % 128;
      int parity = step % 2;
      return this.communicationMode;
    }
    MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
    int step = branchCounter + 91;
    branchState = step % 128;
    if ((step % 2 == 0 ? 0 : 1) == 1)
      return mode;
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
  public void handleResponse(ResponseAPDU apdu)
  {
    logDebug(new StringBuilder()
        .append(decode(0, "", "", "", '\uf7ca').intern()).append(apdu).toString());
    // The status check runs first, so the data is stored and the command marked over only after
    // the check returns.
    Error.checkForISO7816Error(apdu.getResponseCode());
    this.responseData = apdu.getResponseData();
    setExecutionOver(true);
    int step = branchState + 7;
    branchCounter = step % 128;
    int parity = step % 2;
  }

  // Authentication is needed only when neither access right is 14
  @Override
  public boolean isAuthenticationRequired()
  {
    int counter = branchCounter;
    int step = counter + 85;
    branchState = step % 128;
    int parity = step % 2;
    // For example, readAccess 3 with readWriteAccess 14 falls through to false, while 3 with 5
    // reaches the true branch.
    if ((this.readAccess != 14 ? 26 : 95) == 26)
    {
      int next = counter + 101;
      int nextState = next % 128;
      branchState = nextState;
      int nextParity = next % 2;
      if ((this.readWriteAccess != 14 ? 1 : 0) != 0)
      {
        nextState += 43;
        branchCounter = nextState % 128;
        if (nextState % 2 != 0)
        {
          try
          {
            int trap = 1 / 0;
            return true;
          }
          catch (Throwable e)
          {
            throw e;
          }
        }
        return true;
      }
    }
    counter += 75;
    branchState = counter % 128;
    int endParity = counter % 2;
    return false;
  }

  @Override
  public Object returnResponse()
  {
    int step = branchState + 31;
    int state = branchCounter = step % 128;
    int parity = step % 2;
    // Hands back the stored array itself rather than a copy, and null if handleResponse has not
    // completed.
    byte[] responseData = this.responseData;
    int next = state + 101;
    branchState = next % 128;
    int nextParity = next % 2;
    return responseData;
  }
}
