/*
 * Represents a login reply: the outer class adds an info object and an untyped list to BaseData,
 * and the info object extends AuthenMsg with account fields and one nested FcmInfo holding three
 * ints. Values are only stored and returned; nothing here validates or derives them.
 */
package com.obmenia.sdk.model;

import java.util.List;

public class LoginReturn extends BaseData {

    private LoginReturnInfo info;
    private List<?> lists;

    public LoginReturnInfo getInfo() {
        return info;
    }

    public List<?> getLists() {
        return lists;
    }

    public void setInfo(LoginReturnInfo info) {
        this.info = info;
    }

    public void setLists(List<?> lists) {
        this.lists = lists;
    }

    /**
     * Static, so it needs no LoginReturn instance; it inherits what AuthenMsg declares and adds
     * seven fields of its own.
     */
    public static class LoginReturnInfo extends AuthenMsg {

        private int adult;
        private String uid;
        /**
         * bindPhone is an int here, whereas BindPhoneNumResultInfo stores its bindPhone as a
         * String, so values cannot move between the two without conversion.
         */
        private int bindPhone;
        private int fcm;
        /**
         * Null until set; callers reading fields through getYs_wz_0001() must check it first to
         * avoid a NullPointerException.
         */
        private FcmInfo ys_wz_0001;
        private String p;
        private String uname;

        public int getAdult() {
            return adult;
        }

        public String getUid() {
            return uid;
        }

        public int getBindPhone() {
            return bindPhone;
        }

        public int getFcm() {
            return fcm;
        }

        public FcmInfo getYs_wz_0001() {
            return ys_wz_0001;
        }

        public void setAdult(int adult) {
            this.adult = adult;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setBindPhone(int bindPhone) {
            this.bindPhone = bindPhone;
        }

        public void setFcm(int fcm) {
            this.fcm = fcm;
        }

        public void setYs_wz_0001(FcmInfo ys_wz_0001) {
            this.ys_wz_0001 = ys_wz_0001;
        }

        public String getP() {
            return p;
        }

        public void setP(String p) {
            this.p = p;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        /**
         * Unlike the nested beans in Initialation, FcmInfo does not implement Serializable; its
         * three int fields default to 0.
         */
        public static class FcmInfo {

            private int prompt;
            private int login;
            private int ys_wz_0002;

            public int getPrompt() {
                return prompt;
            }

            public int getLogin() {
                return login;
            }

            public int getYs_wz_0002() {
                return ys_wz_0002;
            }

            public void setPrompt(int prompt) {
                this.prompt = prompt;
            }

            public void setLogin(int login) {
                this.login = login;
            }

            public void setYs_wz_0002(int ys_wz_0002) {
                this.ys_wz_0002 = ys_wz_0002;
            }
        }
    }
}
