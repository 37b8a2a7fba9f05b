/*
 * Turns a raw JSON reply into a typed result and routes it to subclass hooks. onAfter parses the
 * text into the type given to the constructor, closes the shared loading dialog, and then branches
 * on the ret field: 1 goes to onNext, and any other value goes to onError, onErrorData and
 * onErrorJavaBean. When parsing fails, the failure is sent to LogReportUtils and reported as code
 * 10000. A non-empty session id from a successful reply is stored in BaseInfo.tempPhpsessid, which
 * the request builders send as phpsessid on later calls.
 */
package com.obmenia.sdk.net.http;

import android.text.TextUtils;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.widget.LoadingDialog;

import java.lang.reflect.Type;

public abstract class Callback<T extends BaseData> {
    /**
     * Target type for JsonUtils.fromJson; it must describe a BaseData subtype, because the parsed
     * value is cast to BaseData and then to T.
     */
    protected Type mType;

    public Callback(Type mType) {
        this.mType = mType;
    }

    public void onAfter(String response, String url, HttpRequest request) {
        // Set just before onNext so that the catch block can tell a failure inside the success
        // handler apart from a parse failure.
        boolean delivered = false;
        try {
            BaseData baseData = (BaseData) JsonUtils.fromJson(response, mType);
            LoadingDialog.cancelDialogForLoading();

            //当程序正常解析出来的时候进到这个方法
            if (baseData.getRet() == 1) {
                // An empty or missing id leaves the stored session untouched, so a reply that
                // carries no id does not clear it.
                if (!TextUtils.isEmpty(baseData.getSessionId())) {
                    BaseInfo.tempPhpsessid = baseData.getSessionId();
                }
                delivered = true;
                onNext((T) baseData);
            } else {
                onError(baseData.getRet(), baseData.getMsg(), "");
                onErrorData(baseData.getRet(), baseData.getMsg(), url, request.mParameters);
                onErrorJavaBean((T) baseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure inside onNext is the handler's, not a parse failure: no error follows.
            if (delivered) {
                return;
            }

            //json的解析错误的时候进到这个回调方法
            String aActionName = (String) request.params.get("do");
            LogReportUtils.getDefault().onCallBackErrReport(url, aActionName, "url: " + url + ",\nmsg: " + e.getMessage() + ", \njson: " + response + ",\nparameters" + request.mParameters);
            // Example: with do = "login" and an exception message "x", the text is
            // "请求数据失败:login:x". Without a do parameter the action part is left out.
            onError(10000, "请求数据失败:" + (aActionName == null ? "" : aActionName + ":") + e.getMessage(), "");
            onErrorData(10000, "请求数据失败:" + (aActionName == null ? "" : aActionName + ":") + e.getMessage(), url, request.mParameters);
        }
    }

    /**
     * ret == 1 时进到这个回调方法
     *
     * @param response
     */
    protected abstract void onNext(T response);

    /**
     * ret != 1 或解析出错时进到这个回调方法
     *
     * @param code
     * @param msg
     * @param requestId
     */
    protected abstract void onError(int code, String msg, String requestId);

    /**
     * 出错时连同请求地址和参数一起进到这个方法
     *
     * @param code
     * @param msg
     * @param url
     * @param parameters
     */
    public void onErrorData(int code, String msg, String url, String parameters) {
    }

    protected void onErrorJavaBean(T javaBean) {
    }

    /**
     * 请求网络失败后进到这个方法，一般是网络层的失败情况
     *
     * @param code
     * @param msg
     * @param requestId
     */
    public void onFailure(int code, String msg, String requestId) {
        // Network-level failures reuse onError, so subclasses handle transport and server errors
        // in one place; onErrorData is not called on this path.
        onError(code, msg, requestId);
    }


    /**
     * 获取请求数据类型
     *
     */
    public Type getmType() {
        return mType;
    }

    public void onAfter(String val) {

    }

    public void inProgress(float progress) {

    }
}
