/*
 * Response model for a pay-switch query. The nested info gives two operation strings, so the
 * caller can pick one depending on whether the wallet app is installed.
 */
package com.obmenia.sdk.model;

/**
 * wx_switch / ali_switch reply; pay_do is the pay op, pay_do_code the op when the wallet app is absent.
 */
public class PayDoPlatform extends BaseData {

    private PayDoPlatformInfo info;

    public PayDoPlatformInfo getInfo() {
        return info;
    }

    public static class PayDoPlatformInfo {
        private String pay_do;
        private String pay_do_code;

        public String getPay_do() {
            return pay_do;
        }

        public String getPay_do_code() {
            return pay_do_code;
        }
    }
}
