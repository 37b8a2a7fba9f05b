/*
 * Base class with empty default behaviour for a one-tap phone login helper. BeOneLoginManager
 * instantiates it directly as a fallback, so every call is a no-op unless a subclass overrides it.
 */
package com.obmenia.sdk.onelogin;

import android.app.Activity;
import android.content.Context;

public abstract class  AbstractOneLoginHelper {

    //初始化SDK
    public  void init(Context context, String appId){

    }
    //预取号
    public  void preGetToken(){

    }

    //预取号，参数为是否使用缓存
    public  void preGetToken(boolean useCache){

    }

    //请求token
    public  void requestToken(Activity activity, boolean enableAuthActivityAnimation){

    }

    //请求token,参数为 是否启动OAuth验证
    public  void requestToken(Activity activity, String agreementUrl, boolean useCheckBox, boolean useOAuth){

    }

    //预取号是否成功
    public boolean isPreGetTokenSuccess(){

        // With the default, OneLogin always takes its pre-fetch path.
        return false;
    }

    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener abstractOneLoginListener){

    }

}
