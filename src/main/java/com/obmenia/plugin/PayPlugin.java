/*
 * Singleton wrapper that forwards payments to the pay plugin from PluginFactory. It loads that
 * plugin on demand the first time pay is called without a prior init.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.BeSdk;
import com.obmenia.PayInterface;
import com.obmenia.PayParams;
import com.obmenia.PluginFactory;
import com.obmenia.sdk.log.Log;

public class PayPlugin {
	private static PayPlugin instance;
	private PayInterface payInterface;
	
	private PayPlugin(){
		
	}
	
	public static PayPlugin getInstance(){
		if(instance == null){
			instance = new PayPlugin();
		}
		
		return instance;
	}
	
	/**
	 * Each call replaces payInterface with whatever the factory returns, even null, and logs the
	 * load message either way.
	 */
	public void init(Activity activity) {
		// plugin type 2: pay
		payInterface = (PayInterface) PluginFactory.getInstance().initPlugin(2, activity);
        Log.i("initPlugin payment loaded");
	}

	

	public void pay(Activity activity, PayParams payParams) {

		if (payInterface == null) {
			init(activity);
		}
		Log.i("t pay now");

		if (payInterface == null) {
			// No pay plugin could be loaded: the game hears "not paid" instead of a crash.
			BeSdk.getInstance().onPayResult(11, "pay plugin not loaded", payParams);
			return;
		}
		payInterface.pay(payParams);
	}
	
	/**
	 * Unlike pay, this never triggers loading, so before init it answers false.
	 */
	public boolean isSupport(String methodName) {
		if (payInterface == null) {
			return false;
		}
		return payInterface.isSupportMethod(methodName);
	}
}
