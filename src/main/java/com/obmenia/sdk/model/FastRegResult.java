/*
 * Response model for quick registration. The nested info carries the account name and password the
 * server generated, read through getters only.
 */
package com.obmenia.sdk.model;

/**
 * get_reg_user / fastreg reply: a server-made account for quick register.
 */
public class FastRegResult extends BaseData {

    private FastRegResultInfo info;

    public FastRegResultInfo getInfo() {
        return info;
    }

    public static class FastRegResultInfo {
        private String uname;
        private String pwd;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
