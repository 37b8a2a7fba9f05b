/*
 * Plain holder for three account-cancellation reply values added to BaseData, two strings and an
 * int, each with a getter and setter that pass values through unchanged.
 */
package com.obmenia.sdk.model;

public class CheckDestroyAccountBean extends BaseData {

    private String cancel_but_msg;
    /**
     * Defaults to 0 when never set, since it is a primitive int rather than a nullable wrapper.
     */
    private int cancel_reset_login;
    private String cancel_reset_msg;

    public String getCancel_but_msg() {
        return cancel_but_msg;
    }

    public int getCancel_reset_login() {
        return cancel_reset_login;
    }

    public String getCancel_reset_msg() {
        return cancel_reset_msg;
    }

    public void setCancel_but_msg(String cancel_but_msg) {
        this.cancel_but_msg = cancel_but_msg;
    }

    public void setCancel_reset_login(int cancel_reset_login) {
        this.cancel_reset_login = cancel_reset_login;
    }

    public void setCancel_reset_msg(String cancel_reset_msg) {
        this.cancel_reset_msg = cancel_reset_msg;
    }
}
