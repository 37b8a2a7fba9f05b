/*
 * Response model for the login init config. The nested DataBean exposes the list of device
 * identifiers treated as internal test devices.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * loginInitConfig reply; data.internal_imeis lists the test devices.
 */
public class LoginIntConfig extends BaseData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> internal_imeis;

        public List<String> getInternal_imeis() {
            return internal_imeis;
        }
    }
}
