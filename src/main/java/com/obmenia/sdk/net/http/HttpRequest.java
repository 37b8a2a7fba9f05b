/*
 * Holds everything one HTTP call needs and wraps itself in a RequestCall through build. That
 * covers the URL, tag, parameter map and its serialized form, headers, method code, connection
 * type, dialog flag and request id. Builders create it either from separate values or from a
 * ParamsBus. setMethod must run before the base build, because build passes along whatever method
 * is stored.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.sdk.okhttp.HttpActionParams;

import java.util.Map;

public class HttpRequest {

    protected String url;
    protected Object tag;
    protected Map<String, Object> params;
    protected Map<String, String> headers;
    protected String mParameters;
    /**
     * Stays 0 until setMethod is called.
     */
    protected int method;
    /**
     * Only the ParamsBus constructor replaces this default, and it does so even when the bus holds
     * null.
     */
    protected String connectType = HttpActionParams.standardClient;
    protected boolean isShowProDia = false;
    protected ParamsBus paramsBus;
    protected String requestId;

    public HttpRequest(String url, Object tag, Map<String, Object> params, String parameters, Map<String, String> headers, boolean isShowProDia) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.mParameters = parameters;
        this.isShowProDia = isShowProDia;
    }

    protected HttpRequest(String url, Object tag, Map<String, Object> params, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    protected HttpRequest(String url, Object tag, Map<String, Object> params, String parameters, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.mParameters = parameters;
        if (paramsBus != null) {
            this.isShowProDia = paramsBus.isShowProgressDia();
        }
    }

    /**
     * Copies every field from the bus, including request id and connection type, which the other
     * constructors leave at their defaults.
     */
    protected HttpRequest(ParamsBus paramsBus) {
        this.paramsBus = paramsBus;
        this.url = paramsBus.getUrl();
        this.tag = paramsBus.getTag();
        this.params = paramsBus.getParams();
        this.requestId = paramsBus.getRequestId();
        this.headers = paramsBus.getHeaders();
        this.mParameters = paramsBus.getParameters();
        this.isShowProDia = paramsBus.isShowProgressDia();
        this.connectType = paramsBus.getConnectType();
    }

    public RequestCall build() {
        return new RequestCall(this,method);
    }

    public HttpRequest setMethod(int method){
        this.method = method;
        return this;
    }
}
