package com.ralvelor.nfclib.desfire;

import app.desfire.KeyType;
import app.desfire.ReaderContext;
import codec.DataSerializer;

import exceptions.ParameterException;

public class EV3CApplicationKeySettings extends EV3ApplicationKeySettings
{
   
    public boolean mifareClassicAppLevelSupport;
    public EV3CApplicationKeySettings() {
        super();
    }
    
    public EV3CApplicationKeySettings(byte[] KeySettingsData) {
        super(KeySettingsData);
    }

    public EV3CApplicationKeySettings(byte appKeyChangeAccessRight, 
    					byte isoFileIdentifierPresent, 
    					byte keyTypeOfApplicationKeys,
    					byte maxNoOfKeys,
    					byte keySetVersion, 
    					byte numOfKeySets, 
    					byte maxKeySize) {
    	super(appKeyChangeAccessRight,isoFileIdentifierPresent,keyTypeOfApplicationKeys,maxNoOfKeys,keySetVersion,numOfKeySets,maxKeySize);
    }
   
   
    /**
     * Gets the Key Settings from the KeySettingsData Bytes.
     * @param KeySettingsData
     * @return ApplicationKeySettings object which contains application key level information. 
     */
    public static EV3CApplicationKeySettings createEV3CApplicationKeySettings(byte[] KeySettingsData) {
    	EV3CApplicationKeySettings keySettings = new EV3CApplicationKeySettings();
        byte byt = (byte) (KeySettingsData[0] & 0xF);
        if((byt & 0x08) == 0x08)
            keySettings.setAppKeySettingsChangeable(true);
        else
            keySettings.setAppKeySettingsChangeable(false);

        if((byt & 0x01) == 0x01)
            keySettings.setAppMasterKeyChangeable(true);
        else
            keySettings.setAppMasterKeyChangeable(false);

        if((byt & 0x02) == 0x02)
            keySettings.setAuthenticationRequiredForFileManagement(false);
        else
            keySettings.setAuthenticationRequiredForFileManagement(true);

        if((byt & 0x04) == 0x04)
            keySettings.setAuthenticationRequiredForFileConfigurationData(false);
        else 
            keySettings.setAuthenticationRequiredForFileConfigurationData(true);

        byte b = (byte)((KeySettingsData[0] & 0xf0)>>4);
        keySettings.appKeyChangeAccessRight = (byte) (b & 0xF);

        keySettings.setMaxNumberOfApplicationKeys((byte)(KeySettingsData[1] & 0xF));
        byte keyTypeBits = (byte)(KeySettingsData[1]);
       
       keySettings.setKeyTypeOfApplicationKeys(EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes(keyTypeBits));
       keySettings.setIsoFileIdentifierPresent(false);	

       if (KeySettingsData.length >= 3)
       {
    	   keySettings.setActiveKeySetVersion(KeySettingsData[2]);
       }
       if (KeySettingsData.length >= 4)
       {
    	   keySettings.setApplicationKeySets(true);
    	   keySettings.setNumberOfKeySets((int) KeySettingsData[3]);
       }
       if (KeySettingsData.length >= 5)
       {
    	   keySettings.setMaxKeySize(KeySettingsData[4]);
       }
       if (KeySettingsData.length >= 6)
       {
    	   keySettings.setRollKeysetAccessRight((byte) (KeySettingsData[5] & 0x07));
       }
       return keySettings;
    }
    
    /**
	 * 
	 * @return true if Mifare Classic emulation at application level is supported.
	 */
	public boolean isMifareClassicAppLevelSupportEnabled() {
		return mifareClassicAppLevelSupport;
	}

	/**
	 * 
	 * @param mifareClassicAppLevelSupport true to enable Mifare Classic emulation at 
	 *        application level.
	 */
	public void setMifareClassicAppLevelSupport(boolean mifareClassicAppLevelSupport) {
		this.mifareClassicAppLevelSupport = mifareClassicAppLevelSupport;
	}
    
   
    /**
     * Converts the object to byte array.
     * @return App key level information as byte array.
     */
    @Override
	public byte[] toByteArray(){
        byte[] ArrayToReturn = null;
        byte byt = 0;
        byte [] temp1 = super.toByteArrayEV2();
        boolean hasData = false;
	    byte [] data = new byte[0];
	    if(this.applicationCapabilityData
	    		|| this.applicationVCKeys
	    		|| this.applicationKeySets
	    		|| this.appDeletionWithAppMasterKey
	    		|| this.mifareClassicAppLevelSupport)
	    {
	    	byte [] temp1data = new byte[4];
	    	temp1data[0] =(byte) this.activeKeySetVersion;
	    	temp1data[1] =(byte) this.numberOfKeySets;
	    	temp1data[2] =(byte) this.maxKeySize;
	    	temp1data[3] =(byte) this.rollKeysetAccessRight;
	    	hasData  = true; 
	    	data = temp1data;
	    }
        if (true == hasData) {
            temp1[1] = (byte) (temp1[1] | 0x10);
            if (this.appDeletionWithAppMasterKey) {
            	byt |= 0x10;
            }
            if (this.mifareClassicAppLevelSupport) {
            	byt |= 0x08;
            }
            if (this.applicationCapabilityData) {
            	byt |= 0x04;
            }
            if (this.applicationVCKeys) {
            	byt |= 0x02;
            }
            if (this.applicationKeySets) {
            	byt |= 0x01;
            	ArrayToReturn = ((DataSerializer) ReaderContext.getProvider()).concat(new byte [][]{temp1,new byte[]{byt},data});
            } else {
            	ArrayToReturn = ((DataSerializer) ReaderContext.getProvider()).concat(new byte [][]{temp1,new byte[]{byt}});
            }
        } else {
           	ArrayToReturn = temp1;
        }
        return ArrayToReturn;
    }
  
    
   public static class Builder extends EV1ApplicationKeySettings.Builder
   {

       private static char[] charTable = {};
       private static int charShift = 252;
       private static boolean decodeBytes = true;
       private static boolean decodeChars = true;

       private boolean applicationCapabilityData;
       private boolean applicationVCKeys;
       private boolean applicationKeySets;
       private int activeKeySetVersion;
       private int numberOfKeySets;
       private int maxKeySize;
       private byte rollKeysetAccessRight;
       private boolean appDeletionWithAppMasterKey;
       private boolean mifareClassicAppLevelSupport; 
       public Builder() {
           super();

           this.applicationCapabilityData = false;
           this.applicationVCKeys = false;
           this.applicationKeySets = false;
           this.activeKeySetVersion = 0;
           this.numberOfKeySets = 2;
           this.maxKeySize = 24;
           this.rollKeysetAccessRight = 0;
           this.appDeletionWithAppMasterKey = false;
           this.mifareClassicAppLevelSupport = false;        
       }

       /**
        * Decodes an encoded message by looking up each code, in reverse order, in the
        * character table.
        */
       private static String decode(int offset, String chars, int[] codes, String data) {
           try {
               byte[] bytes = data != null ? data.getBytes("") : null;
               char[] source = chars != null ? chars.toCharArray() : null;
               if (decodeBytes) {
                   int length = bytes.length;
                   char[] result = new char[length];
                   for (int n = 0; n < length; n++) {
                       result[n] = (char) (charTable[bytes[length - 1 - n] + offset] - charShift);
                   }
                   return new String(result);
               }
               if (decodeChars) {
                   int length = source.length;
                   char[] result = new char[length];
                   for (int n = 0; n < length; n++) {
                       result[n] = (char) (charTable[source[length - 1 - n] - offset] - charShift);
                   }
                   return new String(result);
               }
               int length = codes.length;
               char[] result = new char[length];
               for (int n = 0; n < length; n++) {
                   result[n] = (char) (charTable[codes[length - 1 - n] - offset] - charShift);
               }
               return new String(result);
           } catch (Throwable thrown) {
               throw rethrow(thrown);
           }
       }

       /**
        * Rethrows any throwable without wrapping it.
        */
       @SuppressWarnings("unchecked")
       private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
           throw (T) thrown;
       }
       
       /**
        * Sets whether the application can be deleted with the application master key.
        * @param appDeletionWithAppMasterKey - true or false
        * @return
        */
       public Builder setAppDeletionWithAppMasterKey(boolean appDeletionWithAppMasterKey) {
           this.appDeletionWithAppMasterKey = appDeletionWithAppMasterKey;
           return this;
       }
       
       /** In this mode EV3 obtains the extended proprietary access control list for the files of 
        * this application automatically from the application's Capability File. 
        * The security level of these files is defined accordingly. 
        * Extended proprietary application access control parameters, if supported, can be checked 
        * only at the time the application is created, not afterwards!
        * 
        * The Capability File is not maintained automatically:
        * If EV3 fails to create an application with the desired security level, nothing happens. 
        * If EV3 deletes a file, the Capability File is not updated.
        * @param applicationCapabilityData - true or false
        * @return
        */
       public Builder setApplicationCapabilityData(boolean applicationCapabilityData) {
           this.applicationCapabilityData = applicationCapabilityData;
           return this;
       }
       
       /** true -> Virtual Card Keys are configured for the application
        * false -> Virtual Card Keys are not configured for the application 
        * If bit 6 (applicationVCKeys) and bit 7 (applicationKeySets) are set in the AppKeySettings 
        * byte, up to 16 different application key sets can be stored within the application. 
        * One is active. Which one, is indicated by the "activeKeySetVersion" value that 
        * is stored in the second AppKeySettings byte.
        *  
        * @param applicationVCKeys - true or false
        * @return
        */
       public Builder setApplicationVCKeys(boolean applicationVCKeys) {
           this.applicationVCKeys = applicationVCKeys;
           return this;
       }
       
       /**true -> Multiple Key sets are configured for the application
        * false -> Multiple Key sets are not configured for the application 
        * If bit 6 (applicationVCKeys) and bit 7 (applicationKeySets) are set in the AppKeySettings 
        * byte, up to 16 different application key sets can be stored within the application. 
        * One is active. Which one, is indicated by the "activeKeySetVersion" value that 
        * is stored in the second AppKeySettings byte.
        * If either of bit 6 (applicationVCKeys) or bit 7 (applicationKeySets) in the 
        * AppKeySettings byte are set, the value of Key Type Of Application Keys (Bit 7 and 8 in 
        * second AppKeySettings byte) must be set without bit 7 (twoKeyTripleDES) 
        * Keys must be 8 bytes long and in order to use key version, which version information 
        * should be at the end of each key.
        * @param applicationKeySets
        * @return
        */
       public Builder setApplicationKeySets(boolean applicationKeySets) {
           this.applicationKeySets = applicationKeySets;
           return this;
       }

       /**If bit 6 (ApplicationVCKeys) and bit 7 (ApplicationKeySets) are set in the AppKeySettings 
        * byte, the currently active application key set can be changed by EV3 if 
        * "rollKeysetAccessRight" (bit 0 to 2 of the AppKettings byte2) is not set to 7.
        * Which key should be used (and what is its version value) to authenticate the main card 
        * is specified by the currently active application key set. The version value of 
        * the active application key set is stored in the activeKeysetVersion value.
        * @param activeKeySetVersion
        * @return
        */
       public Builder setApplicationKeySetVersion(int activeKeySetVersion) {
           this.activeKeySetVersion = activeKeySetVersion;
           return this;
       }
       /**If bit 6 (ApplicationVCKeys) and bit 7 (ApplicationKeySets) are set in the AppKeySettings 
        * byte, the currently active application key set can be changed by EV3 if 
        * "rollKeysetAccessRight" (bit 0 to 2 of the AppKettings byte2) is not set to 7.
        * Which key should be used (and what is its version value) to authenticate the main card 
        * is specified by the currently active application key set. The version value of 
        * the active application key set is stored in the activeKeysetVersion value.
        * 
        * @param activeKeySetVersion
        * @return
        */
       public Builder setActiveKeySetVersion(int activeKeySetVersion) {
           this.activeKeySetVersion = activeKeySetVersion;
           return this;
       }

       /**
        * The one byte number of key sets determines the maximum number of application key sets 
        * stored on the card if the "ApplicationKeySets" settings is set to true.
        * Supported values are 2 to 16.
        * @param numberOfKeySets
        * @return
        */
       public Builder setNumberOfKeySets(int numberOfKeySets) {
           if (numberOfKeySets < 2 || numberOfKeySets > 16)
           {
        	   throw new ParameterException(decode(127, null, null, "").intern());
           }
           this.numberOfKeySets = numberOfKeySets;
           return this;
       }
       
       /**If bit 6 (ApplicationVCKeys) and bit 7 (ApplicationKeySets) are set in the AppKeySettings 
        * byte, then "maxKeySize" defines the maximum key size (in bytes) that can be configured 
        * within the application. 
        * Values above 24 bytes are rejected.
        * @param maxKeySize
        * @return
        */
       public  Builder setMaxKeySize(int maxKeySize) {
    	   if(maxKeySize > 24 ){
         	   throw new ParameterException(decode(127, null, null, "").intern());
            }
    	   else 
    	   {
    		   this.maxKeySize = maxKeySize;
    	   }
           return this;
        }
       
       /**If bit 6 (ApplicationVCKeys) and bit 7 (ApplicationKeySets) are set in the AppKeySettings 
        * byte, then "rollKeysetAccessRight" specifies the access rights of the 
        * Yellow and Green keys (physically two but logically one) for rolling the active application 
        * key set.
        * 
        * if bit 0 to 2 are set to rolKeysetAccessRight = 0, the active application key set can be 
        * changed by Yellow and Green keys.
        * if bit 0 to 2 are set to rolKeysetAccessRight = 7, the active application key set cannot be 
        * changed.
        * if bit 0 to 2 are set to rolKeysetAccessRight = 1 to 6 , the active application key set can 
        * only be changed by the corresponding key (this is, by one of the application keys whose  
        * number is identical to rolKeysetAccessRight)
        * @param rollKeysetAccessRight
        * @return
        */
       public Builder setRollKeysetAccessRight(byte rollKeysetAccessRight) {
           this.rollKeysetAccessRight = rollKeysetAccessRight;
           return this;
        } 
       
       /**
        * If true then application can be created with Mifare Classic application level support.
        * If bit 3 (mifareClassicAppLevelSupport) in AppKeySetting2 byte is set, then application 
        * is Mifare Classic compatible at application level from DESFire EV3
        * 
        * @param mifareClassicAppLevelSupport
        * @return
        */
       
       public Builder setMifareClassicAppLevelSupport(boolean mifareClassicAppLevelSupport) {
           this.mifareClassicAppLevelSupport = mifareClassicAppLevelSupport;
           return this;
       }
      
       /**
        * Builds the application key settings with above configurations.
        * @return EV3CApplicationKeySettings
        */
       @Override
		public EV3CApplicationKeySettings build() {

			EV3CApplicationKeySettings settings1 = new EV3CApplicationKeySettings();

			settings1.setApplicationVCKeys(applicationVCKeys);
			settings1.setApplicationKeySets(applicationKeySets);
			settings1.setApplicationCapabilityData(applicationCapabilityData);
			settings1.setActiveKeySetVersion(activeKeySetVersion);
			settings1.setNumberOfKeySets(numberOfKeySets);
			settings1.setMaxKeySize(maxKeySize);
			settings1.setRollKeysetAccessRight(rollKeysetAccessRight);

			settings1.setAuthenticationRequiredForFileManagement(this.authenticationRequiredForFileManagement);
			settings1.setAuthenticationRequiredForFileConfigurationData(
					this.authenticationRequiredForDirectoryConfigurationData);
			settings1.setAppKeySettingsChangeable(this.appKeySettingsChangeable);
			settings1.setAppMasterKeyChangeable(this.appMasterKeyChangeable);
			settings1.setAppKeyChangeAccessRight(this.appKeyChangeAccessRight);
			settings1.setMaxNumberOfApplicationKeys(this.maxNumberOfApplicationKeys);
			settings1.setIsoFileIdentifierPresent(this.isoFileIdentifierPresent);
			settings1.setKeyTypeOfApplicationKeys(this.keyTypeOfApplicationKeys);
			settings1.setAppDeletionWithAppMasterKey(appDeletionWithAppMasterKey);
			settings1.setMifareClassicAppLevelSupport(mifareClassicAppLevelSupport);
			return settings1;
		}

	
       /**
         * Sets whether change of Application Key Settings 
         * Application Key Settings can be modified if true and cannot be modified if false
         * @param appKeySettingsChangeable - true if the key configuration can be modified and false
         * @return Builder
         */
        @Override
        public EV3CApplicationKeySettings.Builder setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            super.setAppKeySettingsChangeable(appKeySettingsChangeable);
            return this;
        }


       /**Sets whether change steps required to change the application master key
          * Keys can be changed if true and cannot be changed if false
         * @param appMasterKeyChangeable - true to allow changing of application master key and false to disallow.
         * @return EV3CApplicationKeySettings.Builder
         */
       @Override
       public EV3CApplicationKeySettings.Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
    	   super.setAppMasterKeyChangeable(appMasterKeyChangeable);
    	   return this;
       }
       
       /** Sets the requirement of authentication for file creation.
        * true - To authenticate for file creation with Key 0 if key is required to create file Or change file settings
        * false - Authentication is not required for file creation. However, 
        * authentication is required to delete or change file settings.
         * @param authenticationRequiredForFileManagement - true if authentication is required for 
         * file management
         * @return Builder
         */
        @Override
        public Builder setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {

            super.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
            return this;
        }

        /** Sets the requirement to authenticate for configuration changes on file or directories.
          * true - to require Key 0 for configurating changes on file or directories.
          * false - to not require Key 0 for configurating changes on file or directories.
         * @param authenticationRequiredForDirectoryConfigurationData - true if authentication is required for 
         * configuration changes to file or directories
         * @return Builder
         */
        @Override
        public Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
            super.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            return this;
        }

        /**The rights in file Access Rights and Application Key Settings are based on the Application keys. 
          * The four bits of the Change Key Access Rights are listed in binary format.
         * @param appKeyChangeAccessRight
          * @return Builder
          */
         @Override
        public Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
             super.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
             return this;
            }

        /** This number determines the maximum number of application keys.
         * @param maxNumberOfApplicationKeys - max number of application keys
          * @return Builder
          */
         @Override
         public Builder setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
             super.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
             return this;
             }
         /**This bit determines if ISO file identifiers are present.
          * True if ISO file identifiers are present, False if ISO file identifiers are absent.
          * @param isoFileIdentifierPresent - Set to true to present prefix with ISO file identifiers
          * @return Builder
          */
         @Override
         public Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
    	        super.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
    	        return this;
             }

         /**This parameter determines the key type of the application keys.
          *   DESFireConstants.TWO_KEY_3DES: TWO_KEY_3DES
          *   DESFireConstants.THREE_KEY_3DES: THREE_KEY_3DES
          *   DESFireConstants.AES_KEY : AES_KEY
         * @param keyTypeOfApplicationKeys
          * @return EV3CApplicationKeySettings.Builder
          */
         @Override
         public EV3CApplicationKeySettings.Builder setKeyTypeOfApplicationKeys(KeyType keyTypeOfApplicationKeys) {
                super.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
                return this;
         }
   }
}
