package com.ralvelor.nfclib.desfire;

import androidx.fragment.app.d_2;

import app.desfire.CardInfo;
import app.desfire.CardType;
import app.desfire.ReaderContext;
import app.desfire.TotalMemSize;

import util.BlockOps;
import core.ChannelBridge;
import crypto.CipherEngine;
import core.SessionKey;

class DESFireEV1 implements IDESFireEV1 {
	public final ReaderContext modulesObj;
	private int totalMem = 0;
	private static int opCounter;
	private static int BuildConfig  = 1;
	private static final String TAG = "";

	private static char[] apduExchange;
	private static long getReader;
	public final BlockOps mUtility;
	public final ChannelBridge mCrypto;
	public int maxAPDULength = 60; /*Max TX frame size of the card.*/
	public SessionKey sessionKey = null; /*Use to hold the session key object*/

	private final TotalMemSize totalMemSize = TotalMemSize.DEFAULT;
	public PICCFrameSize piccFrameSize = PICCFrameSize.PICC_FRAME_SIZE_64;

	public DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
	private NativeNdefInfo infoObj = null;
	static {
		// fill the character table used by the other parts of this class
		char[] cs = new char[10814];
		d_2.g("",
				"ISO-8859-1", cs, 0, 10814);
		apduExchange = cs;
		getReader = -8866375475471034214L;
	}
	public static class NativeNdefInfo {
		/**
		 * Denotes if {@link #appId} and {@link #fileid} are valid values.
		 */
		public boolean isInfoValid;

		/**
		 * Application id for the Native Ndef application
		 */
		public int appId;

		/**
		 * file id inside the Native Ndef application
		 */
		public int fileid;

		public NativeNdefInfo() {
			isInfoValid = false;

		}
	}
	public int mPiccFrameSize = 64;
	public int mPCDFrameSize = 255;
	
	public int mPCDBaudRate = 0;
	
	private CipherEngine mCBCdesCipher;
	
	public int mPiccBaudRate = 0;
	public CipherEngine mEcbAESCryptogram;
	
	private CipherEngine mCbcAESCryptogram;
	
	private CipherEngine mECBdesCipher;
	
	private CardInfo protdetObj = null;
	
	public TotalMemSize mSize = totalMemSize;
	
	public CardType mType = CardType.A;
	
	public boolean mIsT4T = false;
	private byte[] mUID = null;
	
	public int mSelectedApplication = -1;
	public boolean isPICCMasterApplicationSelected = false;
	public AuthType mCurrentAuth = AuthType.Native;
	
	public int mCurrentKeyNo = 0;
	public byte[] mIV = null;
	
	public boolean mIsAuthenticated = false;
	public CommandSet mCmdSet = CommandSet.Native;
	}
