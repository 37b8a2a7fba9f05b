/*
 * Three result channels, each keyed by the numeric codes listed below. Auth results also carry the
 * user and an isCallBackToCp flag.
 */
package com.obmenia;

import com.obmenia.sdk.model.SDKUser;

/**
 * Internal result bus. onResult: 1 init ok, 2 init fail, 8/37 logout, 34 exit, 36 extension.
 * onAuthResult: 4 success, 5 failure, 6 cancel. onPayResult: 10 success, 11 fail, 33 cancel.
 */
public interface SDKListener {

    void onResult(int code, String msg);

    void onPayResult(int code, String msg, PayParams payParams);

    void onAuthResult(int code, String msg, SDKUser user, boolean isCallBackToCp);
}
