/*
 * Builds the raw bytes of a card command. CLA, INS, P1 and P2 are fixed when the object is built.
 * An optional header block and data block are set through fluent setters. getBytes joins them
 * through the provider's serializer and picks one of three layouts by their joined length.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;

import app.desfire.ReaderContext;

class CommandAPDU
{
  private final byte cla;
  private final byte ins;
  private final byte p1;
  private final byte p2;
  /**
   * Defaults to zero; in the short layout a zero le makes byte 4 carry the data length.
   */
  private byte le = 0;

  private byte[] commandData = null;
  private byte[] commandHeader = null;
  private MFPCard.APDUFormat apduFormat;

  public CommandAPDU(byte cla, byte ins, byte p1, byte p2)
  {
    this.cla = cla;
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
  }

  public CommandAPDU(byte cla, byte ins, byte p1, byte p2, byte le)
  {
    this.cla = cla;
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
    this.le = le;
  }

  private void setAPDUHeader(byte[] apdu)
  {
    apdu[0] = this.cla;
    apdu[1] = this.ins;
    apdu[2] = this.p1;
    apdu[3] = this.p2;
  }

  public MFPCard.APDUFormat getApduFormat()
  {
    return this.apduFormat;
  }

  public byte[] getBytes()
  {
    DataSerializer cryptoUtilInstance = (DataSerializer) ReaderContext.getProvider();
    byte[] cmdData = cryptoUtilInstance.concat(new byte[][] { this.commandHeader, this.commandData });
    byte[] bytesArray ;
    // With no data the command is five bytes: the header plus le.
    if ((cmdData == null) || (cmdData.length == 0)) {
      bytesArray = new byte[5];
      setAPDUHeader(bytesArray);
      bytesArray[4] = this.le;
    }
    else if (cmdData.length <= 255) {
      int i = cmdData.length;
      // For 2 header bytes and 3 data bytes with le zero, the array is 11 bytes: the header, 5 at
      // index 4, data at 5 to 9, and a zero last byte.
      bytesArray = new byte[6 + i];
      setAPDUHeader(bytesArray);
      if (this.le == (byte) 0) {
        bytesArray[4] = (byte) i;
      }
      else {
        bytesArray[4] = this.le;
      }
      System.arraycopy(cmdData, 0, bytesArray, 5, i);
    }
    else {
      // Extended length: two-byte Lc follows the Le byte
      int i = cmdData.length;
      // Above 255 bytes: le at 4, the length high then low at 5 and 6, and data from 7. For
      // example, 300 bytes gives 309 in total with 0x01 and 0x2C.
      bytesArray = new byte[9 + i];
      setAPDUHeader(bytesArray);
      bytesArray[4] = this.le;
      bytesArray[5] = (byte) (i >> 8);
      bytesArray[6] = (byte) i;
      System.arraycopy(cmdData, 0, bytesArray, 7, i);
    }

    // UPDATE BINARY is sent without the trailing Le byte
    if (bytesArray[1] == DESFireCommandSet.CMD_ISO_UPDATE_BINARY) {
      // Drops the final byte, which in the five-byte layout is le itself.
      bytesArray = Arrays.copyOfRange(bytesArray, 0, bytesArray.length - 1);
    }

    return bytesArray;
  }

  public byte getCla()
  {
    return this.cla;
  }

  public byte[] getCommandData()
  {
    return this.commandData;
  }

  public byte[] getCommandHeader()
  {
    return this.commandHeader;
  }

  public byte getIns()
  {
    return this.ins;
  }

  public byte getLe()
  {
    return this.le;
  }

  public byte getP1()
  {
    return this.p1;
  }

  public byte getP2()
  {
    return this.p2;
  }

  public void setApduFormat(MFPCard.APDUFormat apduFormat)
  {
    this.apduFormat = apduFormat;
  }

  public CommandAPDU setCommandData(byte[] commandData)
  {
    // Copied, while the header keeps the caller's array, so later edits to that array show up in
    // getBytes.
    this.commandData = commandData.clone();
    return this;
  }

  public CommandAPDU setCommandHeader(byte[] commandHeader)
  {
    this.commandHeader = commandHeader;
    return this;
  }
}
