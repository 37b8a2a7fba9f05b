/*
 * Response model for choosing the payment method. platform is a string code, so compare it with
 * equals rather than parsing it.
 */
package com.obmenia.sdk.model;

/**
 * Pay-platform reply; platform "1" both, "2" WeChat only, "3" Alipay only, else the channel's pay.
 */
public class PayTypeResult extends BaseData {

    private PayTypeResultInfo info;

    public PayTypeResultInfo getInfo() {
        return info;
    }

    public static class PayTypeResultInfo {
        private String platform;

        public String getPlatform() {
            return platform;
        }
    }
}
