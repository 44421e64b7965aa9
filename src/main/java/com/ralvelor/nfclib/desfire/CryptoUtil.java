/*
 * Static byte helpers: one formats a single byte as hex through the provider's serializer, and one
 * strips padding made of 0x80 followed by zeros.
 */
package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import app.desfire.ReaderContext;

class CryptoUtil
{
  public CryptoUtil()
  {
  }

  public static String byteToHexString(byte value)
  {
    return ((DataSerializer) ReaderContext.getProvider()).toHex(new byte[] { value });
  }

  public static byte[] removeMethod2Padding(byte[] padded)
  {
    int i;
    for (i = -1 + padded.length; padded[i] == 0; i--);
    // -128 is 0x80; without that marker the input is returned unchanged.
    if (padded[i] == -128) {
      byte[] unpadded = new byte[i];
      System.arraycopy(padded, 0, unpadded, 0, i);
      return unpadded;
    }
    return padded;
  }
}
