/*
 * Single-method listener a dialog invokes once a password change has gone through.
 */
package com.obmenia.sdk.dialog.callback;

/**
 * Told when a password reset succeeded.
 */
public interface ChangePsdCallBack {

    void changePsdSucceed();
}
