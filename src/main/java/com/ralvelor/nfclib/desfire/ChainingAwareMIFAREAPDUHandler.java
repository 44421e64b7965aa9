/*
 * Wraps the base handler's transceive so that data split over several frames comes back as one
 * block. While the card answers 91 AF, it sends the additional-frame instruction and appends each
 * frame's data. It returns the joined data with the status of the last frame.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

class ChainingAwareMIFAREAPDUHandler extends MIFAREPrimeAPDUHandler
{
  /**
   * Only shared instance, because the constructor is private.
   */
  public static final ChainingAwareMIFAREAPDUHandler INS = new ChainingAwareMIFAREAPDUHandler();

  private ChainingAwareMIFAREAPDUHandler() { }

  @Override
  public ResponseAPDU transceive(CommandAPDU commandAPDU) {
    byte[] data = null;
    ResponseAPDU responseAPDU = super.transceive(commandAPDU);
    data = responseAPDU.getResponseData();
    // Keep requesting additional frames (91 AF) and append their data
    while ((responseAPDU.getSW1() == -111) && (responseAPDU.getSW2() == DESFireCommandSet.RESP_ADDITIONAL_FRAME)) {
      responseAPDU = super.transceive(new MIFAREPrimeAPDU(DESFireCommand.NATIVE_ISO_CLA, DESFireCommandSet.CMD_ADDITIONAL_FRAME, (byte) 0, (byte) 0));
      DataSerializer cryptoUtilInstance = (DataSerializer) ReaderContext.getProvider();
      data = cryptoUtilInstance.concat(new byte[][] { data, responseAPDU.getResponseData() });
    }
    // Uses the final frame's code, so a failure on a later frame is the status the caller sees,
    // with the earlier data still attached.
    return new ResponseAPDU(data, responseAPDU.getResponseCode());
  }
}
