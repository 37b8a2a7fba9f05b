/*
 * Listener with no-op defaults for one-tap login outcomes. Subclasses override only what they
 * need, and onOperationEvent receives an int code that is compared against the EVENT_ constants.
 */
package com.obmenia.sdk.onelogin;

public abstract class AbstractTwOneLoginListener {

    public static final int EVENT_ACCOUNT_LOGIN = 1; //账号登录
    public static final int EVENT_REGISTER =2; //注册
    public static final int EVENT_ORDER_PHONE =3; //验证码
    public static final int EVENT_BACK =4; //返回
    public static final int EVENT_ClOSE =5; //关闭
    public static final int EVENT_OTHER_ACCOUNT =6;//其他方式登录--切换账号登录
    public static final int EVENT_OTHER_WECHAT =7;//其他方式登录--微信登录
    public static final int EVENT_OTHER_DOUYIN =8;// 抖音一键登录
    public void onPreGetTokenSuccess(String slogin, boolean isOpenOauth){

    }

    public void onPreGetTokenFail(int errorCode, String errorMessage){

    }

    public void onAuthActivityCreate(){

    }

    /**
     * OneLogin's override treats these three values as the token, the auth code and the process
     * id, in that order.
     */
    public void onRequestTokenSuccess(String data, String reqMsg, String processId){

    }

    public void onRequestTokenFail(int errorCode, String errorMessage){

    }

    public void onOperationEvent(int event){}
}
