/*
 * Reads metadata of media files through one shared Android MediaMetadataRetriever owned by a
 * lazily created singleton. Each lookup points the retriever at a path, then extracts a key.
 * Failures are logged and turn into -1 or null. The key-only lookup reuses the path stored by
 * SetDataSourceFile.
 */
package com.soldarex.solutions.mediametadata;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

public class MetaDataRetriever
{
	private MediaMetadataRetriever _dataRetriever = null;
	private Context _applicationContext = null;
	private String _dataSourceFile;
	private static MetaDataRetriever _instance;//singleton instance, allows release
	
	private MetaDataRetriever(Activity unityPlayerActivity)
	{
		_applicationContext = unityPlayerActivity.getApplicationContext();
		// setup retriever instance
		_dataRetriever = new MediaMetadataRetriever();
	}
	
	/**
	 * Only the first call's activity is used. Later calls return the existing instance until
	 * destroyInstance clears it.
	 */
	public static MetaDataRetriever getInstance(Activity unityPlayerActivity)
	{
		if(_instance == null)
		{
			_instance = new MetaDataRetriever(unityPlayerActivity);
		}
		return _instance;
	}
	
	/**
	 * Releases the shared retriever and clears the singleton so the next getInstance builds a new
	 * one; exceptions from release or close are swallowed.
	 */
	public void destroyInstance() 
	{
		if(_instance != null)
		{
			try 
			{
				_dataRetriever.release();
				_dataRetriever.close();
			}
			catch(Exception e) 
			{
			}
			if(_instance != null)
			{
				_instance = null;
			}
		}
	}
	
	//returns rotation in degrees or -1 in case of error
	public float GetVideoRotation(String videoFilePath)
	{
		float rotation = -1;
		try
		{
			_dataRetriever.setDataSource(videoFilePath);
			String rot = _dataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			// A missing key makes extractMetadata return null, so isEmpty throws, the catch logs
			// it and -1 is returned.
			if(!rot.isEmpty())
			{
				rotation = Float.valueOf(rot);
			}
		}
		catch(Exception e)
		{
			Log.e("MetaDataRetriever", e.getMessage());
		}
		return rotation;
	}
	
	//setting a data source file
	public void SetDataSourceFile(String dataSource) 
	{
		try
		{
			// Stored before setDataSource, so the path is kept even if that call fails.
			_dataSourceFile = dataSource;
			_dataRetriever.setDataSource(dataSource);
		}
		catch (Exception e)
		{
			Log.e("MetaDataRetriever","SetDataSourceFile(): " + e.getMessage());
		}
	}
	
	public String GetMetaDataValue(int key)
	{
		if(_dataSourceFile != null && !_dataSourceFile.isEmpty())
		{
			return GetMetadataValue(_dataSourceFile,key);
		}
		else
		{
			Log.e("MetaDataRetriever","GetMetadataValue(): data source file is empty - provide a metadatafile via " +
					" SetDataSourceFile(filePath) or GetMetadataValue(filepath, keycode)");
		}
		return null;
	}
	
	public String GetMetadataValue(String dataSource, int key)
	{
		String result = null;
		try 
		{	
			_dataRetriever.setDataSource(dataSource);
			result =_dataRetriever.extractMetadata(key);
			// Maps boolean-like values regardless of case, so "YES" becomes "true" and "no"
			// becomes "false". A null result throws here and the method returns null.
			if(result.toLowerCase().compareTo("yes") == 0)
			{
				result ="true";
			} 
			else if (result.toLowerCase().compareTo("no") == 0) 
			{
				result = "false";
			}
		}
		catch (Exception e)
		{
			Log.e("MetaDataRetriever","GetMetadataValue(): " + e.getMessage());
		}
		return result;
	}
}
