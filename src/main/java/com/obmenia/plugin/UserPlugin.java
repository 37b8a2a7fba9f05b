/*
 * Singleton wrapper around the user plugin from PluginFactory that forwards login, logout, extra
 * data, exit and account features to it. Only login(Activity) loads the plugin on demand. While no
 * plugin is set, every other method is a silent no-op and isSupport returns false.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PluginFactory;
import com.obmenia.UserExtraData;
import com.obmenia.UserInterface;
import com.obmenia.sdk.log.Log;

public class UserPlugin {
	private static UserPlugin instance;
	private UserInterface userInterface;
	
	private UserPlugin(){
	}
	
	public static UserPlugin getInstance(){
		if(instance == null){
			instance = new UserPlugin();
		}
		
		return instance;
	}
	
	public void init(Activity activity ) {
		// plugin type 1: user
		UserInterface userPlugin = (UserInterface) PluginFactory.getInstance().initPlugin(1, activity);
		// A null result from the factory does not clear an interface loaded earlier, so a failed
		// re-init keeps the previous plugin.
		if(userPlugin != null){
			userInterface = userPlugin;
		}
        Log.i("initPlugin user loaded");
	}
	
	public void login(Activity activity){
		if (userInterface == null) {
			init(activity);
		}
		Log.i("t login now");

		if (userInterface != null) {
			userInterface.login();
		}
	}

	/**
	 * Unlike login(Activity), this overload never loads the plugin, so it does nothing before init
	 * or a first login(Activity).
	 */
	public void login(String customData) {
		if (userInterface != null) {
			userInterface.loginCustom(customData);
		}
	}
	
	public void logout() {
		if(userInterface != null) {
			userInterface.logout();
		}
	}
	
	public void submitExtraData(UserExtraData userExtraData) {
		if(userInterface != null) {
			userInterface.submitExtraData(userExtraData);
		}
	}
	
	public void exit() {
		if(userInterface != null) {
			userInterface.exit();
		}
	}
	
	public boolean isSupport(String methodName) {
		if (userInterface == null) {
			return false;
		}
		return userInterface.isSupportMethod(methodName);
	}
	
	public void switchLogin() {
		if(userInterface != null) {
			userInterface.switchLogin();
		}
	}
	
	public void showAccountCenter() {
		if(userInterface != null) {
			userInterface.showAccountCenter();
		}
	}
	
	public void startGameCenter(String customParam) {
		if(userInterface != null) {
			userInterface.startGameCenter(customParam);
		}
	}
	
	public void postGiftCode(String giftCode) {
		if(userInterface != null) {
			userInterface.postGiftCode(giftCode);
		}
	}
}
