/*
 * Payment status response model. success is a string, so compare it with "1" rather than parsing a
 * number.
 */
package com.obmenia.sdk.model;

/**
 * Payquery reply; success "1" means paid.
 */
public class WebPayPayquery extends BaseData {

    private WebPayPayqueryInfo info;

    public WebPayPayqueryInfo getInfo() {
        return info;
    }

    public static class WebPayPayqueryInfo {
        private String success;

        public String getSuccess() {
            return success;
        }
    }
}
