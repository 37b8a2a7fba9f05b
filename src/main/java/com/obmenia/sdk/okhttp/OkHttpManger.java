/*
 * Builds one shared OkHttp client and sends encrypted requests through it. The constructor sets
 * timeouts, a connection pool and, when available, the TLS socket factory from SSLSocketClient,
 * then stores the client in a map under HttpActionParams.standardClient, so callers pick a client
 * by that key. Each request AES-encrypts its parameter string with the first 16 characters of
 * BaseInfo.gAppKey, URL-encodes the result, and signs that encoded text into an x-be-appToken
 * header. postAsynBackString hands the call to an OkHttp Callback such as StringCallBack, while
 * postSynBackString blocks and returns the body or a JSON error object.
 */
package com.obmenia.sdk.okhttp;

import android.webkit.WebSettings;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.utils.AesUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpManger {

    /**
     * Field initializers run before the constructor body, so these millisecond values are already
     * set when the builder reads them.
     */
    private int readTimeout = 15 * 1000;//设置读取超时15s
    private int connectTimeout = 15 * 1000;//设置连接超时15s
    private int writeTimeout = 10 * 1000;//10s;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile OkHttpManger instance;
    /**
     * Only the constructor adds to this map, under HttpActionParams.standardClient, so any other
     * key gets null from get.
     */
    private Map<String,OkHttpClient> okHttpClientMap;
    private String userAgent;
    private String appId;

    public OkHttpManger() {
        okHttpClientMap = new HashMap<>();
        appId = BeApi.getAppId();
        try {
            // getDefaultUserAgent needs the application context; if it throws, userAgent stays
            // null and getHeaders sends the text "null" through String.valueOf.
            userAgent =WebSettings.getDefaultUserAgent(BeSdk.getInstance().getApplication()) + "; " + "JXTW";
        }catch (Exception e){
            userAgent = null;
        }

        // This is null when TLS setup failed, and the builder then keeps OkHttp's default TLS
        // configuration.
        SSLSocketClient.SSLParams params = SSLSocketClient.getSSLSocketFactory();
        // The pool keeps at most 10 idle connections, each for 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10,10, TimeUnit.SECONDS))
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .followRedirects(true);
        if (params != null){
            builder.sslSocketFactory(params.sslSocketFactory, params.trustManager);
        }
        OkHttpClient okHttpClient = builder.build();
        // Allows up to 10 concurrent asynchronous calls to one host; OkHttp's default is 5.
        okHttpClient.dispatcher().setMaxRequestsPerHost(10);
        okHttpClientMap.put(HttpActionParams.standardClient,okHttpClient);
    }

    /**
     * Returns a new builder on every call, so the per-request token set in setHeaderToken never
     * carries over to the next request.
     */
    private Headers.Builder getHeaders() {
                return new Headers.Builder()
                     .add("Accept-Charset", HttpActionParams.encode)
                     .add("Accept", HttpActionParams.accept)
                     .add("Content-Type", HttpActionParams.contentType)
                 //禁止使用缓存
                     .add("Cache-Control", "no-cache")
                     .add("Pragma", "no-cache")
                     .add("x-be-appSource", "android-besdk")
                     .add("x-be-appVersion", "2.0.5")
                     .add("x-be-appId", appId)
                     .add("User-Agent", String.valueOf(userAgent))
                ;
    }

    public static OkHttpManger getInstance(){

        if (instance == null){
            synchronized (OkHttpManger.class){

                if (instance == null){

                    instance = new OkHttpManger();
                }
            }
        }

        return instance;
    }

    private Headers setHeaderToken(String data, Request.Builder requestBuilder) {
        // The digest covers appId, appKey and the already encrypted, URL-encoded payload, which is
        // the exact text later sent as the body or query string.
        String token = MD5.getMD5String(BaseInfo.gAppId + BaseInfo.gAppKey + data);
        // set replaces any existing value of this header instead of adding a second one.
        Headers headers = getHeaders().set("x-be-appToken",token).build();
        requestBuilder.headers(headers);
        Log.e("Async request-----headers: "+headers.toString());
        return headers;
    }

    public void postAsynBackString(String url,int method,String key,String params, Callback callback) {
        Log.e("Async request-----url: "+url+"\nparams: "+params);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        Headers headers = null;
        try {
            // If gAppKey is null or shorter than 16 characters, or encryption fails, the catch
            // below runs: params stays plaintext, headers stays null and no token header is set,
            // yet the request is still sent.
            params = AesUtil.encrypt(BaseInfo.gAppKey.substring(0, 16), "1163079112928998", params);
            params = URLEncoder.encode(params, "utf-8");
            Log.e("Async request-----encodeData: "+params);
            headers = setHeaderToken(params,requestBuilder);
        }catch (Exception e){
            Log.e(e.getMessage());
        }
        RequestBody body ;
        // POST sends the encoded text as the body; any other method appends it as a query string,
        // e.g. url "h/api" with params "abc" becomes "h/api?abc".
        if(HttpActionParams.PostMethod == method){
            // HttpActionParams.method is static shared state that records the method of the latest
            // request.
            HttpActionParams.method = "POST";
            body = RequestBody.create(MediaType.parse(HttpActionParams.contentType), params);
            requestBuilder.method("POST", body);
        }else{
            HttpActionParams.method = "GET";
            requestBuilder.url(String.format("%s?%s", url, params));
        }
        // An unknown key yields null here; the resulting NullPointerException is caught below and
        // reported, and the callback is then never invoked.
        OkHttpClient okHttpClient = okHttpClientMap.get(key);
        try {
            okHttpClient.newCall(requestBuilder.build()).enqueue(callback);
        }catch (Exception e){
            String report_title = "postSynBackString: "+e.getMessage();
            String report_content = "from postSynBackString:"+url;
            String report_head = "params: "+params+", header:"+(headers==null?"":headers.toString());
            LogReportUtils.getDefault().onErrReport(0,1,report_title,report_content,report_head);
        }
    }

    /**
     * Always sends POST and blocks the calling thread until the response arrives, so it cannot run
     * on Android's main thread.
     */
    public String postSynBackString(String url,String key,String params) {
        Log.e("sync request-----url: "+url+"\nparams: "+params);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        Headers headers = null;
        try {
            params = AesUtil.encrypt(BaseInfo.gAppKey.substring(0, 16), "1163079112928998", params);
            params = URLEncoder.encode(params, "utf-8");
            Log.e("Async request-----encodeData: "+params);
            headers = setHeaderToken(params,requestBuilder);
        }catch (Exception e){
            Log.e(e.getMessage());
        }
        String responseString  ;
        HttpActionParams.method = "POST";
        RequestBody body = RequestBody.create(MediaType.parse(HttpActionParams.contentType), params);
        requestBuilder.url(url).method("POST", body);

        OkHttpClient okHttpClient = okHttpClientMap.get(key);
        // This line is outside the try, so an unknown key throws NullPointerException to the
        // caller instead of returning the JSON error.
        Call call = okHttpClient.newCall(requestBuilder.build());
        try {
            Response response = call.execute();
            // The body is returned whatever the HTTP status is, so an error page from the server
            // comes back as an ordinary string.
            responseString =  response.body().string();
        }catch (Exception e){
            // Any failure is returned as {"ret":0,"msg":<exception message>} and also reported
            // through LogReportUtils.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ret",0);
                jsonObject.put("msg",e.getMessage());
            } catch (JSONException ignored) {
            }
            responseString =  jsonObject.toString();
            String report_title = "postSynBackString: "+e.getMessage();
            String report_content = "from postSynBackString:"+url;
            String report_head = "params: "+params+", header:"+(headers==null?"":headers.toString());
            LogReportUtils.getDefault().onErrReport(0,1,report_title,report_content,report_head);
        }
        return  responseString;
    }

}
