/*
 * Report response model: ret reports on the call itself, and the nested success flag says whether
 * the data was accepted.
 */
package com.obmenia.sdk.model;

/**
 * Activation / role report reply; success 1 means accepted.
 */
public class ReportResult extends BaseData {

    private ReportResultInfo info;

    public ReportResultInfo getInfo() {
        return info;
    }

    public static class ReportResultInfo {
        private int success;

        public int getSuccess() {
            return success;
        }
    }
}
