/*
 * Immutable pair of sign-in type and openId. Both values are set only through the constructor, and
 * toJson serialises them through JsonUtils.
 */
package com.obmenia;

import com.obmenia.sdk.utils.JsonUtils;

/**
 * Result of a QQ / WeChat sign-in: loginType 258 is QQ, anything else WeChat.
 */
public class OauthResp {

    private String openId;
    private int loginType;

    /**
     * Argument order is loginType then openId, the reverse of the field order.
     */
    public OauthResp(int loginType, String openId) {
        this.loginType = loginType;
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public int getLoginType() {
        return loginType;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
