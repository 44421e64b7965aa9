package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.g_2;

import app.desfire.CardType;
import app.desfire.ReaderContext;

import exceptions.AuthenticationException;
import exceptions.ParameterException;

import app.crypto.LogSink;

import o2.ErrorReporter;

import util.BlockOps;
import util.Logger;
import util.Logger.LogLevel;

import codec.DataSerializer;

class DESFireEV1 implements IDESFireEV1 {
    private static int opCounter;
    public final ReaderContext modulesObj;
    public final BlockOps mUtility;

    public DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType;

    public CardType mType;

    /**
     * Current application selected.
     */
    public int mSelectedApplication;

    /**
     * Authentication type
     */
    public IDESFireEV1.AuthType mCurrentAuth;

    /**
     * Tells if card was authenticated or not
     */
    public boolean mIsAuthenticated;
   private static int stateIndex;
    static {
       stateIndex = 1;
    }


   {
       mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
       mType = CardType.DEFAULT;
       mSelectedApplication = -1;
       mCurrentAuth = IDESFireEV1.AuthType.Native;
       mIsAuthenticated = false;

    }
    @Override
    public byte [] isoReadBinary(byte[] sfi, int offset, int length) {
        boolean ISO7816;
        String CAType;

        int zero = 0;
        if (this.mType == CardType.ISO) {
            ErrorReporter storageObj = ErrorReporter.getInstance();
            String message = decodeString((char) zero, 71,7792).intern();
            storageObj.report(message);
            int counter = opCounter + 123;
            stateIndex = counter % 128 ;
            counter %= 2 ;
        } else {
            ISO7816 = this.mType == CardType.NATIVE;
            if(ISO7816){
            ErrorReporter storageObj = ErrorReporter.getInstance();
            CAType = decodeString('\u9ad5', 71,7863).intern();
            storageObj.report(CAType);}
        }

        byte[] recvBuffer = null;

        DESFireCommand apdusCmd;
        DESFireResponse apdusRsp;

        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString((char) zero, 34,7314).intern());
            } else if (offset < 0 || length <= 0) {
                throw new ParameterException(decodeString('\u7b0e', 34,7934).intern());
            } else if (sfi == null) {
                throw new ParameterException(decodeString('\uefc8', 26,7968).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                CAType = decodeString((char) zero, 10,78).intern();
                String logMsg = (new StringBuilder(decodeString('\u9796', 32,7994).intern())).append(((DataSerializer) this.mUtility).toHexString(sfi)).append(decodeString('\ud27c', 9,5061).intern()).append(offset).append(decodeString((char) zero, 14,7756).intern()).append(length).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
                sfi = ((DataSerializer) this.mUtility).reverse(sfi);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                CAType = decodeString((char) zero, 10,78).intern();
                logMsg = (new StringBuilder(decodeString((char) zero, 17,7427).intern())).append(((DataSerializer) this.mUtility).toHexString(sfi)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
                apdusCmd = new DESFireCommand((byte) 176, (byte) (128 | sfi[1] & 31), (byte) offset, (byte) length, IDESFireEV1.CommunicationType.Plain);
                if (!this.mIsAuthenticated) {
                    apdusRsp = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
                } else {
                    apdusRsp = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, IDESFireEV1.CommandSet.ISO);
                    int counter = stateIndex + 43;
                    opCounter = counter % 128;
                    counter %= 2;
                }

                apdusRsp.setExpectedDataLength(length);
                transceive(apdusCmd, apdusRsp);
                apdusRsp.invalidResponse();
                recvBuffer = apdusRsp.getData();
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                CAType = decodeString((char) zero, 10,78).intern();
                logMsg = (new StringBuilder(decodeString((char) zero, 22,7770).intern())).append(((DataSerializer) this.mUtility).toHexString(recvBuffer)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString((char) zero, 19,1180).intern());
        }

        return recvBuffer;
    }

    @Override
    public byte[] isoReadRecords(byte recordNumber, byte modeP1P2, int expectedLength) {
        int counter = stateIndex + 91;
        opCounter = counter % 128;
        counter %= 2;
        boolean ISO7816 = this.mType == CardType.ISO;
        String CAType;
        if (ISO7816) {
            counter = opCounter + 93;
            stateIndex = counter % 128;
            counter %= 2;
            ErrorReporter storageObj = ErrorReporter.getInstance();
            CAType = decodeString('\udbf2', 72,8195).intern();
            storageObj.report(CAType);
        } else {
            boolean originator = this.mType == CardType.NATIVE;
            if(originator){
            ErrorReporter storageObj = ErrorReporter.getInstance();
            CAType = decodeString((char) 0, 72,8267).intern();
            String decodedErrMsg = CAType;
            storageObj.report(decodedErrMsg);
        }
        }

        byte[] recvBuffer = null;

        DESFireResponse respObj;

        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString('\u0000', 34,7314).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                CAType = decodeString('\u0000', 10,78).intern();
                String logMsg = new StringBuilder().append(decodeString('\u0000', 38,8339).intern()).append(recordNumber).append(decodeString('\u0000', 19,8377).intern()).append(modeP1P2).append(decodeString('\u0000', 14,7756).intern()).append(expectedLength).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
                DESFireCommand apdusCmd;
                if (expectedLength >= 0) {
                    apdusCmd = new DESFireCommand((byte) 178, recordNumber, modeP1P2, (byte) expectedLength, IDESFireEV1.CommunicationType.Plain);
                    if (this.mIsAuthenticated) {
                        respObj = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, IDESFireEV1.CommandSet.ISO);
                    } else {
                        respObj = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
                    }

                    respObj.setExpectedDataLength(expectedLength);
                    transceive(apdusCmd, respObj);
                    respObj.invalidResponse();
                    recvBuffer = respObj.getData();
                    loggerObj = this.modulesObj.listener;
                    logLevelDebugObj = LogLevel.DEBUG;
                    CAType = decodeString('\u0000', 10,78).intern();
                    logMsg = new StringBuilder().append(decodeString('\u5546', 23,8448).intern()).append(((DataSerializer) this.mUtility).toHexString(recvBuffer)).toString();
                    ((LogSink) loggerObj).log(logLevelDebugObj, CAType, logMsg);
                } else {
                    throw new ParameterException(decodeString('\u1e99', 52,8396).intern());
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }

        counter = stateIndex + 105;
        opCounter = counter % 128;
        counter %= 2;
        return recvBuffer;
    }

    @Override
    public void isoSelectFile(byte[] id, byte selector) {
        int counter = stateIndex + 45;
        opCounter = counter % 128;
        counter %= 2;
        String TAG = decodeString('\u0000', 10,78).intern();

        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString('\u0000', 34,7314).intern());
            } else if (id == null) {
                throw new ParameterException(decodeString('\u0000', 32,7561).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                String logMsg = new StringBuilder().append(decodeString('\u0000', 33,7593).intern()).append(((DataSerializer) this.mUtility).toHexString(id)).append(decodeString('\u0000', 19,7626).intern()).append(selector).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                byte[] apdusCmd = new byte[]{0, -92, selector, 12, (byte) id.length};
                BlockOps storageObj;
                byte[] chainData;
                // Selection by name (P1 = 4) sends the identifier unchanged
                if (selector != 4) {
                    storageObj = this.mUtility;
                    chainData = ((DataSerializer) storageObj).reverse(id);
                    counter = opCounter + 47;
                    stateIndex = counter % 128;
                    counter %= 2;
                } else {
                    counter = opCounter + 61;
                    stateIndex = counter % 128;
                    counter %= 2;
                    storageObj = this.mUtility;
                    chainData = id;
                }

                apdusCmd = ((DataSerializer) storageObj).concat(new byte[][]{apdusCmd, chainData});
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = new StringBuilder().append(decodeString('\u0000', 17,7427).intern()).append(((DataSerializer) this.mUtility).toHexString(((DataSerializer) this.mUtility).reverse(id))).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.INFO;
                logMsg = new StringBuilder().append(decodeString('\u0000', 23,461).intern()).append(((DataSerializer) this.mUtility).toHexString(apdusCmd)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                byte[] recvBuffer = ((g_2) this.modulesObj.reader).c(apdusCmd);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.INFO;
                logMsg = new StringBuilder().append(decodeString('\u8fe3', 20,484).intern()).append(((DataSerializer) this.mUtility).toHexString(recvBuffer)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                DESFireUtil.invalidResponseISO(recvBuffer);
                if (recvBuffer.length >= 2) {
                    counter = stateIndex + 77;
                    opCounter = counter % 128;
                    counter %= 2;
                    this.updateSelectedFileTypeAndAuthStatus(selector);
                }

                this.mSelectedApplication = -1;
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = decodeString('\u2227', 29,7645).intern();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }
    }

    @Override
    public void isoSelectFileEFunderDF(byte[] fid) {
        int counter = stateIndex + 119;
        opCounter = counter % 128;
        counter %= 2;
        String TAG = decodeString('\u0000', 10,78).intern();

        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString('\u0000', 34,7314).intern());
            } else if (fid == null) {
                throw new ParameterException(decodeString('\ube99', 36,7348).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                String logMsg = (new StringBuilder(decodeString('\u0000', 43,7384).intern())).append(((DataSerializer) this.mUtility).toHexString(fid)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                byte[] apdusCmd = new byte[5];
                apdusCmd[1] = -92;
                apdusCmd[3] = 12;
                if (fid.length != 0) {
                    counter = stateIndex + 107;
                    opCounter = counter % 128;
                    counter %= 2;
                    if (counter != 0) {
                        apdusCmd[3] = (byte) fid.length;
                    } else {
                        apdusCmd[4] = (byte) fid.length;
                    }
                }

                apdusCmd = ((DataSerializer) this.mUtility).concat(new byte[][]{apdusCmd, ((DataSerializer) this.mUtility).reverse(fid)});
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = new StringBuilder().append(decodeString('\u0000', 17,7427).intern()).append(((DataSerializer) this.mUtility).toHexString(((DataSerializer) this.mUtility).reverse(fid))).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.INFO;
                logMsg = new StringBuilder().append(decodeString('\u0000', 23,461).intern()).append(((DataSerializer) this.mUtility).toHexString(apdusCmd)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                byte[] recvBuffer = ((g_2) this.modulesObj.reader).c(apdusCmd);
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.INFO;
                logMsg = new StringBuilder().append(decodeString('\u8fe3', 20,484).intern()).append(((DataSerializer) this.mUtility).toHexString(recvBuffer)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                DESFireUtil.invalidResponseISO(recvBuffer);
                this.mSelectedApplication = -1;
                this.mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.EF;
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = decodeString('\u0000', 38,7444).intern();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                int next = opCounter + 91;
                stateIndex = next % 128;
                next %= 2;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }
    }

    @Override
    public void isoSelectMasterFile() {
        String TAG = decodeString('\u0000', 10,78).intern();
        try {
            Logger loggerObj = this.modulesObj.listener;
            LogLevel logLevelDebugObj = LogLevel.DEBUG;
            String logMsg = new StringBuilder().append(decodeString('\u8a18', 44,7482).intern()).append(((DataSerializer) this.mUtility).toHexString(new byte[]{0, -92, 0, 0})).toString();
            ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
            byte[] recvBuffer = ((g_2) this.modulesObj.reader).c(new byte[]{0, -92, 0, 0});
            DESFireUtil.invalidResponseISO(recvBuffer);
            this.mSelectedApplication = 0;
            this.mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
            this.mCurrentAuth = IDESFireEV1.AuthType.Native;
            this.mIsAuthenticated = false;
            loggerObj = this.modulesObj.listener;
            logLevelDebugObj = LogLevel.DEBUG;
            String logMsg1 = decodeString('\u3e12', 35,7526).intern();
            ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg1);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }

        int counter = opCounter + 51;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            // Throws ArithmeticException when the counter is even
            int quotient = 23 / 0;
        }
    }

    @Override
    public void isoUpdateBinary(byte[] sfi, int offset, byte[] data) {
        String general = decodeString('\u0000', 10,78).intern();
        byte aux;
        try {
            if (this.getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                throw new ParameterException(decodeString('\u0000', 34,7314).intern());
            } else if (data == null) {
                throw new ParameterException(decodeString('\u0000', 23,8026).intern());
            } else if (data.length > 55) {
                throw new ParameterException(decodeString('\ue8b9', 49,8049).intern());
            } else if (offset < 0) {
                throw new ParameterException(decodeString('\u0000', 31,8098).intern());
            } else {
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                String logMsg = (new StringBuilder(decodeString('\u1234', 35,8129).intern())).append(((DataSerializer) this.mUtility).toHexString(sfi)).append(decodeString('\ud27c', 9,5061).intern()).append(offset).append(decodeString('\ua7a6', 7,5250).intern()).append(((DataSerializer) this.mUtility).toHexString(data)).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, general, logMsg);
                byte[] fileId;
                if ((sfi == null ? false : true)) {
                    fileId = ((DataSerializer) this.mUtility).reverse(sfi);
                    loggerObj = this.modulesObj.listener;
                    logLevelDebugObj = LogLevel.DEBUG;
                    logMsg = new StringBuilder().append(decodeString((char) 0, 17,7427).intern()).append(((DataSerializer) this.mUtility).toHexString(fileId)).toString();
                    ((LogSink) loggerObj).log(logLevelDebugObj, general, logMsg);
                } else {
                    fileId = sfi;
                }

                if ((sfi == null ? 0 : 1) == 1) {
                    aux = (byte)(fileId[1] & 31 | 128);
                } else {
                    // Without a file identifier, P1 carries the high bits of the offset
                    int counter = opCounter + 39;
                    stateIndex = counter % 128;
                    counter %= 2;
                    aux = (byte)((byte)(offset >> 8) & 127);
                    counter = stateIndex + 101;
                    opCounter = counter % 128;
                    counter %= 2;
                }

                DESFireCommand apdusCmd = new DESFireCommand((byte)214, aux, (byte)offset,data,IDESFireEV1.CommunicationType.Plain);
                IDESFireEV1.CommandSet CommandSet = this.getCommandSet();
                DESFireResponse respObj = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, CommandSet);
                transceive(apdusCmd, respObj);
                respObj.invalidResponse();
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                logMsg = decodeString((char) 0, 31,8164).intern();
                ((LogSink) loggerObj).log(logLevelDebugObj, general, logMsg);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }
    }

    @Override
    public void limitedCredit(int fileNumber, int value, CommunicationType securityLevel) {
        int counter = stateIndex + 55;
        opCounter = counter % 128;
        counter %= 2;
        try {
            if (value < 0) {
                throw new ParameterException(decodeString('\u0000', 63,6118).intern());
            } else if ((127 & fileNumber) > 31) {
                throw new ParameterException(decodeString('\u0000', 63,4550).intern());
            } else {
                byte[] valueData = null;
                Logger loggerObj = this.modulesObj.listener;
                LogLevel logLevelDebugObj = LogLevel.DEBUG;
                String TAG = decodeString('\u0000', 10,78).intern();
                String logMsg = (new StringBuilder(decodeString('\u0000', 35,6181).intern())).append(fileNumber).append(decodeString('\uea5d', 8,5866).intern()).append(value).append(decodeString('\u6405', 20,5079).intern()).append(securityLevel.name()).toString();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                valueData = ((DataSerializer) this.mUtility).intToBytes(value, 4);
                DESFireCommand apdusCmd = new DESFireCommand((byte)28, new byte[]{(byte)fileNumber}, valueData, securityLevel,this.getCommandSet());
                DESFireResponse respObj = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, this.getCommandSet());
                this.transceive(apdusCmd, respObj);
                respObj.invalidResponse();
                loggerObj = this.modulesObj.listener;
                logLevelDebugObj = LogLevel.DEBUG;
                TAG = decodeString('\u0000', 10,78).intern();
                logMsg = decodeString('\u0000', 26,6216).intern();
                ((LogSink) loggerObj).log(logLevelDebugObj, TAG, logMsg);
                int next = stateIndex + 89;
                opCounter = next % 128;
                next %= 2;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new AuthenticationException(decodeString('\u0000', 19,1180).intern());
        }
    }
}
