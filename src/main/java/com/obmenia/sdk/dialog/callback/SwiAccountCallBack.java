/*
 * Two-hook callback that separates a user's switch request from the popup's wait running out.
 */
package com.obmenia.sdk.dialog.callback;

/**
 * Auto-login popup: swiAccount when the user asks to switch account, timeOutLogin when the wait ends.
 */
public interface SwiAccountCallBack {

    void swiAccount();

    void timeOutLogin();
}
