/*
 * Game-facing mirror of the internal results, with one method per outcome: init, login with the
 * SDKUser, logout, pay with its PayParams, exit as a yes/no, and extension data.
 */
package com.obmenia;

import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

/**
 * Implemented by the game and passed to BeApi.initSDK; codes as in SDKListener.
 */
public interface SDKCallBack {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg, SDKUser user);

    void onLogoutResult(int code, String msg);

    void onPayResult(int code, String msg, PayParams payParams);

    void onExitResult(boolean exit);

    void onExtension(ExtensionBean extension);
}
