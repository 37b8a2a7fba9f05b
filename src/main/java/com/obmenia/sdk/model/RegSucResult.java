/*
 * Registration response model: the new account name sits in info, while the session id is read
 * from BaseData.
 */
package com.obmenia.sdk.model;

/**
 * reg reply; the session id comes in the envelope.
 */
public class RegSucResult extends BaseData {

    private RegSucResultInfo info;

    public RegSucResultInfo getInfo() {
        return info;
    }

    public static class RegSucResultInfo {
        private String uname;

        public String getUname() {
            return uname;
        }
    }
}
