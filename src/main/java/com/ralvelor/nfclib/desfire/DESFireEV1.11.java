package com.ralvelor.nfclib.desfire;

import java.util.Objects;

import exceptions.AuthenticationException;
import exceptions.ParameterException;

import ndef.NdefMessage2;
import protobuf.lite.FlagStore;

import app.desfire.CardType;
import app.desfire.ReaderContext;

import o2.ErrorReporter;

import codec.DataSerializer;
import crypto.CipherEngine;
import util.Logger;

/**
 * Reader-side state for one DESFire EV1 card: the selected application, the ISO file level, the
 * authentication state and the IV. The methods below update this state as they send commands.
 */
class DESFireEV1 implements IDESFireEV1 {

    // Two counters stepped on each call; the parity of their sums picks between branches.
    private static int branchState;
    private static int BuildConfig = 1;
    public DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
    public CardType mType = CardType.A;
    public boolean mIsT4T = false;
    /**
     * -1 means no application has been selected yet. It differs from 0, so readNDEF still selects
     * the master application first.
     */
    public int mSelectedApplication = -1;
    public boolean isPICCMasterApplicationSelected = false;
    public IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
    /**
     * Set to 8 zero bytes whenever an application is selected.
     */
    public byte[] mIV = null;
    public boolean mIsAuthenticated = false;
    public final ReaderContext modulesObj;
    public final DataSerializer mUtility;

    @Override
    public byte[] readData(int fileNumber, int offset, int length, IDESFireEV1.CommunicationType commType,
                           int totalLength) {
        int step = BuildConfig + 55;
        branchState = step % 128;
        int parity = step % 2;
        try {
            if (parity != 0 ? (fileNumber | 0x6b) > 11 : (fileNumber & 0x7f) > 31) {
                throw new ParameterException(decodeString('\0', 63, 4550).intern());
            }
            // Offset and length each travel as 3-byte fields, so only non-negative values are
            // accepted here.
            if (offset < 0 || length < 0) {
                throw new ParameterException(decodeString('\0', 29, 5002).intern());
            }
            Logger listener = modulesObj.listener;
            Logger.LogLevel level = Logger.LogLevel.DEBUG;
            String tag = decodeString('\0', 10, 78).intern();
            String message = new StringBuilder().append(decodeString('\0', 30, 5031).intern()).append(fileNumber)
                    .append(decodeString('\ud27c', 9, 5061).intern()).append(offset)
                    .append(decodeString('\0', 9, 5070).intern()).append(length)
                    .append(decodeString('\u6405', 20, 5079).intern()).append(commType.name()).toString();
            listener.log(level, tag, message);
            byte instruction = getProperFrameCommand((byte) 0xbd);
            DataSerializer provider = ReaderContext.getProvider();
            // Frame parameters: 1 byte file number, 3 bytes offset, 3 bytes length (7 bytes in
            // all).
            byte[][] parts = {{(byte) fileNumber}, mUtility.toBytes(offset, 3), mUtility.toBytes(length, 3)};
            byte[] parameters = provider.concat(parts);
            // The request is sent with the adjusted communication type. The response below is
            // parsed with the caller's original commType.
            IDESFireEV1.CommunicationType cmType = getCommunicationTypeForReadDataAndRecordsCommands(commType);
            IDESFireEV1.CommandSet typeOfCommand = getCommandSet();
            DESFireCommand command = new DESFireCommand(instruction, parameters, cmType, typeOfCommand);
            command.setExpectedDataLength(length);
            typeOfCommand = getCommandSet();
            DESFireResponse response = new DESFireResponse(commType, typeOfCommand);
            if (length == 0) {
                int check = branchState + 113;
                BuildConfig = check % 128;
                if (check % 2 == 0) {
                    throw null;
                }
                // With no known file size, -1 leaves the response length open and relies on
                // padding to find the end of the data.
                if (totalLength == 0) {
                    response.setExpectedDataLength(-1);
                    response.paddingMethod = CipherEngine.PaddingType.PADDED;
                } else {
                    int before = branchState + 111;
                    BuildConfig = before % 128;
                    // Bytes left in the file, e.g. totalLength 100 at offset 20 expects 80 bytes.
                    response.setExpectedDataLength(totalLength - offset);
                    response.paddingMethod = CipherEngine.PaddingType.PADDED;
                    int after = branchState + 71;
                    BuildConfig = after % 128;
                }
            } else {
                response.setExpectedDataLength(length);
            }
            transceive(command, response);
            response.invalidResponse();
            byte[] output = response.getData();
            Logger listener1 = modulesObj.listener;
            String tag1 = decodeString('\0', 10, 78).intern();
            String s1 = new StringBuilder().append(decodeString('\0', 17, 5099).intern())
                    .append(mUtility.toHexString(output)).toString();
            listener1.log(level, tag1, s1);
            return output;
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = decodeString('\0', 19, 1180).intern();
            throw new AuthenticationException(message);
        }
    }

    @Override
    public NdefMessage2 readNDEF() {
        int step = BuildConfig + 7;
        branchState = step % 128;
        try {
            // LIMITED and RESTRICTED card types only produce a report; the read still goes ahead.
            if (mType == CardType.LIMITED) {
                int i2 = BuildConfig + 103;
                branchState = i2 % 128;
                ErrorReporter.getInstance().report(decodeString('\0', 65, 9841).intern());
            } else if (mType == CardType.RESTRICTED) {
                int i2 = branchState + 105;
                BuildConfig = i2 % 128;
                if (i2 % 2 == 0) {
                    ErrorReporter.getInstance().report(decodeString('\0', 37, 14566).intern());
                } else {
                    ErrorReporter.getInstance().report(decodeString('\0', 65, 9906).intern());
                }
            }
            // isT4T() is expected to refresh mIsT4T, so the flag is tested again after the call.
            if (!mIsT4T) {
                isT4T();
                if (!mIsT4T)
                    throw new ParameterException(decodeString('\0', 24, 9487).intern());
            }
            FlagStore ndef = null;

            if (getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                // The NDEF application is selected from the PICC master application (id 0). That
                // is why a different current selection is left first.
                if (mSelectedApplication != 0) {
                    selectApplication(0);
                }
                selectApplication(getNativeNdefAppInfo().appId);

                // Bytes 0..1 of file 2 hold the message length. They are byte-reversed before
                // conversion, and the message itself starts at offset 2.
                byte[] offset = readData(2, 0, 2);
                int capacity = mUtility.toInt(mUtility.reverse(offset));
                byte[] ndefMessage = readData(2, 2, capacity);

                if (ndefMessage != null)
                    ndef = new FlagStore(ndefMessage);
            } else {
                if (mSelectedApplication != 0) {
                    int i2 = BuildConfig + 121;
                    branchState = i2 % 128;
                    isoSelectMasterFile();
                    if (i2 % 2 != 0) {
                        throw null;
                    }
                }
                // Selection path: master file, then the NDEF DF by name, then the capability
                // container file.
                isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 4);
                isoSelectFileEFunderDF(mUtility.reverse(DESFireConstants.NDEF_FID_CC));
                // The NDEF file id is the 2 bytes at offset 9 of the capability container. Like
                // the length below, it is byte-reversed.
                byte[] ndefFileId = isoReadBinary(9, 2);
                if (ndefFileId == null) {
                    throw new ParameterException(decodeString('\0', 36, 9291).intern());
                }
                modulesObj.listener.log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                        new StringBuilder().append(decodeString('\u6203', 23, 9268).intern())
                                .append(mUtility.toHexString(ndefFileId)).toString());
                isoSelectFileEFunderDF(mUtility.reverse(ndefFileId));
                byte[] lengthBytes = isoReadBinary(0, 2);
                if (lengthBytes != null) {
                    int remaining = mUtility.toInt(mUtility.reverse(lengthBytes));
                    // A zero or negative length means there is no message to read, and it is
                    // rejected.
                    if (remaining <= 0) {
                        throw new ParameterException(decodeString('\0', 34, 9971).intern());
                    }
                    byte[] ndefMessage = new byte[mUtility.toInt(mUtility.reverse(lengthBytes))];
                    int i2 = branchState + 45;
                    BuildConfig = i2 % 128;
                    // Reads the file in blocks of 256 bytes, each starting after the 2-byte length prefix.
                    int block = 0;
                    while (true) {
                        // The final block copies only the bytes still owed. For example, a
                        // 600-byte message reads full blocks at offsets 2 and 258, then copies 88
                        // bytes from offset 514.
                        if (remaining <= 256) {
                            int lastOffset = block << 8;
                            byte[] lastChunk = isoReadBinary(lastOffset + 2, 0);
                            if (lastChunk != null) {
                                // A short final block means the file holds less than its length
                                // prefix claims.
                                if (lastChunk.length < remaining) {
                                    throw new ParameterException(decodeString('\0', 34, 9971).intern());
                                }
                                System.arraycopy(lastChunk, 0, ndefMessage, lastOffset, remaining);
                                ndef = new FlagStore(ndefMessage);
                            }
                            break;
                        }
                        remaining -= 256;
                        int chunkOffset = block << 8;
                        byte[] chunk = isoReadBinary(chunkOffset + 2, 0);
                        if (chunk == null) {
                            continue;
                        }
                        int i6 = branchState + 63;
                        BuildConfig = i6 % 128;
                        if (i6 % 2 == 0) {
                            System.arraycopy(chunk, 1, ndefMessage, block - 116, 30201);
                            block += 66;
                            continue;
                        }
                        // Every non-final block must supply a full 256 bytes, or the message would
                        // have a gap.
                        if (chunk.length < 256) {
                            throw new ParameterException(decodeString('\0', 34, 9971).intern());
                        }
                        System.arraycopy(chunk, 0, ndefMessage, chunkOffset, 256);
                        block++;
                    }
                }
            }

            if (ndef != null) {
                modulesObj.listener.log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                        new StringBuilder().append(decodeString('\u712f', 24, 10005).intern())
                                .append(mUtility.toHexString(ndef.toByteArray2())).toString());
                return ndef;
            }
            modulesObj.listener.log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(),
                    decodeString('\0', 29, 10029).intern());
            int i2 = branchState + 53;
            BuildConfig = i2 % 128;
            return ndef;
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = decodeString('\0', 19, 1180).intern();
            throw new AuthenticationException(message);
        }
    }

    @Override
    public byte[] readRecords(int fileNumber, int recordNumber, int expectedRecordNumbers,
                              int recordSize, IDESFireEV1.CommunicationType commType, int totalLength) {
        try {
            verifyReadRecordsParameters(fileNumber, recordNumber, expectedRecordNumbers);
            Logger.LogLevel level = Logger.LogLevel.DEBUG;
            modulesObj.listener.log(level, decodeString('\0', 10, 78).intern(), new StringBuilder()
                    .append(decodeString('\ue3a3', 33, 6789).intern()).append(fileNumber)
                    .append(decodeString('\0', 16, 6822).intern()).append(recordNumber)
                    .append(decodeString('\u9ed7', 14, 6838).intern()).append(expectedRecordNumbers)
                    .append(decodeString('\0', 13, 6852).intern()).append(recordSize)
                    .append(decodeString('\u6405', 20, 5079).intern()).append(commType.name())
                    .append(decodeString('\0', 12, 6865).intern()).append(totalLength).toString());
            byte instruction = getProperFrameCommand((byte) 0xbb);
            DataSerializer provider = ReaderContext.getProvider();
            byte[][] parts = new byte[3][];
            // Frame parameters: 1 byte file number, 3 bytes first record, 3 bytes record count.
            parts[0] = new byte[]{(byte) fileNumber};
            parts[1] = mUtility.toBytes(recordNumber, 3);
            parts[2] = mUtility.toBytes(expectedRecordNumbers, 3);
            byte[] data = provider.concat(parts);
            IDESFireEV1.CommunicationType commType2 = getCommunicationTypeForReadDataAndRecordsCommands(commType);
            IDESFireEV1.CommandSet cmdSet = getCommandSet();
            DESFireCommand command = new DESFireCommand(instruction, data, commType2, cmdSet);
            if (recordNumber == 0 && expectedRecordNumbers == 0) {
                int i6 = branchState + 11;
                BuildConfig = i6 % 128;
                command.setExpectedDataLength(totalLength);
                if (i6 % 2 == 0) {
                    throw null;
                }
            } else if (expectedRecordNumbers != 0) {
                // A fixed count gives an exact size, e.g. 3 records of 16 bytes expect 48 bytes.
                command.setExpectedDataLength(expectedRecordNumbers * recordSize);
            } else {
                int i7 = branchState + 103;
                BuildConfig = i7 % 128;
                if (i7 % 2 == 0) {
                    command.setExpectedDataLength(totalLength / (recordNumber / recordSize));
                } else {
                    // With a count of 0, the reply covers the records from recordNumber to the
                    // end. For example, totalLength 120, recordNumber 2 and size 10 expect 100
                    // bytes.
                    command.setExpectedDataLength(totalLength - recordNumber * recordSize);
                }
            }

            IDESFireEV1.CommandSet cmdSet2 = getCommandSet();
            DESFireResponse response = new DESFireResponse(commType, cmdSet2);
            if (recordNumber == 0) {
                int i6 = BuildConfig + 83;
                branchState = i6 % 128;
                if (i6 % 2 != 0) {
                    Objects.requireNonNull(null);
                    throw null;
                }
            }
            if (recordNumber == 0 && expectedRecordNumbers == 0) {
                // For all records, the response length is left at 0 and padding marks the end.
                response.setExpectedDataLength(0);
                response.paddingMethod = CipherEngine.PaddingType.PADDED;
                int i7 = branchState + 65;
                BuildConfig = i7 % 128;
            } else if (expectedRecordNumbers == 0) {
                response.setExpectedDataLength(totalLength - recordNumber * recordSize);
                response.paddingMethod = CipherEngine.PaddingType.PADDED;
            } else {
                response.setExpectedDataLength(expectedRecordNumbers * recordSize);
            }
            transceive(command, response);
            // Raises on an error status before any data is returned or logged.
            response.invalidResponse();

            byte[] output = response.getData();
            modulesObj.listener.log(level, decodeString('\0', 10, 78).intern(), new StringBuilder()
                    .append(decodeString('\u65b4', 20, 6877).intern()).append(mUtility.toHexString(output)).toString());
            int i6 = branchState + 125;
            BuildConfig = i6 % 128;
            return output;
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = decodeString('\0', 19, 1180).intern();
            throw new AuthenticationException(message);
        }
    }

    @Override
    public void selectApplication(int appId) {
        int step = BuildConfig + 3;
        branchState = step % 128;
        try {
            if (step % 2 != 0) {
                Objects.requireNonNull(null);
                throw null;
            }
            // The id is sent as 3 bytes, so it cannot exceed 0xFFFFFF.
            if (appId > 0xFFFFFF) {
                throw new ParameterException(decodeString('\0', 46, 2827).intern());
            }
            // The IV and auth type are reset before the command is sent, so they are reset even if
            // selection then fails.
            mIV = new byte[8];
            mCurrentAuth = IDESFireEV1.AuthType.Native;
            Logger.LogLevel level = Logger.LogLevel.DEBUG;
            modulesObj.listener.log(level, decodeString('\0', 10, 78).intern(), new StringBuilder()
                    .append(decodeString('\u76d2', 30, 2873).intern()).append(appId).toString());
            IDESFireEV1.CommunicationType plain = IDESFireEV1.CommunicationType.Plain;
            DESFireCommand command = new DESFireCommand((byte) 90, mUtility.toBytes(appId, 3), plain,
                    getCommandSet());
            DESFireResponse response = new DESFireResponse(plain, getCommandSet());
            transceive(command, response);
            // ISO framing reports status in SW1/SW2, while native framing carries it in the
            // response. Each is checked with its own routine.
            if (getCommandSet() == IDESFireEV1.CommandSet.ISO) {
                DESFireUtil.invalidResponseISO(response.getSW1SW2());
            } else {
                DESFireUtil.invalidResponse(response);
            }
            // The selection state is updated only after the status check has passed.
            mSelectedApplication = appId;
            DESFireConstants.SELECTED_ISO_FILE_TYPE selectedIsoFileType;
            // Any non-zero id is a DF; id 0 corresponds to the master file.
            if (appId != 0) {
                selectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.DF;
            } else {
                int i1 = BuildConfig + 61;
                branchState = i1 % 128;
                isPICCMasterApplicationSelected = true;
                selectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
            }

            mSelectedIsoFileType = selectedIsoFileType;
            // Authentication applies only to the previous selection, so the flag is always cleared
            // after a successful select.
            mIsAuthenticated = false;
            modulesObj.listener.log(level, decodeString('\0', 10, 78).intern(), decodeString('\0', 30, 2903).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = decodeString('\0', 19, 1180).intern();
            throw new AuthenticationException(message);
        }
    }
}
