package com.ralvelor.nfclib.desfire;

import app.desfire.ReaderContext;

import api.TagInfoProvider;

/**
 * retrieves card UID
 */
class MFPGetUID
{

	/**
	 * holds the custom modules
	 */
	private final ReaderContext mCustomModules;


	/**
	 * Constructor
	 * 
	 * @param customModules the custom modules
	 */
	public MFPGetUID(ReaderContext customModules)
	{

		mCustomModules = customModules;
	}


	/**
	 * retrieves card UID
	 * 
	 * @return byte[] card UID
	 */
	public byte[] getUID()
	{
		byte[] tagID = null;
		TagInfoProvider reader = getReader();
		if ((reader != null) && (null != reader.getCardInfo())) {
			tagID = reader.getCardInfo().uid;
		}
		
		return tagID;
	}


    
    /**
     * Returns the card reader object. 
     * 
     * @return Card reader object.
     */
    public TagInfoProvider getReader()
    {
        return (TagInfoProvider) mCustomModules.reader.transport;
    }
}
