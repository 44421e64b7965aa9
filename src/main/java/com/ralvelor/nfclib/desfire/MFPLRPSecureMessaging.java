/*
 * Protects the commands and answers of an LRP-authenticated session as IMFPSecureMessagingType
 * requires, using the keys, command counter and transaction identifier held in the shared
 * MFPSecureSessionData. A command is first enciphered if its mode asks for it, then MACed over the
 * ciphertext, and then the command counter goes up. The answer is verified against the counter as
 * it stands after that increment, and only then deciphered. The encryption counter lives in this
 * object, so one instance has to see every enciphered command and answer of a session in order.
 */
package com.ralvelor.nfclib.desfire;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.desfire.ReaderContext;
import codec.DataSerializer;
import crypto.CipherEngine;

/**
 * EV2 secure messaging of an LRP session: the MAC is the LRP CMAC under the session master key's updated key 0
 * over the command (or status), command counter, transaction identifier, header and data, truncated to its odd
 * bytes; full mode enciphers the data with LRICB under updated key 1, the encryption counter as IV, advanced by
 * one for each block enciphered or deciphered.
 */
class MFPLRPSecureMessaging implements IMFPSecureMessagingType {

    private final MFPSecureSessionData mSecureSessionData;
    /**
     * Starts at 0 unless set, and counts the blocks enciphered or deciphered so far.
     */
    private int encryptionDecryptionCounter;

    /** The cipher engine is the session's AES engine; LRP computes with its own evaluation. */
    public MFPLRPSecureMessaging(MFPSecureSessionData secureSessionData, CipherEngine cipherEngine) {
        mSecureSessionData = secureSessionData;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public MFPLRPSecureMessaging initializeEncryptionDecryptionCounterBy(int counter) {
        encryptionDecryptionCounter = counter;
        return this;
    }

    @Override
    public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU commandAPDU) {
        if (commandAPDU == null) {
            return null;
        }
        DataSerializer bytes = (DataSerializer) ReaderContext.getProvider();
        MFPCard.CommunicationMode mode = commandAPDU.getCommandCommunicationMode();
        // Enciphering first means the MAC below covers the ciphertext, not the plain data.
        if (mode == MFPCard.CommunicationMode.Encrypted && commandAPDU.getCommandData() != null) {
            commandAPDU.setCommandData(crypt(commandAPDU.getCommandData(), true));
        }
        if (mode == MFPCard.CommunicationMode.MAC || mode == MFPCard.CommunicationMode.Encrypted) {
            // The MAC input is INS, the two-byte command counter, the transaction identifier, the
            // header and the data, in that order.
            byte[] mac = truncatedMac(bytes.concat(new byte[]{commandAPDU.getIns()},
                    bytes.intToBytes(mSecureSessionData.getCommandCounter(), 2),
                    mSecureSessionData.getTransactionIdentifier(), commandAPDU.getCommandHeader(),
                    commandAPDU.getCommandData()));
            // The 8-byte MAC goes after the data, enciphered or not.
            commandAPDU.setCommandData(bytes.concat(commandAPDU.getCommandData(), mac));
        }
        // Raised for every command, plain ones too, and before the answer is checked, so
        // decipherCommunicationData MACs the answer with a counter one higher than the command
        // used.
        mSecureSessionData.incrementCommandCounter();
        return commandAPDU;
    }

    @Override
    public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU commandAPDU, ResponseAPDU responseAPDU) {
        if (commandAPDU == null || responseAPDU == null) {
            return null;
        }
        // The status is checked before any MAC work, so an error status fails without the data
        // being examined.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        MFPCard.CommunicationMode mode = commandAPDU.getResponseCommunicationMode();
        if (mode != MFPCard.CommunicationMode.MAC && mode != MFPCard.CommunicationMode.Encrypted) {
            return responseAPDU;
        }
        byte[] received = responseAPDU.getResponseData();
        // An answer with no room for the 8-byte MAC fails.
        if (received == null || received.length < 8) {
            throw new SecurityException(Error.MAC_NOT_RECEIVED);
        }
        DataSerializer bytes = (DataSerializer) ReaderContext.getProvider();
        byte[] data = Arrays.copyOfRange(received, 0, received.length - 8);
        // The answer MAC covers the status byte SW2 in place of INS, and no header.
        byte[] mac = truncatedMac(bytes.concat(new byte[]{responseAPDU.getSW2()},
                bytes.intToBytes(mSecureSessionData.getCommandCounter(), 2),
                mSecureSessionData.getTransactionIdentifier(), data));
        if (!Arrays.equals(mac, Arrays.copyOfRange(received, received.length - 8, received.length))) {
            throw new SecurityException(Error.MAC_MISMATCHED);
        }
        // A MAC-only answer yields a ResponseAPDU with null data and the same status words.
        if (data.length == 0) {
            return new ResponseAPDU(null, responseAPDU.getSW1(), responseAPDU.getSW2());
        }
        // Deciphered only after the MAC has matched.
        if (mode == MFPCard.CommunicationMode.Encrypted) {
            data = crypt(data, false);
        }
        return new ResponseAPDU(data, responseAPDU.getSW1(), responseAPDU.getSW2());
    }

    private byte[] crypt(byte[] data, boolean encrypt) {
        // A new LRICB instance each call, over updated key 1 of the session master key.
        Lrp_LRICB lricb = new Lrp_LRICB(mSecureSessionData.getSecureSessionMasterKeyLRP(), 1);
        // Four bytes, most significant first, as ByteBuffer writes by default: counter 2 gives 00
        // 00 00 02.
        byte[] counter = ByteBuffer.allocate(4).putInt(encryptionDecryptionCounter).array();
        byte[] result = encrypt ? lricb.doEnc(counter, 8, data, true) : lricb.doDec(counter, 8, data, true);
        // Both directions advance by the ciphertext length in blocks, since encrypt measures its
        // output and decrypt its input: 32 ciphertext bytes add 2 either way.
        encryptionDecryptionCounter += (encrypt ? result.length : data.length) / Constants.AES_BLOCK_BYTE_SIZE;
        return result;
    }

    private byte[] truncatedMac(byte[] input) {
        // A new CMAC each call, over updated key 0 of the session master key.
        byte[] mac = new Lrp_CMAC(mSecureSessionData.getSecureSessionMasterKeyLRP(), 0).doMac(input);
        byte[] truncated = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Keeps bytes 1, 3 and so on up to 15 of the 16-byte MAC.
            truncated[i] = mac[2 * i + 1];
        }
        return truncated;
    }
}
