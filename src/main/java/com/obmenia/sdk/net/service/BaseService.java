/*
 * Central table of server domains and endpoint URLs. A static initializer reads one domain and
 * uses it to seed five lists and five current-domain fields. The URL getters join a current domain
 * with a fixed path on every call, so assigning a COMMON_ field or calling resetDoMain redirects
 * later requests.
 */
package com.obmenia.sdk.net.service;

import android.content.Context;

import com.obmenia.BeSdk;
import com.obmenia.PluginFactory;
import com.obmenia.SDKParams;
import com.obmenia.sdk.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Server domains and URLs. Every domain list starts as [BUER_DOMAIN] from be_developer_config.properties;
 * the lists are live and DoMain adds cached domains to them.
 */
public class BaseService {
    public static final String LOG_URL_SUFFIX = "errorLog";

    /**
     * The getters return these same objects, so callers add to these lists directly; index 0
     * starts as the configured domain.
     */
    private static final List<String> DOMAIN_FACES = new ArrayList<>();
    private static final List<String> DOMAIN_POSTERS = new ArrayList<>();
    private static final List<String> DOMAIN_ADNOTIFYS = new ArrayList<>();
    private static final List<String> DOMAIN_BDLOGSS = new ArrayList<>();
    private static final List<String> DOMAIN_IMAGES = new ArrayList<>();

    /**
     * Public and mutable; the URL getters pick up any assignment immediately.
     */
    public static String COMMON_DOMAIN_FACE;
    public static String COMMON_DOMAIN_POSTER;
    public static String COMMON_DOMAIN_ADNOTIFY;
    public static String COMMON_DOMAIN_BDLOGS;
    public static String COMMON_DOMAIN_IMAGE;

    /**
     * Fixed when the class loads, so every request shares one trace id.
     */
    private static final String TRACE_ID = UUID.randomUUID().toString();

    static {
        // Runs once at class load, so params must be readable by the first use of BaseService;
        // otherwise every domain falls back to the empty string.
        String domain = configDomain();
        DOMAIN_FACES.add(domain);
        DOMAIN_POSTERS.add(domain);
        DOMAIN_ADNOTIFYS.add(domain);
        DOMAIN_BDLOGSS.add(domain);
        DOMAIN_IMAGES.add(domain);
        COMMON_DOMAIN_FACE = domain;
        COMMON_DOMAIN_POSTER = domain;
        COMMON_DOMAIN_ADNOTIFY = domain;
        COMMON_DOMAIN_BDLOGS = domain;
        COMMON_DOMAIN_IMAGE = domain;
    }

    /**
     * Tries the attached SDK params first, then loads them through the context holder. Missing
     * params or a missing key give an empty string, and surrounding spaces are trimmed.
     */
    private static String configDomain() {
        SDKParams params = BeSdk.getInstance().getSDKParams();
        if (params == null) {
            // Not attached yet: read the same asset directly.
            Context context = ContextHolder.getContext();
            if (context != null) {
                params = PluginFactory.getInstance().getSDKParams(context);
            }
        }
        String domain = params == null ? null : params.getString("BUER_DOMAIN");
        return domain == null ? "" : domain.trim();
    }

    public static List<String> getDOMAIN_FACES() {
        return DOMAIN_FACES;
    }

    public static List<String> getDOMAIN_POSTERS() {
        return DOMAIN_POSTERS;
    }

    public static List<String> getDOMAIN_ADNOTIFYS() {
        return DOMAIN_ADNOTIFYS;
    }

    public static List<String> getDOMAIN_BDLOGSS() {
        return DOMAIN_BDLOGSS;
    }

    public static List<String> getDOMAIN_IMAGES() {
        return DOMAIN_IMAGES;
    }

    /**
     * Only the face domain moves, and indexes such as -1 or size() are ignored. Example: with
     * lists [configured, cached], resetDoMain(1) points getBASE_URL at the cached domain.
     */
    public static void resetDoMain(int index) {
        if (index >= 0 && index < DOMAIN_FACES.size()) {
            COMMON_DOMAIN_FACE = DOMAIN_FACES.get(index);
        }
    }

    public static String getURL_ADDRESSES() {
        return "face=" + COMMON_DOMAIN_FACE + ", poster=" + COMMON_DOMAIN_POSTER + ", adnotify=" + COMMON_DOMAIN_ADNOTIFY
                + ", bdlogs=" + COMMON_DOMAIN_BDLOGS + ", image=" + COMMON_DOMAIN_IMAGE;
    }

    public static String getTrace_id() {
        return TRACE_ID;
    }

    public static String getBASE_URL() {
        return COMMON_DOMAIN_FACE + "/sdk/api";
    }

    public static String getURL_LOGIN() {
        return COMMON_DOMAIN_FACE + "/sdk/login";
    }

    public static String getPay_URL() {
        return COMMON_DOMAIN_FACE + "/sdk/pay";
    }

    public static String getPayChange_URL() {
        return COMMON_DOMAIN_FACE + "/sdk/paychange";
    }

    public static String getJH_URL() {
        return COMMON_DOMAIN_FACE + "/sdk/activate";
    }

    public static String getREPORT_URL() {
        return COMMON_DOMAIN_FACE + "/sdk/report";
    }

    public static String getTHIRD_LOGIN() {
        return COMMON_DOMAIN_FACE + "/sdk/thirdlogin";
    }

    public static String getURL_EMULATOR() {
        return COMMON_DOMAIN_FACE + "/sdk/emulator";
    }

    /**
     * Log and crash URLs use the bdlogs domain, which resetDoMain never changes.
     */
    public static String getURL_ERRORLOG() {
        return COMMON_DOMAIN_BDLOGS + "/sdk/" + LOG_URL_SUFFIX;
    }

    public static String getURL_CRASH() {
        return COMMON_DOMAIN_BDLOGS + "/sdk/sdkErrorLog";
    }
}
