/*
 * Singleton wrapper that forwards share requests to the share plugin from PluginFactory. init must
 * be called first, since nothing here loads the plugin on demand.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PluginFactory;
import com.obmenia.ShareInterface;
import com.obmenia.ShareParams;
import com.obmenia.sdk.log.Log;

public class SharePlugin {
	private static SharePlugin instance;
	private ShareInterface shareInterface;
	
	private SharePlugin(){
		
	}
	
	public static SharePlugin getInstance(){
		if(instance == null){
			instance = new SharePlugin();
		}
		
		return instance;
	}
	
	/**
	 * Logs an error and returns false while no plugin is set. As a result, share drops the request
	 * and isSupport answers false.
	 */
	private boolean isPluginInited(){
		if(shareInterface == null){
			Log.e("The share plugin is not inited or inited failed.");
			return false;
		}
		
		return true;
	}
	
	public void init(Activity activity) {
		// plugin type 4: share
		shareInterface = (ShareInterface) PluginFactory.getInstance().initPlugin(4, activity);
	}
	
	public void share(ShareParams shareParams) {
		if(isPluginInited()) {
			shareInterface.share(shareParams);
		}
	}
	
	public boolean isSupport(String methodName) {
		if(isPluginInited()){
			return shareInterface.isSupportMethod(methodName);
		}
		
		return false;
	}
}
