/*
 * Two-way outcome callback: onSuccess carries the verified user's FcmDataInfo, while onFail
 * carries nothing.
 */
package com.obmenia;

import com.obmenia.sdk.model.FcmData;

/**
 * Tells the game the result of real-name verification.
 */
public interface AuthenticationCallback {

    void onSuccess(FcmData.FcmDataInfo info);

    void onFail();
}
