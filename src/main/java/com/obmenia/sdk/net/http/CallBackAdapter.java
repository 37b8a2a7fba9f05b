/*
 * Callback base that shows every error to the user as a toast before passing it on. Subclasses
 * should therefore override onErrorAfterToast instead of onError.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.BeSdk;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.utils.ToastUtils;

import java.lang.reflect.Type;

public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Type type) {
        super(type);
    }

    /** Toasts msg, then calls onErrorAfterToast. */
    @Override
    protected void onError(int code, String msg, String requestId) {
        // getApplication falls back to ContextHolder before onAppCreate.
        ToastUtils.toastShow(BeSdk.getInstance().getApplication(), msg);
        // Runs after the toast call, so the message is already on screen when a subclass reacts.
        onErrorAfterToast(code, msg, requestId);
    }

    /**
     * The default does nothing, so a subclass that only needs the toast can leave it alone.
     */
    protected void onErrorAfterToast(int code, String msg, String requestId) {
    }
}
