/*
 * Collects the URL, query parameters and headers for a GET call and turns them into a RequestCall.
 * The first addParams or addDo call on a null map seeds it with shared fields: a time stamp, an
 * MD5 sign of the app key plus that time, app and device details, and the stored session id. build
 * joins the parameters into a key=value string and passes it, with the map and headers, to
 * GetRequest. Parameters and headers are kept in identity maps, so keys are matched by reference,
 * not by equals.
 */
package com.obmenia.sdk.net.http;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.okhttp.HttpActionParams;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.SystemUtil;

import java.util.IdentityHashMap;
import java.util.Map;

public class GetBuilder extends HttpRequestBuilder {
    public GetBuilder() {
    }

    public GetBuilder(String url) {
        this.url = url;
    }

    /**
     * Joins entries as key=value pairs separated by '&', without URL encoding. For example,
     * {os=android, time=5} gives "os=android&time=5" or the reverse, because the identity map has
     * no defined order. A null or empty map gives an empty string.
     */
    private String appendParams(Map<String, Object> params) {

        StringBuilder stringBuilder = new StringBuilder();
        if (params == null || params.isEmpty()) {
            return stringBuilder.toString();
        }
        for (String key : params.keySet()) {
            stringBuilder.append(key).append("=").append(params.get(key)).append("&");
        }
        // Removes the '&' left after the last pair; the loop ran at least once here, so the
        // builder is never empty.
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }

    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public GetBuilder params(Map<String, Object> params) {
        // A map set here is used as it is: later addParams calls add to it, and the shared fields
        // from initParams are never added.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, Object val) {
        if (params == null) {
            initParams();
        }
        // Empty keys and null values are dropped without notice, but the shared fields are still
        // seeded first.
        if (!TextUtils.isEmpty(key) && val != null) {
            params.put(key, val);
        }
        return this;
    }

    @Override
    public HttpRequestBuilder addMapParams(Map<String, Object> params) {
        return null;
    }

    @Override
    public HttpRequestBuilder addDo(String aActionName) {
        if (params == null) {
            initParams();
        }
        params.put("do", aActionName);
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val) {
        if (headers == null) {
            // Identity map: two headers whose names are equal strings built separately both stay.
            // Only the same String instance replaces an entry.
            headers = new IdentityHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public HttpRequestBuilder addParmas(Map<String, Object> params) {
        return null;
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity activity, boolean bShow) {
        this.mActivity = activity;
        isShowProgressDia = bShow;
        return this;
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity activity, boolean bShow, String msg) {
        this.mActivity = activity;
        isShowProgressDia = bShow;
        this.diaMsg = msg;
        return this;
    }

    @Override
    public RequestCall build() {
        String parameters = "";
        if (params != null) {
            // The joined string travels next to the map; Callback includes it in error logs and in
            // onErrorData.
            parameters = appendParams(params);
        }
        return new GetRequest(url, tag, params, parameters, headers).setMethod(HttpActionParams.GetMethod).build();
    }

    @Override
    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    private void initParams() {
        // The same time value goes into both the "time" field and the MD5 input, so both must come
        // from this single read.
        long time = SDKParams.getCurrentTime();
        Application application = BeSdk.getInstance().getApplication();
        String sign = MD5.getMD5String(BaseInfo.gAppKey + time);
        params = new IdentityHashMap<>();
        params.put("time", time);
        params.put("sign", sign);
        params.put("os", "android");
        params.put("appid", BaseInfo.gAppId);
        params.put("agent_id", CommonUtils.getAgentId(application));
        params.put("site_id", CommonUtils.getSiteId(application));
        params.put("sdk_version", "2.0.5");
        params.put("devicebrand", SystemUtil.getDeviceBrand());
        params.put("model", SystemUtil.getSystemModel());
        params.put("system_version", SystemUtil.getSystemVersion());
        params.put("mnos", "" + SystemUtil.getNetwordType(application));
        params.put("mtype", BaseInfo.gChannelId);
        params.put("uuid", CommonUtils.getDeviceParams(application));
        params.put("app_version", CommonUtils.getVersion(application));
        // Copies the session id that Callback stored after the last successful reply; the value is
        // read once, when the map is created.
        params.put("phpsessid", BaseInfo.tempPhpsessid);
    }

}
