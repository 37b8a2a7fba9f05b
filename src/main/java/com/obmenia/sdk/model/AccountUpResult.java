/*
 * Response model for the account upgrade query: beside the shared envelope, a nested info block
 * whose state decides the upgrade entry.
 */
package com.obmenia.sdk.model;

/**
 * accountUp reply; info.state 1 offers the account upgrade entry.
 */
public class AccountUpResult extends BaseData {

    private AccountUpResultInfo info;

    public AccountUpResultInfo getInfo() {
        return info;
    }

    public static class AccountUpResultInfo {
        private int state;

        public int getState() {
            return state;
        }
    }
}
