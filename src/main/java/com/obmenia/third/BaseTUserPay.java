/*
 * Wraps a third-party login and payment SDK behind a fixed call order. initSDK stores the
 * activity, lets the subclass read its parameters through getParams and runs init, while loginSDK,
 * logoutSDK and paySDK log and delegate to the abstract methods. Subclasses report outcomes
 * through the protected success, cancel and fail helpers, which either move the shared state or
 * forward a fixed code and message to BeSdk. Login waits for StateInited: earlier calls only flag
 * a pending login and run init again.
 */
package com.obmenia.third;

import android.app.Activity;
import android.app.Application;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.SDKTools;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.log.Log;

public abstract class BaseTUserPay {

	private final String TAG = "buer";

	/**
	 * Static, so every instance shares one progress value; the ordinal checks below depend on the
	 * enum's declaration order.
	 */
	public static SDKState state = SDKState.StateDefault;

	private boolean loginAfterInit;

	protected Activity activity;
	
	public BaseTUserPay() {
	}
	/** SDK初始化 */
	public void initSDK(Activity activity, SDKParams params) {
		// Stored before init() runs, so the subclass can use it while initializing.
		this.activity = activity;
		initSDK(params);
	}
	public void initSDK (SDKParams params) {
		parseSDKParams(params);
		Log.i(TAG, "f initThird sdk");
		init();
		// Set by loginSDK when it ran too early; it is cleared before the call, so one deferred
		// request triggers one login.
		if (loginAfterInit) {
			loginAfterInit = false;
			loginSDK();
		}
	}
	/** 是否已经登陆 */
	public boolean isLogined() {
		return state.ordinal() >= SDKState.StateLogined.ordinal();
	}

	public boolean isInvokeLogin() {
		// True only in StateLogin, the one value at or after StateLogin and before StateLogined: a
		// login has started but loginSucc has not run yet.
		return state.ordinal() >= SDKState.StateLogin.ordinal()
				&& state.ordinal() < SDKState.StateLogined.ordinal();
	}

	/** 是否已经初始化 */
	private boolean isInited() {
		return state.ordinal() >= SDKState.StateInited.ordinal();
	}

	private void parseSDKParams(SDKParams params) {
		Log.i(TAG, "f get params");
		getParams(params);
	}

	/** SDK登陆 */
	public void loginSDK() {
		Log.i(TAG, "f login sdk");
		if (!isInited()) {
			Log.e(TAG, "not initThird");
			loginAfterInit = true;
			init();

			return;
		}
		
		Application app = BeSdk.getInstance().getApplication();
		// Without network the call returns with no callback, and the state stays unchanged.
		if (!SDKTools.isNetworkAvailable(app)) {
			return;
		}
		state = SDKState.StateLogin;
		login();
	}

	/** SDK注销 */
	public void logoutSDK() {
		Log.i(TAG, "f logout sdk");
		logout();
	}

	public void paySDK(PayParams params) {
		Log.i(TAG, "f pay sdk");
		this.pay(params);
	}
	
	protected void initSucc() {
		state = SDKState.StateInited;
		BeSdk.getInstance().onResult(1, "initThird success");
		Log.i(TAG, "initThird success");
	}

	protected void loginSucc() {
		state = SDKState.StateLogined;
	}

	protected void logoutSucc() {
		BeSdk.getInstance().onResult(8, "logout success");
	}

	protected void paySucc(PayParams params) {
		BeSdk.getInstance().onPayResult(10, "pay success",
				params);
	}

	protected void payCancel(PayParams params) {
		BeSdk.getInstance().onPayResult(33, "pay cancel",
				params);
	}

	protected void payFail(String errorMsg, PayParams payParams) {
		BeSdk.getInstance().onPayResult(11, errorMsg, payParams);
	}

	protected void exitSucc() {
		BeSdk.getInstance().onResult(34, "exit success");
	}
	
	protected abstract void getParams(SDKParams params);
	
	protected abstract void init();
	
	protected abstract void login();
	
	protected abstract void logout();

	protected abstract void pay(PayParams payParams);
	
	protected abstract void exit();
	
	protected abstract void submitExtraData(UserExtraData data);
	
	protected enum SDKState {
		StateDefault, StateIniting, StateInited, StateLogin, StateLogined
	}
	

}
