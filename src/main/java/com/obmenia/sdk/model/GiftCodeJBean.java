/*
 * Response model for claiming a gift: the envelope tells whether it worked, and the nested info
 * holds the code string.
 */
package com.obmenia.sdk.model;

/**
 * get_gamecode reply; code is the claimed gift code.
 */
public class GiftCodeJBean extends BaseData {

    private GiftCodeJBeanInfo info;

    public GiftCodeJBeanInfo getInfo() {
        return info;
    }

    public static class GiftCodeJBeanInfo {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
