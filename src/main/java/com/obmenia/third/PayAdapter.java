/*
 * A pay plugin that forwards every payment to the Tsdk singleton. Its constructor keeps nothing.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.BeSdk;
import com.obmenia.PayInterface;
import com.obmenia.PayParams;
import com.obmenia.sdk.utils.Arrays;
import com.obmenia.sdk.utils.CommonUtils;

/**
 * Pay plugin over the channel SDK; UserAdapter has already set it up with the activity.
 */
public class PayAdapter implements PayInterface {

	public PayAdapter(Activity activity) {
	}

	@Override
	public void pay(PayParams payParams) {
		Tsdk.getInstance().paySDK(payParams);
	}

	/** Same rule as UserAdapter: the method must be in the comma list of supported methods. */
	@Override
	public boolean isSupportMethod(String methodName) {
		String controlType = CommonUtils.getControlType(BeSdk.getInstance().getApplication());
		// Splitting with limit -1 keeps empty and trailing entries. For example, "pay,,login"
		// gives [pay, "", login] rather than dropping anything.
		return Arrays.contain(controlType.split(",", -1), methodName);
	}
}
