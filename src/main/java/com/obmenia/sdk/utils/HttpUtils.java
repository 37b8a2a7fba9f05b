/*
 * Hands out new PostFormBuilder instances, each preset with one endpoint URL read from BaseService
 * at call time. It is a lazily created singleton with no state of its own, so each call returns a
 * fresh, unshared builder.
 */
package com.obmenia.sdk.utils;

import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.service.BaseService;

/**
 * Request factory; each builder targets the current domain's URL.
 */
public class HttpUtils {
    /**
     * volatile is needed for the double-checked creation in getInstance.
     */
    private static volatile HttpUtils instance;

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    /** The caller sets the url. */
    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public PostFormBuilder postBASE_URL() {
        // BaseService is read on every call, so a URL changed there applies to builders created
        // afterwards.
        return new PostFormBuilder().url(BaseService.getBASE_URL());
    }

    public PostFormBuilder postLOGIN_URL() {
        return new PostFormBuilder().url(BaseService.getURL_LOGIN());
    }

    public PostFormBuilder postPay_URL() {
        return new PostFormBuilder().url(BaseService.getPay_URL());
    }

    public PostFormBuilder postPayChange_URL() {
        return new PostFormBuilder().url(BaseService.getPayChange_URL());
    }

    public PostFormBuilder postJH_URL() {
        return new PostFormBuilder().url(BaseService.getJH_URL());
    }

    public PostFormBuilder postREPORT_URL() {
        return new PostFormBuilder().url(BaseService.getREPORT_URL());
    }

    public PostFormBuilder postTHIRD_LOGIN_URL() {
        return new PostFormBuilder().url(BaseService.getTHIRD_LOGIN());
    }
}
