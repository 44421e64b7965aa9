package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;
import java.util.Arrays;
import java.util.Objects;

import app.desfire.CardType;
import app.desfire.ReaderContext;

import util.Logger;
import codec.DataSerializer;
import codec.DataSerializer;
import app.crypto.LogSink;
import o2.ErrorReporter;
import exceptions.AuthenticationException;
import exceptions.ParameterException;

class DESFireEV1 implements IDESFireEV1 {

	// Counters for the opaque branch checks; every method steps them on its way.
	private static int predicateState;
	private static int predicateSeed = 1;

	public CardType 		mType 		= CardType.DEFAULT;
	public AuthType 		mCurrentAuth    = AuthType.Native;
	public final DataSerializer	mUtility;
	public byte[]			mIV			= null;
	public boolean 		mIsAuthenticated= false;

	public final ReaderContext	modulesObj;



@Override
public void changeKeySettings(EV1KeySettings keySettings)
{


    if (keySettings == null)
    {
        throw new ParameterException(decodeString('\uadae', 26, 997).intern());

    }
    if (!mIsAuthenticated)
    {
        throw new ParameterException(decodeString('\0', 49, 1023).intern());
    }

  try
  {
        byte []data = keySettings.toByteArray();
        Logger logger = this.modulesObj.listener;
        Logger.LogLevel logRequest = Logger.LogLevel.DEBUG;
        String tag = decodeString('\0', 10, 78).intern();
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString('\uc239', 33, 1072).intern());
        sb.append(((DataSerializer) mUtility).toHexString(keySettings.toByteArray()));
        ((LogSink) logger).log(logRequest,tag,sb.toString());

        if (data == null)
        {

            throw new ParameterException(decodeString('\0', 44, 1105).intern());
        }
        int state = predicateState + 39;
        predicateSeed = state % 128;
        if (state % 2 == 0)
        {
            Objects.requireNonNull(null);
            throw null;
        }
        if (data.length == 0)
        {

            throw new ParameterException(decodeString('\0', 44, 1105).intern());
        }
        byte dataBytes[] = new byte[1];

        dataBytes[0]  = data[0];
        DESFireCommand command = new DESFireCommand((byte)0x54,null,dataBytes,
                CommunicationType.Enciphered,getCommandSet());
        DESFireResponse rsp = new DESFireResponse(CommunicationType.MACed, getCommandSet());
        transceive(command, rsp);
        DESFireUtil.invalidResponse(rsp);

        ((LogSink) modulesObj.listener).log(logRequest, decodeString('\0', 10, 78).intern(), decodeString('\0', 31, 1149).intern());
    }
  catch (ArrayIndexOutOfBoundsException e)
  {

      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
  }
  int state = predicateState + 117;
  predicateSeed = state % 128;
  if (state % 2 == 0)
  {
      Objects.requireNonNull(null);
      throw null;
  }

}

public boolean checkMAC(DESFireResponse response)
{
    /*
     * If response is successful, MAC must be checked and removed
     */
      
    if (response == null)
    {
        int state = predicateSeed + 121;
        predicateState = state % 128;
        return false;
    }
    byte[] macValues = new byte[0];
    byte[] generatedMAC = new byte[0];
    switch (mCurrentAuth)
    {
            
        case Native:
            if (response.mData.length >=4)
            {
                macValues =  Arrays.copyOfRange(response.mData, response.mData.length  - 4, response.mData.length);
                byte[] tmpData = Arrays.copyOfRange(response.mData, 0, response.mData.length  - 4);
                generatedMAC = generateCMACNative(tmpData);
                break;
            }
            else
            {
                return true;
            }
        case ISO:
            if (response.mData.length >=8)
            {
                macValues =  Arrays.copyOfRange(response.mData, response.mData.length  - 8, response.mData.length);
                generatedMAC = generateCMACISO(((DataSerializer) mUtility).appendByte(Arrays.copyOfRange(response.mData, 0, response.mData.length  - 8),response.mSW2));
                StringBuilder sbInput = new StringBuilder().append(decodeString('\uf8e1', 10, 10352).intern());
                byte[] macInput = ((DataSerializer) mUtility).appendByte(Arrays.copyOfRange(response.mData, 0, response.mData.length  - 8),response.mSW2);
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 5, 10347).intern(), android.support.v4.media.a_2.b((DataSerializer) mUtility, macInput, sbInput));
                StringBuilder sbGenerated = new StringBuilder();
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 5, 10347).intern(), android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 16, 10362), sbGenerated), generatedMAC, sbGenerated));
                StringBuilder sbIV = new StringBuilder();
                ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 5, 10347).intern(), android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decodeString('\0', 23, 10378), sbIV), mIV, sbIV));
                mIV = macValues;
                break;
            }
            else
            {
                int state = predicateState + 117;
                predicateSeed = state % 128;
                return true;
            }
        case AES:
            if (response.mData.length >=8)
            {
                macValues =  Arrays.copyOfRange(response.mData, response.mData.length  - 8, response.mData.length);

                byte[] data = ((DataSerializer) mUtility).appendByte(Arrays.copyOfRange(response.mData, 0, response.mData.length  - 8),response.mSW2);
                mIV =generateCMACAES(data);
                generatedMAC = Arrays.copyOfRange(mIV, 0, 8);
                int state = predicateState + 123;
                predicateSeed = state % 128;
                break;
            }
            else
            {
                return true;
            }
        default:
            break;
    }
    if (Arrays.equals(generatedMAC, macValues))
    {
        int state = predicateSeed + 85;
        predicateState = state % 128;
        response.mData = (Arrays.copyOfRange(response.mData, 0, response.mData.length - generatedMAC.length));
    }
    else
    {
        int state = predicateSeed + 55;
        predicateState = state % 128;
        if (state % 2 != 0)
        {
            Objects.requireNonNull(null);
            throw null;
        }
        return false;
    }

    return true;

}

@Override
public void clearRecordFile(int fileno, CommunicationType communication)
{
  int state = predicateState + 53;
  predicateSeed = state % 128;
  boolean altCheck = state % 2 == 0;

  try
  {
      if (!(altCheck ? (fileno | 0x49) > 80 : (fileno & 0x7f) > 31))
      {
          Logger logger = this.modulesObj.listener;
          Logger.LogLevel logRequest = Logger.LogLevel.DEBUG;
          String tag = decodeString('\0', 10, 78).intern();
          StringBuilder sb = new StringBuilder();
          sb.append(decodeString('\0', 37, 7107).intern());
          sb.append(fileno);
          sb.append(decodeString('\u6405', 20, 5079).intern());
          sb.append(communication.name());
          ((LogSink) logger).log(logRequest,tag,sb.toString());

          byte data[] = new byte[1];
          data[0] = (byte)fileno; 
          DESFireCommand command = new DESFireCommand((byte)0xEB,data,getCommunicationTypeForReadDataAndRecordsCommands(communication),getCommandSet());
          DESFireResponse rsp = new DESFireResponse(CommunicationType.Plain, getCommandSet());
          transceive(command, rsp);
          rsp.invalidResponse();
          ((LogSink) modulesObj.listener).log(logRequest, decodeString('\0', 10, 78).intern(), decodeString('\0', 31, 7144).intern());

      }
      else
      {
          throw new ParameterException(decodeString('\0', 63, 4550).intern());
      }
  }
  catch (ArrayIndexOutOfBoundsException e)
  {

      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
  }
  state = predicateState + 113;
  predicateSeed = state % 128;
  if (state % 2 == 0)
  {
      Objects.requireNonNull(null);
      throw null;
  }
}

@Override
public void commitTransaction()
{
    int state = predicateState + 123;
    predicateSeed = state % 128;
    if (mType == CardType.RESTRICTED)
    {
        ErrorReporter.getInstance().report(decodeString('\u5cd8', 74, 7175).intern());
        state = predicateSeed + 25;
        predicateState = state % 128;
    }

  try
  {
      DESFireCommand command = new DESFireCommand((byte)0xC7,CommunicationType.Plain,getCommandSet());
      DESFireResponse rsp = new DESFireResponse(CommunicationType.Plain, getCommandSet());
      transceive(command, rsp);
      rsp.invalidResponse();
      ((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\0', 10, 78).intern(), decodeString('\ub45b', 33, 7249).intern());
  }
  catch (ArrayIndexOutOfBoundsException e)
  {

      throw new AuthenticationException(decodeString('\0', 19, 1180).intern());
  }

}
public void createFileIntern(byte[] fileno, DESFireFile.FileSettings settings)
{
		  int state = predicateState + 25;
		  predicateSeed = state % 128;
		  String tag = decodeString('\0', 10, 78).intern();
		  String filenoLabel = decodeString('\u311c', 37, 4203).intern();
		  String settingsLabel = decodeString('\u3bbc', 15, 4240).intern();
		  byte command = 0;
		  byte[] data = Arrays.copyOf(fileno, fileno.length);
		  switch (settings.type)
		  {
		      case DataStandard:
		      {
		          command = (byte)0xCD;
		          DESFireFile.DataFileSettings dataSettings = (DESFireFile.DataFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.DataFileSettings.toByteArray(dataSettings)});
		          StringBuilder sb = android.support.v4.media.c_2.b(filenoLabel).append(((DataSerializer) this.mUtility).toByteString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, d_2.c((DataSerializer) mUtility, DESFireFile.DataFileSettings.toByteArray(dataSettings), sb));
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\0', 43, 3189).intern() + dataSettings.fileSize + decodeString('\u261a', 21, 3232).intern() + dataSettings.changeAccess + decodeString('\u8c9b', 18, 3253).intern() + dataSettings.readAccess + decodeString('\0', 22, 3271).intern() + dataSettings.readWriteAccess + decodeString('\0', 20, 3293).intern() + dataSettings.writeAccess + decodeString('\u7dea', 20, 3313).intern() + dataSettings.comSettings.name());
		          break;
		      }
		      case DataBackup:
		      {
		          command = (byte)0xCB;
		          DESFireFile.DataFileSettings dataSettings = (DESFireFile.DataFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.DataFileSettings.toByteArray(dataSettings)});
		          StringBuilder sb = android.support.v4.media.c_2.b(filenoLabel).append(((DataSerializer) this.mUtility).toByteString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, d_2.c((DataSerializer) mUtility, DESFireFile.DataFileSettings.toByteArray(dataSettings), sb));
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\0', 44, 4255).intern() + dataSettings.fileSize + decodeString('\0', 22, 3381).intern() + dataSettings.changeAccess + decodeString('\ued88', 19, 3403).intern() + dataSettings.readAccess + decodeString('\u1817', 23, 3422).intern() + dataSettings.readWriteAccess + decodeString('\u0fec', 21, 3445).intern() + dataSettings.writeAccess + decodeString('\u6936', 21, 3466).intern() + dataSettings.comSettings.name());
		          state = predicateState + 75;
		          predicateSeed = state % 128;
		          break;
		      }
		      case RecordCyclic:
		      {
		          command = (byte)0xC0;
		          DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.RecordFileSettings.toByteArray(recordSettings)});
		          StringBuilder sb = android.support.v4.media.c_2.b(filenoLabel).append(((DataSerializer) this.mUtility).toByteString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, d_2.c((DataSerializer) mUtility, DESFireFile.RecordFileSettings.toByteArray(recordSettings), sb));
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\0', 55, 3656).intern() + recordSettings.maxNumberOfRecords + decodeString('\0', 18, 3711).intern() + recordSettings.recordSize + decodeString('\0', 23, 3729).intern() + recordSettings.currentNumberOfRecords + decodeString('\ubcb3', 22, 4361).intern() + recordSettings.changeAccess + decodeString('\u4ad6', 19, 3773).intern() + recordSettings.readAccess + decodeString('\0', 23, 3792).intern() + recordSettings.readWriteAccess + decodeString('\u4db9', 22, 4383).intern() + recordSettings.writeAccess + decodeString('\u5a90', 21, 3836).intern() + recordSettings.comSettings.name());
		          break;
		      }
		      case RecordLinear:
		      {
		          command = (byte)0xC1;
		          DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.RecordFileSettings.toByteArray(recordSettings)});
		          StringBuilder sb = android.support.v4.media.c_2.b(filenoLabel).append(((DataSerializer) this.mUtility).toByteString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, d_2.c((DataSerializer) mUtility, DESFireFile.RecordFileSettings.toByteArray(recordSettings), sb));
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\udce0', 57, 4405).intern() + recordSettings.maxNumberOfRecords + decodeString('\0', 18, 3912).intern() + recordSettings.recordSize + decodeString('\u2788', 23, 3930).intern() + recordSettings.currentNumberOfRecords + decodeString('\0', 22, 3953).intern() + recordSettings.changeAccess + decodeString('\u71ff', 19, 3975).intern() + recordSettings.readAccess + decodeString('\uf313', 23, 3994).intern() + recordSettings.readWriteAccess + decodeString('\u0c2b', 21, 4017).intern() + recordSettings.writeAccess + decodeString('\uebf3', 21, 4038).intern() + recordSettings.comSettings.name());
		          break;
		      }
		      case Value:
		      {
		          command = (byte)0xCC;
		          DESFireFile.ValueFileSettings valueSettings = (DESFireFile.ValueFileSettings)settings;
		          data = ((DataSerializer) mUtility).concat(new byte[][]{data, DESFireFile.ValueFileSettings.toByteArray(valueSettings)});
		          StringBuilder sb = android.support.v4.media.c_2.b(filenoLabel).append(((DataSerializer) this.mUtility).toByteString(fileno)).append(settingsLabel);
		          ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, d_2.c((DataSerializer) mUtility, DESFireFile.ValueFileSettings.toByteArray(valueSettings), sb));
		          if (valueSettings.lowerLimit >= Integer.MIN_VALUE)
		          {
		              state = predicateState + 57;
		              predicateSeed = state % 128;
		              if (state % 2 == 0)
		              {
		                  Objects.requireNonNull(null);
		                  throw null;
		              }
		              if (valueSettings.lowerLimit != -1)
		              {
		                  if (valueSettings.upperLimit < Integer.MIN_VALUE || valueSettings.upperLimit == -1)
		                  {
		                      throw new ParameterException(decodeString('\0', 31, 4330).intern());
		                  }
		            	  ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\0', 45, 3487).intern() + valueSettings.lowerLimit + decodeString('\0', 18, 3532).intern() + valueSettings.upperLimit + decodeString('\0', 22, 3550).intern() + valueSettings.changeAccess + decodeString('\ub94a', 19, 3572).intern() + valueSettings.readAccess + decodeString('\0', 23, 3591).intern() + valueSettings.readWriteAccess + decodeString('\udc18', 21, 3614).intern() + valueSettings.writeAccess + decodeString('\0', 21, 3635).intern() + valueSettings.comSettings.name());
		                  state = predicateState + 57;
		                  predicateSeed = state % 128;
		                  break;
		              }
		          }
		          throw new ParameterException(decodeString('\0', 31, 4299).intern());
		      }
		      default:
		      {
		          throw new ParameterException(decodeString('\ucae7', 17, 4462).intern());
		      }
		  }

		  DESFireCommand command_1 = new DESFireCommand(command, data,getCommandCommunicationMode(command), getCommandSet());
		  DESFireResponse rsp = new DESFireResponse(getCommandCommunicationMode(command), getCommandSet());
		  transceive(command_1, rsp);
		  rsp.invalidResponse();
		  ((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, tag, decodeString('\udb68', 33, 4479).intern());
		  state = predicateSeed + 95;
		  predicateState = state % 128;
		  if (state % 2 != 0)
		  {
		      state = 37 / 0;
		  }

}

}
