/*
 * Read-only holder for one saved account, filled from JSON such as the lists in GetUuidAccount.
 */
package com.obmenia.sdk.model;

/**
 * One remembered account: u name, p password (32 chars when already MD5'd), is_yyb 1 for a
 * YingYongBao account.
 */
public class LoginInfo {

    private String u;
    private String p;
    private int is_yyb;

    public String getU() {
        return u;
    }

    public String getP() {
        return p;
    }

    public int getIs_yyb() {
        return is_yyb;
    }
}
