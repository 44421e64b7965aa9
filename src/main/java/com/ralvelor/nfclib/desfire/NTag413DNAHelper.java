/*
 * Offers NTAG 413 DNA operations by mapping them onto inherited DESFire EV2 calls. The tag's
 * communication modes are translated to CommunicationType. Native commands go through sendCommand
 * with a command byte, header, data and the command and answer modes, and ISO file access uses the
 * inherited ISO helpers.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import app.desfire.ReaderContext;

/** The NTAG 413 DNA's commands over the DESFire EV2 command set. */
class NTag413DNAHelper extends DESFireEV2 {

    NTag413DNAHelper(ReaderContext readerContext) {
        super(readerContext);
    }

    private static CommunicationType toCommunicationType(INTag413DNA.CommunicationMode mode) {
        // FULL maps to Enciphered, MACed to MACed, and any other value, null included, to Plain.
        return mode == INTag413DNA.CommunicationMode.FULL ? CommunicationType.Enciphered
                : mode == INTag413DNA.CommunicationMode.MACed ? CommunicationType.MACed : CommunicationType.Plain;
    }

    public byte[] readData(int fileNo, int offset, int length, INTag413DNA.CommunicationMode mode, int expectedLength) {
        return readData(fileNo, offset, length, toCommunicationType(mode), expectedLength);
    }

    public void writeData(int fileNo, int offset, byte[] data, INTag413DNA.CommunicationMode mode) {
        writeData(fileNo, offset, data, toCommunicationType(mode));
    }

    /** ChangeFileSettings (0x5F), in full mode in a session, plain otherwise. */
    public void changeFileSettings(int fileNo, byte[] settings) {
        sendCommand((byte) 0x5F, new byte[]{(byte) fileNo}, settings, encipheredInSession(), CommunicationType.Plain);
    }

    /** GetFileSettings (0xF5). */
    public NTag413DNAFileSettings getFileSettingsForNtag413DNA(int fileNo) {
        // Command and answer both use the macedInSession mode; NTag413DNAFileSettingHelper turns
        // the raw answer into settings.
        return new NTag413DNAFileSettingHelper(sendCommand((byte) 0xF5, new byte[]{(byte) fileNo}, new byte[0],
                macedInSession(), macedInSession())).create();
    }

    /** GetFileCounters (0xF6): the SDM read counter, three bytes least significant first. */
    public int getNFCCounter(int fileNo) {
        // The command goes in macedInSession mode and the answer comes in encipheredInSession
        // mode.
        byte[] counters = sendCommand((byte) 0xF6, new byte[]{(byte) fileNo}, new byte[0], macedInSession(), encipheredInSession());
        // Only the first three answer bytes count, so 05 00 00 gives 5.
        return mUtility.bytesToInt(Arrays.copyOfRange(counters, 0, 3));
    }

    /** ReadData and WriteData go as their ISO-chained variants (0xAD, 0x8D). */
    @Override
    public byte getProperFrameCommand(byte cmd) {
        // 0xBD needs the cast because as a byte it is negative, while 0x3D fits as it is; other
        // commands keep the parent's mapping.
        return cmd == (byte) 0xBD ? (byte) 0xAD : cmd == 0x3D ? (byte) 0x8D : super.getProperFrameCommand(cmd);
    }

    /** ISO READ BINARY of the file by its short identifier. */
    public byte[] readBinary(byte[] fileId, int offset, int length) {
        return isoReadBinary(fileId, offset, length);
    }

    /** ISO UPDATE BINARY of the file by its short identifier. */
    public void updateBinary(byte[] fileId, int offset, byte[] data) {
        isoUpdateBinary(fileId, offset, data);
    }

    public void select(byte control, boolean option, byte[] identifier) {
        isoSelectFile(identifier, control);
    }

    /** Read_Sig (0x3C) of address 0: the 56-byte originality signature. */
    public byte[] readSignature() {
        // The command goes in macedInSession mode and the answer comes in encipheredInSession
        // mode, as with the counters.
        return sendCommand((byte) 0x3C, new byte[]{0x00}, new byte[0], macedInSession(), encipheredInSession());
    }

    /** SetConfiguration (0x5C): the option in the header, its data in full mode. */
    public void setConfiguration(NTAG413DNAConfigurationSettings settings) {
        // Unlike changeFileSettings, this always enciphers whatever the session state, and expects
        // a plain answer.
        sendCommand((byte) 0x5C, new byte[]{settings.getOption()}, settings.getData(), CommunicationType.Enciphered,
                CommunicationType.Plain);
    }

    /** The SDM MAC in AES mode, as {@link SUNMessageUtility} checks it. */
    public boolean verifySecureDynamicMessagingMac(byte[] key, byte[] uid, byte[] counter, byte[] macInput, byte[] mac) {
        // The arguments are reordered for the utility: MAC input before UID and counter, key
        // before MAC.
        return SUNMessageUtility.verifySecureDynamicMessagingMacAESMode(modulesObj, macInput, uid, counter, key, mac);
    }
}
