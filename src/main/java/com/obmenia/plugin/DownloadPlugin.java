/*
 * Holds one lazily created instance that wraps the download plugin loaded from PluginFactory. init
 * must run first: until it yields a plugin, download calls are dropped and isSupport answers
 * false, each with an error log.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.DownloadInterface;
import com.obmenia.PluginFactory;
import com.obmenia.sdk.log.Log;

public class DownloadPlugin {
	private static DownloadPlugin instance;
	private DownloadInterface downloadInterface;
	
	private DownloadPlugin(){
	}
	
	public static DownloadPlugin getInstance(){
		if(instance == null){
			instance = new DownloadPlugin();
		}
		
		return instance;
	}
	
	/**
	 * Guard used by both download and isSupport. It logs an error and returns false while no
	 * plugin is set.
	 */
	private boolean isPluginInited(){
		if(downloadInterface == null){
			Log.e("The download plugin is not inited or inited failed.");
			return false;
		}
		
		return true;
	}
	
	public void init(Activity activity) {
		// plugin type 6: download
		downloadInterface = (DownloadInterface) PluginFactory.getInstance().initPlugin(6, activity);
	}
	
	public void download(String url, boolean installAfterDownload, boolean wifiOnly) {
		if(isPluginInited()) {
			downloadInterface.download(url, installAfterDownload, wifiOnly);
		}
	}
	
	public boolean isSupport(String methodName) {
		if(isPluginInited()){
			return downloadInterface.isSupportMethod(methodName);
		}
		
		return false;
	}
}
