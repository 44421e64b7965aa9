package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.g_2;
import util.BlockOps;
import util.Logger;
import api.TagInfoProvider;
import exceptions.AuthenticationException;
import exceptions.ParameterException;
import java.util.Arrays;
import app.crypto.LogSink;
import app.desfire.ReaderContext;
import codec.DataSerializer;

class DESFireEV1 implements IDESFireEV1
{
	// call counters; their parity decides a few branches below
	private static int opCounter;
	private static int BuildConfig = 1;
	public int mSelectedApplication = -1;
	public final ReaderContext modulesObj;
	public final BlockOps mUtility;
	private static long getReader;

	public int getFreeMemoryHelper(final IDESFireEV1.CommunicationType writecmd,
	                               final IDESFireEV1.CommunicationType readcmd) {
		int freeMemory;
		try {
			final DESFireCommand command = new DESFireCommand((byte) 110,
					writecmd, this.getCommandSet());
			final DESFireResponse response = new DESFireResponse(readcmd,
					this.getCommandSet());
			transceive(command, response);

			response.invalidResponse();

			// no exception at this point, the response is good !

			final byte[] mValue = response.getData();
			Logger logger = this.modulesObj.listener;
			Logger.LogLevel level = Logger.LogLevel.DEBUG;
			String tag = decodeString('\u0000', 10, 78).intern();
			StringBuilder builder = new StringBuilder();
			String prefix = decodeString('\ubd02', 19, 3026).intern();
			String hex = ((DataSerializer) this.mUtility).toHexString(mValue);
			String message = builder.append(prefix).append(hex).toString();
			((LogSink) logger).log(level, tag, message);
			logger = this.modulesObj.listener;
			tag = decodeString('\u0000', 10, 78).intern();
			builder = new StringBuilder();
			prefix = decodeString('\ubd02', 19, 3026).intern();
			BlockOps utility = this.mUtility;
			byte[] reversed = ((DataSerializer) utility).reverseBytes(mValue);
			hex = ((DataSerializer) utility).toHexString(reversed);
			message = builder.append(prefix).append(hex).toString();
			((LogSink) logger).log(level, tag, message);
			freeMemory = ((DataSerializer) this.mUtility).toInt(mValue);
		} catch (ArrayIndexOutOfBoundsException arrayexception) {
			String message = decodeString('\u0000', 19, 1180)
					.intern();
			throw new AuthenticationException(message);
		}

		int counter = opCounter + 89;
		BuildConfig = counter % 128;
		if (counter % 2 != 0) {
			return freeMemory;
		}
		// deliberately raises a NullPointerException for this counter parity
		throw null;
	}

	@Override
	public int[] getISOFileIDs() {
		try{
			final DESFireCommand command = new DESFireCommand(
					(byte) 0x61, CommunicationType.Plain, this.getCommandSet());
			final DESFireResponse response = new DESFireResponse(
					CommunicationType.Plain, this.getCommandSet());
			transceive(command, response);

			response.invalidResponse();
			final byte[] mRespBuffer = response.getData();
			((LogSink) modulesObj.listener).log(Logger.LogLevel.DEBUG , decodeString('\u0000', 10, 78).intern(), decodeString('\u0000', 22, 3106).intern() + ((DataSerializer) this.mUtility).toHexString(mRespBuffer));

			int[] keyVersionIds = new int[mRespBuffer.length / 2];
			int counter =  BuildConfig + 53;
			opCounter = counter % 128;
			int parity = counter % 2;
			for (int i = 0; i < keyVersionIds.length; i++) {
				int loopCounter = opCounter + 83;
				BuildConfig = loopCounter % 128;
				keyVersionIds[i] = ((DataSerializer) this.mUtility).toInt((Arrays.copyOfRange(mRespBuffer, i << 1, (i << 1) + 2)));
			}
			return keyVersionIds;
		}catch (final ArrayIndexOutOfBoundsException arrayexception){
			throw new AuthenticationException(decodeString('\u0000', 19, 1180).intern());
		}
	}

	@Override
	public DESFireFile.FileSettings getFileSettings(final int fileNo) {
		try {
			Logger logger = this.modulesObj.listener;
			Logger.LogLevel level = Logger.LogLevel.DEBUG;
			String tag = decodeString('\u0000', 10, 78).intern();
			StringBuilder builder = new StringBuilder();
			String prefix = decodeString('\u391a', 37, 3128).intern();
			String message = builder.append(prefix).append(fileNo).toString();
			((LogSink) logger).log(level, tag, message);
			byte[] requestBuffer = new byte[]{(byte) fileNo};
			IDESFireEV1.CommunicationType commType = IDESFireEV1.CommunicationType.Plain;
			IDESFireEV1.CommandSet commandSet = this.getCommandSet();
			DESFireCommand command = new DESFireCommand((byte) -11, requestBuffer,
					commType, commandSet);
			commandSet = this.getCommandSet();
			DESFireResponse response = new DESFireResponse(commType, commandSet);
			this.transceive(command, response);
			byte[] mRespBuffer = response.getData();
			response.invalidResponse();
			logger = this.modulesObj.listener;
			builder = new StringBuilder();
			prefix = decodeString('\u0000', 24, 3165).intern();
			String hex = ((DataSerializer) this.mUtility).toHexString(mRespBuffer);
			message = builder.append(prefix).append(hex).toString();
			((LogSink) logger).log(level, tag, message);
			DESFireFile.FileType fileType = DESFireFile.FileType.get(mRespBuffer[0]);
			switch (fileType) {
				case DataStandard: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int fileSize = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 7));
					DESFireFile.StdDataFileSettings settings = new DESFireFile.StdDataFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 43, 3189).intern()).append(settings.fileSize)
							.append(decodeString('\u261a', 21, 3232).intern()).append(settings.changeAccess)
							.append(decodeString('\u8c9b', 18, 3253).intern()).append(settings.readAccess)
							.append(decodeString('\u0000', 22, 3271).intern()).append(settings.readWriteAccess)
							.append(decodeString('\u0000', 20, 3293).intern()).append(settings.writeAccess)
							.append(decodeString('\u7dea', 20, 3313).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				case DataBackup: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int fileSize = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 7));
					DESFireFile.BackupDataFileSettings settings = new DESFireFile.BackupDataFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 48, 3333).intern()).append(settings.fileSize)
							.append(decodeString('\u0000', 22, 3381).intern()).append(settings.changeAccess)
							.append(decodeString('\ued88', 19, 3403).intern()).append(settings.readAccess)
							.append(decodeString('\u1817', 23, 3422).intern()).append(settings.readWriteAccess)
							.append(decodeString('\u0fec', 21, 3445).intern()).append(settings.writeAccess)
							.append(decodeString('\u6936', 21, 3466).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				case Value: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int lowerLimit = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 8));
					int upperLimit = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 8, 12));
					int limitedCredit = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 12, 16));
					boolean limitedCreditEnabled = (mRespBuffer[16] & 1) == 1;
					boolean getFreeValueEnabled = (mRespBuffer[16] & 2) == 2;
					DESFireFile.ValueFileSettings settings = new DESFireFile.ValueFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, lowerLimit, upperLimit, limitedCredit, limitedCreditEnabled, getFreeValueEnabled);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 45, 3487).intern()).append(settings.lowerLimit)
							.append(decodeString('\u0000', 18, 3532).intern()).append(settings.upperLimit)
							.append(decodeString('\u0000', 22, 3550).intern()).append(settings.changeAccess)
							.append(decodeString('\ub94a', 19, 3572).intern()).append(settings.readAccess)
							.append(decodeString('\u0000', 23, 3591).intern()).append(settings.readWriteAccess)
							.append(decodeString('\udc18', 21, 3614).intern()).append(settings.writeAccess)
							.append(decodeString('\u0000', 21, 3635).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				case RecordCyclic: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int recordSize = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 7));
					int maxRecords = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 7, 10));
					int currentRecords = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 10, 13));
					DESFireFile.CyclicRecordFileSettings settings = new DESFireFile.CyclicRecordFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxRecords, currentRecords);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 55, 3656).intern()).append(settings.maxNumberOfRecords)
							.append(decodeString('\u0000', 18, 3711).intern()).append(settings.recordSize)
							.append(decodeString('\u0000', 23, 3729).intern()).append(settings.currentNumberOfRecords)
							.append(decodeString('\u4dc4', 21, 3752).intern()).append(settings.changeAccess)
							.append(decodeString('\u4ad6', 19, 3773).intern()).append(settings.readAccess)
							.append(decodeString('\u0000', 23, 3792).intern()).append(settings.readWriteAccess)
							.append(decodeString('\u0000', 21, 3815).intern()).append(settings.writeAccess)
							.append(decodeString('\u5a90', 21, 3836).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				case RecordLinear: {
					IDESFireEV1.CommunicationType fileCommType = IDESFireEV1.CommunicationType.get(mRespBuffer[1]);
					byte readAccess = (byte) (mRespBuffer[3] >> 4 & 15);
					byte writeAccess = (byte) (mRespBuffer[3] & 15);
					byte readWriteAccess = (byte) (mRespBuffer[2] >> 4 & 15);
					byte changeAccess = (byte) (mRespBuffer[2] & 15);
					int recordSize = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 4, 7));
					int maxRecords = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 7, 10));
					int currentRecords = ((DataSerializer) this.mUtility).toInt(Arrays.copyOfRange(mRespBuffer, 10, 13));
					DESFireFile.LinearRecordFileSettings settings = new DESFireFile.LinearRecordFileSettings(fileCommType, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxRecords, currentRecords);
					logger = this.modulesObj.listener;
					message = new StringBuilder()
							.append(decodeString('\u0000', 55, 3857).intern()).append(settings.maxNumberOfRecords)
							.append(decodeString('\u0000', 18, 3912).intern()).append(settings.recordSize)
							.append(decodeString('\u2788', 23, 3930).intern()).append(settings.currentNumberOfRecords)
							.append(decodeString('\u0000', 22, 3953).intern()).append(settings.changeAccess)
							.append(decodeString('\u71ff', 19, 3975).intern()).append(settings.readAccess)
							.append(decodeString('\uf313', 23, 3994).intern()).append(settings.readWriteAccess)
							.append(decodeString('\u0c2b', 21, 4017).intern()).append(settings.writeAccess)
							.append(decodeString('\uebf3', 21, 4038).intern()).append(settings.comSettings.name())
							.toString();
					((LogSink) logger).log(level, tag, message);

					return settings;
				}
				default:
					throw new ParameterException(decodeString('\u0000', 24, 4059).intern());
			}
		} catch (ArrayIndexOutOfBoundsException arrayexception) {
			String message = decodeString('\u0000', 19, 1180).intern();
			throw new AuthenticationException(message);
		}
	}

	@Override
	public EV1KeySettings getKeySettings() {
		EV1PICCKeySettings settings;
		try {
			final DESFireCommand sendData = new DESFireCommand(
					(byte) 69, CommunicationType.Plain,
					this.getCommandSet());
			final DESFireResponse recvData = new DESFireResponse(
					CommunicationType.Plain, this.getCommandSet());

			transceive(sendData, recvData);

			DESFireUtil.invalidResponse(recvData);

		/*
		 * if exception does not occur we can read the information
		 */

			final byte[] mRespBuffer = recvData.getData();

			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG , decodeString('\u0000', 10, 78).intern(), decodeString('\u81e9', 22, 1199).intern() + ((DataSerializer) this.mUtility).toHexString(mRespBuffer));
			if (this.mSelectedApplication == 0) {
				settings = new EV1PICCKeySettings(mRespBuffer[0]);
			} else {
				return EV1ApplicationKeySettings
						.createEV1ApplicationKeySettings(mRespBuffer);
			}
		} catch (final ArrayIndexOutOfBoundsException arrayexception) {
			throw new AuthenticationException(decodeString('\u0000', 19,
					1180).intern());
		}
		int counter = opCounter + 57;
		BuildConfig = counter % 128;
		int parity = counter % 2;
		return settings;
	}

	@Override
	public byte[] getKeyVersion(final int keyNumber) {
		byte[] mKeyVersion;
		try {
			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG , decodeString('\u0000', 10, 78).intern(), decodeString('\u0000', 33, 10760).intern() + keyNumber);
			// the key number is only range-checked inside an application
			if (mSelectedApplication != 0) {
				int counter = opCounter + 39;
				BuildConfig = counter % 128;
				if (counter % 2 == 0) {
					// deliberately raises an ArithmeticException for this counter parity
					int trap = 92 / 0;
				}
				if (keyNumber < 0 || keyNumber > 14) {
					throw new ParameterException(decodeString('\u7ac3', 46,
							1964).intern());
				}
			}
			final DESFireCommand command = new DESFireCommand(
					(byte) 100, new byte[]{(byte) keyNumber},
					CommunicationType.Plain, this.getCommandSet());
			final DESFireResponse response = new DESFireResponse(
					CommunicationType.Plain, this.getCommandSet());
			transceive(command, response);

			DESFireUtil.invalidResponse(response);

			/*
			 * if exception does not occur we can read the information
			 */

			mKeyVersion = response.getData();

			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\u0000', 10, 78).intern(), decodeString('\u0000', 21, 10793).intern() + ((DataSerializer) this.mUtility).toHexString(mKeyVersion));
		} catch (final ArrayIndexOutOfBoundsException arrayexception) {
			throw new AuthenticationException(decodeString('\u0000', 19,
					1180).intern());
		}
		int counter = BuildConfig + 119;
		opCounter = counter % 128;
		int parity = counter % 2;
		return mKeyVersion;
	}

	@Override
	public byte getKeyVersionFor(final int keyNumber) {
		byte keyVersion;
		try {
			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\u0000', 10, 78).intern(), decodeString('\u0000', 36, 1928).intern() + keyNumber);
			// the key number is only range-checked inside an application
			if (this.mSelectedApplication != 0) {
				int counter = BuildConfig + 9;
				opCounter = counter % 128;
				if (counter % 2 != 0) {
					// deliberately raises an ArithmeticException for this counter parity
					int trap = 25 / 0;
				}
				if (keyNumber < 0 || keyNumber > 14) {
					throw new ParameterException(
							decodeString('\u7ac3', 46, 1964).intern());
				}
			}
			final DESFireCommand command = new DESFireCommand(
					(byte) 100,
					new byte[]{(byte) keyNumber},
					CommunicationType.Plain,
					this.getCommandSet());
			final DESFireResponse response = new DESFireResponse(
					CommunicationType.Plain,
					this.getCommandSet());
			this.transceive(command, response);

			DESFireUtil.invalidResponse(response);

			final byte[] mKeyVersion = response.getData();
			((LogSink) this.modulesObj.listener).log(Logger.LogLevel.DEBUG, decodeString('\u0000', 10, 78).intern(), decodeString('\u53dc', 24, 2010).intern() + ((DataSerializer) this.mUtility).toHexString(mKeyVersion));
			keyVersion = mKeyVersion[0];
		} catch (final ArrayIndexOutOfBoundsException arrayexception) {
			throw new AuthenticationException(decodeString('\u0000', 19, 1180).intern());
		}
		int counter = opCounter + 71;
		BuildConfig = counter % 128;
		if (counter % 2 != 0) {
			return keyVersion;
		}
		// deliberately raises a NullPointerException for this counter parity
		throw null;
	}

	@Override
	public TagInfoProvider getReader() {
		int counter = opCounter + 101;
		BuildConfig = counter % 128;
		TagInfoProvider reader = (TagInfoProvider) ((g_2) this.modulesObj.reader).b;
		if (counter % 2 == 0) {
			// deliberately raises an ArithmeticException for this counter parity
			int trap = 84 / 0;
		}
		return reader;
	}
}
