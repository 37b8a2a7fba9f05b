/*
 * Implements UserInterface by forwarding login, logout, extra data and exit to the Tsdk singleton
 * and leaving the other operations as no-ops. Constructing it starts SDK initialization with
 * BeSdk's parameters. isSupportMethod answers from a comma-separated list read from the
 * application.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.BeSdk;
import com.obmenia.UserExtraData;
import com.obmenia.UserInterface;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.Arrays;
import com.obmenia.sdk.utils.CommonUtils;

import java.util.ArrayList;

public class UserAdapter implements UserInterface { 

	public UserAdapter(Activity activity){
		Log.i("调用UserAdapter构造函数");
		Tsdk.getInstance().initSDK(activity, BeSdk.getInstance().getSDKParams());
	}

	@Override
	public boolean showAccountCenter() {
		return false;
	}

	@Override
	public void switchLogin() {

	}

	@Override
	public void login() {
		Tsdk.getInstance().loginSDK();
	}

	@Override
	public void loginCustom(String customParam) {

	}

	@Override
	public void logout() {
		Tsdk.getInstance().logoutSDK();
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		Tsdk.getInstance().submitExtraData(extraData);
	}

	@Override
	public void exit() {
		Tsdk.getInstance().exit();
	}

	@Override
	public void postGiftCode(String customParam) {

	}

	@Override
	public void realNameRegister() {

	}

	@Override
	public void queryAntiAddiction() {

	}

	@Override
	public void startGameCenter(String customParam) {

	}

	@Override
	public boolean isSupportMethod(String methodName) {
		// 按逗号拆分支持的方法列表
		String controlTypeStr = CommonUtils.getControlType(BeSdk.getInstance().getApplication());

		ArrayList<String> list = new ArrayList<String>();
		// Splits on commas without trimming, e.g. "login,pay" gives [login, pay] and "login,"
		// gives [login, ""]; a string with no comma yields a one-element list.
		while (controlTypeStr.contains(",")) {
			int index = controlTypeStr.indexOf(",");
			String method = controlTypeStr.substring(0, index);
			controlTypeStr = controlTypeStr.substring(controlTypeStr.indexOf(",") + 1, controlTypeStr.length());
			list.add(method);
		}
		list.add(controlTypeStr);

		String[] methods = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			methods[i] = list.get(i);
		}

		return Arrays.contain(methods, methodName);
	}
}
