/*
 * Response model that picks the login flow. Callers compare the platform string with "1" as text,
 * not as a parsed number.
 */
package com.obmenia.sdk.model;

/**
 * login-platform reply; platform "1" is the SDK's own login, anything else the channel's.
 */
public class LoginType extends BaseData {

    private LoginTypeInfo info;

    public LoginTypeInfo getInfo() {
        return info;
    }

    public static class LoginTypeInfo {
        private String platform;

        public String getPlatform() {
            return platform;
        }
    }
}
