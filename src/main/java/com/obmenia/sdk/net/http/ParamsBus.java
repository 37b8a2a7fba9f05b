/*
 * Mutable carrier that moves a builder's settings into a request as one object. PostFormBuilder
 * fills it through the setters during build, and HttpRequest's ParamsBus constructor reads it back
 * through the getters. The object holds references, so the maps placed here are the same instances
 * the builder still owns. Fields left unset stay null, or false for the dialog flag.
 */
package com.obmenia.sdk.net.http;

import android.app.Activity;

import java.util.Map;

public class ParamsBus {
    private String url;
    private String requestId;
    private Object tag;
    private Map<String, Object> params;
    private Map<String, String> headers;
    private String connectType;
    /**
     * Serialized parameter string, the JSON text that PostFormBuilder builds from the map stored
     * beside it.
     */
    private String mParameters;
    private boolean isShowProgressDia = false;
    /**
     * Text for the loading dialog; PostFormBuilder always sets it, with "加载中..." when the caller
     * gave none.
     */
    private String diaMsg;
    private Activity mActivity;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getParameters() {
        return mParameters;
    }

    public void setParameters(String mParameters) {
        this.mParameters = mParameters;
    }

    @Deprecated
    public boolean isShowProgressDia() {
        return isShowProgressDia;
    }

    @Deprecated
    public void setShowprogressDia(boolean showProgressDia) {
        isShowProgressDia = showProgressDia;
    }

    public String getDiaMsg() {
        return diaMsg;
    }

    public void setDiaMsg(String diaMsg) {
        this.diaMsg = diaMsg;
    }

    @Deprecated
    public Activity getActivity() {
        return mActivity;
    }

    @Deprecated
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }
}
