/*
 * Gives every BaseTUserPay hook an empty body. A channel subclass overrides only the calls its SDK
 * handles, and the rest do nothing.
 */
package com.obmenia.third;

import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;

/**
 * Empty channel hooks, so a channel class overrides only what its SDK needs.
 */
public abstract class SDKAdapter extends BaseTUserPay {

	@Override
	public void getParams(SDKParams params) {
	}

	@Override
	public void init() {
	}

	@Override
	public void login() {
	}

	@Override
	public void logout() {
	}

	@Override
	public void pay(PayParams payParams) {
	}

	@Override
	public void exit() {
	}

	@Override
	public void submitExtraData(UserExtraData data) {
	}
}
