/*
 * Pairs a built HttpRequest with a method code and sends it through the shared OkHttp manager. The
 * callback form shows a loading dialog when asked, routes failures to onFailure and passes raw
 * replies to onAfter. The no-argument form sends the request and ignores the outcome.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.okhttp.StringCallBack;
import com.obmenia.sdk.widget.LoadingDialog;

public class RequestCall {
    private HttpRequest request;
    private int method;

    public RequestCall(HttpRequest request, int method) {
        this.request = request;
        this.method = method;
    }

    /** Sends the request; the callback runs on the main thread. */
    public <T extends BaseData> void execute(final Callback<T> callback) {
        // The dialog needs the Activity held by paramsBus, so it is skipped when the bus is
        // absent, even if it was requested.
        final boolean showDia = request.isShowProDia && request.paramsBus != null;
        if (showDia) {
            LoadingDialog.showDialogForLoading(request.paramsBus.getActivity(), request.paramsBus.getDiaMsg(), true);
        }
        OkHttpManger.getInstance().postAsynBackString(request.url, method, request.connectType, request.mParameters, new StringCallBack() {
            @Override
            public void onFail(int httpCode, Exception exception) {
                // Only the failure path closes the dialog here; the success path leaves it open.
                if (showDia) {
                    LoadingDialog.cancelDialogForLoading();
                }
                // The third argument reaches onError, whose callers read it as the request id.
                callback.onFailure(httpCode, exception.getMessage(), request.requestId);
            }

            @Override
            public void onResponse(String jsonString) {
                // Hands over the unparsed body together with the url and the request.
                callback.onAfter(jsonString, request.url, request);
            }
        });
    }

    /** Fire and forget. */
    public void execute() {
        // Both outcomes are dropped, and no loading dialog is shown even when one was requested.
        OkHttpManger.getInstance().postAsynBackString(request.url, method, request.connectType, request.mParameters, new StringCallBack() {
            @Override
            public void onFail(int httpCode, Exception exception) {
            }

            @Override
            public void onResponse(String jsonString) {
            }
        });
    }
}
