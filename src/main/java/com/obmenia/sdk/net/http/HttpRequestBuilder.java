/*
 * Abstract fluent builder for SDK HTTP requests. Subclasses set the url, parameters, headers and
 * an optional loading dialog, each call returning the builder. build then turns the collected
 * state into a RequestCall.
 */
package com.obmenia.sdk.net.http;

import android.app.Activity;

import com.obmenia.sdk.okhttp.HttpActionParams;

import java.util.Map;

public abstract class HttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected String diaMsg;
    protected String requestId;
    /**
     * Defaults to the standard client key, so requests use the default OkHttpClient unless a
     * builder changes it.
     */
    protected String connectType = HttpActionParams.standardClient;
    protected Map<String, Object> params;
    protected Map<String, String> headers;
    protected Activity mActivity;
    /**
     * Off by default; the isShowprogressDia overloads switch it on and supply the Activity that
     * hosts the dialog.
     */
    protected boolean isShowProgressDia = false;

    public abstract HttpRequestBuilder url(String url);

    public abstract HttpRequestBuilder tag(Object tag);

    public abstract HttpRequestBuilder params(Map<String, Object> params);

    public abstract HttpRequestBuilder addParams(String key, Object val);

    public abstract HttpRequestBuilder addMapParams(Map<String, Object> params);

    public abstract HttpRequestBuilder addDo(String aActionName);

    public abstract HttpRequestBuilder addHeader(String key, String val);

    public abstract HttpRequestBuilder addParmas(Map<String, Object> params);

    public abstract HttpRequestBuilder headers(Map<String, String> headers);

    public abstract HttpRequestBuilder isShowprogressDia(Activity activity, boolean bShow);

    public abstract HttpRequestBuilder isShowprogressDia(Activity activity, boolean bShow, String msg);

    public abstract RequestCall build();
}
