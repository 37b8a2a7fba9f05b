/*
 * Payment parameters response model. Callers read mll from the nested info, and its meaning
 * depends on the chosen pay method; now and sU come alongside it.
 */
package com.obmenia.sdk.model;

/**
 * Pay reply: mll is the pay URL, QR content or Alipay order string.
 */
public class PayParamsResult extends BaseData {

    private PayParamsResultInfo info;

    public PayParamsResultInfo getInfo() {
        return info;
    }

    public static class PayParamsResultInfo {
        private String mll;
        private String now;
        private String sU;

        public String getMll() {
            return mll;
        }

        public String getNow() {
            return now;
        }

        public String getsU() {
            return sU;
        }
    }
}
