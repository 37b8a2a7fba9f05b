/*
 * Builds POST form requests: collects the URL, parameters and headers, then packs them into a
 * ParamsBus for PostFormRequest. The first call that meets a null parameter map seeds it with
 * shared fields. These are a time stamp and MD5 sign, app and channel ids, optional device and
 * hardware details, the session id, package signatures, and agent, site and user ids. url() adds
 * request_id and trace_id query parameters and keeps any already present. build serializes the map
 * to key-sorted JSON and copies the settings into a new bus.
 */
package com.obmenia.sdk.net.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.okhttp.HttpActionParams;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.GetSingInfoUtils;
import com.obmenia.sdk.utils.MobileInfoUtil;
import com.obmenia.sdk.utils.PackageUtils;
import com.obmenia.sdk.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFormBuilder extends HttpRequestBuilder {

    private List<FileInput> files = new ArrayList<>();
    private String mParameters;
    private ParamsBus paramsBus;
    /**
     * initParams reads this flag once, so it must be set before the map is seeded; changing it
     * later neither adds nor removes device fields.
     */
    private volatile boolean isCanUsePhoneState = true;
    /**
     * Time stamp from the last initParams; useCommMd5keyToSign reuses it so the new sign matches
     * the "time" field already in the map.
     */
    private long time = 0;
    private String msg = "加载中...";

    public PostFormBuilder() {
    }

    /**
     * Unlike url(), this constructor adds only request_id, not trace_id.
     */
    public PostFormBuilder(String url) {
        separateRequestId(url);
        this.url = addRequestId(url);
    }

    /**
     * Copies the map into a TreeMap so keys come out sorted. For example, {time=5, os=android}
     * gives {"os":"android","time":5}. A null or empty map gives "{}". Identity keys that are
     * equal strings collapse into one entry. A JSONException ends the loop, and the object built
     * so far is returned.
     */
    private String appendParams(String url, Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        if (params == null || params.isEmpty()) {
            return jsonObject.toString();
        }
        try {
            TreeMap<String, Object> treeMap = new TreeMap<>(params);
            Iterator<Map.Entry<String, Object>> iterator = treeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException je) {
        }
        return jsonObject.toString();
    }

    @Override
    public PostFormBuilder url(String url) {
        // request_id is read from the incoming URL first. A caller-supplied id therefore becomes
        // requestId, and addRequestId then adds nothing.
        separateRequestId(url);
        this.url = addRequestId(url);
        this.url = addTraceId(this.url);
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, Object val) {
        if (params == null) {
            initParams();
        }
        if (!TextUtils.isEmpty(key) && val != null) {
            params.put(key, val);
        }
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        if (params == null) {
            initParams();
        }
        if (!TextUtils.isEmpty(key) && val != null) {
            params.put(key, val);
        }
        return this;
    }

    @Override
    public PostFormBuilder addMapParams(Map<String, Object> params) {
        if (this.params == null) {
            initParams();
        }
        // Caller entries sit beside the shared fields. A caller key replaces a shared field only
        // when it is the same String instance as the key in the map.
        this.params.putAll(params);
        return this;
    }

    @Override
    public HttpRequestBuilder addDo(String aActionName) {
        if (this.params == null) {
            initParams();
        }
        // An empty action name is skipped, whereas GetBuilder stores whatever name it is given.
        if (!TextUtils.isEmpty(aActionName)) {
            params.put("do", aActionName);
        }
        return this;
    }

    @Override
    public HttpRequestBuilder addParmas(Map<String, Object> params) {
        if (this.params == null) {
            initParams();
        }
        this.params.putAll(params);
        return this;
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity activity, boolean bShow) {
        isShowProgressDia = bShow;
        mActivity = activity;
        return this;
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity activity, boolean bShow, String msg) {
        isShowProgressDia = bShow;
        mActivity = activity;
        this.msg = msg;
        return this;
    }

    @Override
    public PostFormBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new IdentityHashMap<String, String>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostFormBuilder connectType(String connectType) {
        this.connectType = connectType;
        return this;
    }

    /**
     * 防止未设置是否能获取手机硬件信息的权限，在builder调用前，先调用这个来是能或者不能获取
     *
     * @param canUsePhoneState
     * @return
     */
    public PostFormBuilder isCanUsePhoneState(boolean canUsePhoneState) {
        // The flag affects only a map seeded here. If the map already exists, it keeps the fields
        // it was built with.
        isCanUsePhoneState = canUsePhoneState;
        if (params == null) {
            initParams();
        }
        return this;
    }

    @Override
    public RequestCall build() {
        if (params != null) {
            mParameters = appendParams(url, this.params);
        }
        // Each build makes a new bus holding the builder's current values, though the parameter
        // and header maps inside it are shared with this builder.
        paramsBus = new ParamsBus();
        paramsBus.setUrl(url);
        paramsBus.setActivity(mActivity);
        paramsBus.setTag(tag);
        paramsBus.setRequestId(requestId);
        paramsBus.setParams(params);
        paramsBus.setHeaders(headers);
        paramsBus.setConnectType(connectType);
        paramsBus.setParameters(mParameters);
        paramsBus.setShowprogressDia(isShowProgressDia);
        paramsBus.setDiaMsg(msg);
        // setMethod runs before build so that the RequestCall is created with the POST method
        // code.
        return new PostFormRequest(paramsBus, files).setMethod(HttpActionParams.PostMethod).build();
    }

    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        public FileInput(String name, String filename, File file) {
            this.key = name;
            this.filename = filename;
            this.file = file;
        }
    }

    /**
     * Seeds the map in a fixed order. The time is stored both in the field and in the map so that
     * a later re-sign uses the same value.
     */
    private void initParams() {
        Context application = BeSdk.getInstance().getApplication();
        // Precondition: the stored app id must be a decimal integer; otherwise
        // NumberFormatException is thrown and params stays null.
        int appId = Integer.valueOf(BaseInfo.gAppId);
        time = SDKParams.getCurrentTime();
        String sign = MD5.getMD5String(BaseInfo.gAppKey + time);
        params = new IdentityHashMap<>();
        params.put("time", time);
        params.put("sign", sign);
        params.put("os", "android");
        params.put("millisecond", System.currentTimeMillis());
        params.put("appid", appId);
        params.put("sdk_version", "2.0.5");
        params.put("system_version", SystemUtil.getSystemVersion());
        params.put("mtype", BeApi.getChannel());
        // Everything in this block, including uuid and oaid, is collected only when the caller
        // allows phone-state access.
        if (isCanUsePhoneState) {
            params.put("mnos", "" + SystemUtil.getNetwordType(application));
            params.put("model", SystemUtil.getSystemModel());
            params.put("devicebrand", SystemUtil.getDeviceBrand());
            params.put("display_name", PackageUtils.getAppName(application));
            if (!TextUtils.isEmpty(BaseInfo.gOAId))
                params.put("oaid", BaseInfo.gOAId);
            params.put("uuid", CommonUtils.getDeviceParams(application));
            params.put("cpu_name", MobileInfoUtil.getCpuHardWare());
            params.put("cpu_count", MobileInfoUtil.getCpuCores());
            params.put("resolution", MobileInfoUtil.getScreenResolution(application));
            // Values are sent as integers. The first one that does not parse ends this block, so
            // the fields after it are left out.
            try {
                params.put("memory", Integer.valueOf(MobileInfoUtil.getRamTotalMemory()));
                params.put("remain_memory", Integer.valueOf(MobileInfoUtil.getRamAvailableMemory(application)));
                params.put("cpu_max_frequency", Integer.valueOf(MobileInfoUtil.getCpuMaxFrep()));
                params.put("disk_size", Integer.valueOf(MobileInfoUtil.getRomTotalMemory()));
                params.put("remain_disk_size", Integer.valueOf(MobileInfoUtil.getRomAvailableMemory()));
            } catch (NumberFormatException e) {
            }
        }
        if (!TextUtils.isEmpty(BaseInfo.gMSId)) {
            params.put("media_site_id", BaseInfo.gMSId);
        }
        params.put("app_version", CommonUtils.getVersion(application));
        params.put("package", application.getPackageName());
        params.put("phpsessid", BaseInfo.tempPhpsessid);
        params.put("signatureMD5", GetSingInfoUtils.signatureMD5(application));
        params.put("signatureSHA1", GetSingInfoUtils.signatureSHA1(application));
        params.put("signatureSHA256", GetSingInfoUtils.signatureSHA256(application));

        // A failure here, such as a non-numeric agent id, skips the rest of this block without
        // failing the call. User fields are added only when BeSdk has a current user.
        try {
            params.put("agent_id", Integer.valueOf(CommonUtils.getAgentId(application)));
            params.put("site_id", Integer.valueOf(CommonUtils.getSiteId(application)));
            if (BeSdk.getInstance().getUser() != null) {
                params.put("user_id", Integer.valueOf(BeSdk.getInstance().getUser().getUserID()));
                params.put("user_name", BeSdk.getInstance().getUser().getUsername());
            }

            params.put("sdk_version_code", Integer.valueOf(CommonUtils.getSdkVersionInt()));
            params.put("game_version_code", Integer.valueOf(CommonUtils.getVersionInt(application)));

        }catch (Exception x){}
    }

    /**
     * 覆盖指定参数的值
     * @param key
     * @param value
     * @return
     */
    public HttpRequestBuilder overWrite(String key,String value) {
        if (params == null) {
            initParams();
        }
        // The map compares keys by identity, so an equal key built elsewhere is removed too.
        params.keySet().removeIf(key::equals);
        params.put(key, value);
        return this;
    }


    /**
     * 使用公用的key来做签名
     * @return
     */
    public PostFormBuilder useCommMd5keyToSign(){
        if (params == null) {
            initParams();
        }
        // A fixed shared key replaces the app key in the signature. The time comes from
        // initParams, so a map supplied through params() is signed with time 0.
        String key = "COMMON_MD5_KEY_PLACEHOLDER";
        String sign = MD5.getMD5String(key + time);
        params.put("sign", sign);
        return this;
    }


    /**
     * Adds request_id as a query parameter: the MD5 of the app key, the current milliseconds and a
     * random number from 0 to 65534. For example, "a/b" becomes "a/b?request_id=<md5>" and
     * "a/b?x=1" gets "&request_id=<md5>". A URL that already mentions request_id comes back
     * unchanged and requestId is not touched; a null or empty URL is returned as given.
     */
    public String addRequestId(String u) {
        if (!TextUtils.isEmpty(u)) {
            //用时间戳和随机数生成request_id参数
            long time = System.currentTimeMillis();
            StringBuilder finalUrl = new StringBuilder(u);
            Random r = new Random();
            String request_id = MD5.getMD5String(BaseInfo.gAppKey + time + r.nextInt(0xFFFF));
            if (!u.contains("request_id")) {
                if ( u.contains("?")) {
                    finalUrl.append("&request_id=" + request_id);
                } else {
                    finalUrl.append("?request_id=" + request_id);
                }
                requestId = request_id;
            }
            u = finalUrl.toString();
        }
        return u;
    }

    /**
     * Same scheme for trace_id, with the value from BaseService.getTrace_id(). A URL that already
     * mentions trace_id is left as it is, and requestId is not affected.
     */
    public String addTraceId(String u){
        if (!TextUtils.isEmpty(u)) {
            StringBuilder finalUrl = new StringBuilder(u);
            if (!u.contains("trace_id")) {
                if (u.contains("?")) {
                    finalUrl.append("&trace_id=" + BaseService.getTrace_id());
                } else {
                    finalUrl.append("?trace_id=" + BaseService.getTrace_id());
                }
            }
            u = finalUrl.toString();
        }
        return u;
    }

    /**
     * Takes the text between "request_id=" and the next '&'. For example,
     * "a?x=1&request_id=ab12&y=2" gives "ab12".
     */
    private void separateRequestId(String url) {
        // 预防request_id从url分割传入
        if (url.contains("request_id")) {
            requestId = url.split("request_id=")[1].split("&")[0];
        }
    }
}
