/*
 * Callback interface with one hook, run by a dialog after its logout completes.
 */
package com.obmenia.sdk.dialog.callback;

/**
 * Told when a dialog logged the user out.
 */
public interface LogOutListern {

    void logOut();
}
