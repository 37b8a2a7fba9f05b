/*
 * Keeps one shared list of reporting adapters and fans each app, activity, login, pay and register
 * event out to all of them in list order. The list stays null until initLogReport loads, by
 * reflection, whichever of two named reporter classes can be created; before that, most forwarders
 * do nothing. Two error paths bypass the adapters and post straight over HTTP: onCallBackErrReport
 * and the onErrReport pair, each skipping URLs that carry a log marker. onCreateReport also
 * uploads a stored crash record and deletes it once the upload succeeds.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.HttpBaseResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.crash.CrashUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class LogReportUtils {

    public static final String CRASHHANDLERCODE = "3";
    public static final String LOGINERRORDATACODE = "1";
    public static final String PAYERRORDATACODE = "2";
    /**
     * Created lazily by getDefault and never reset afterwards.
     */
    private static LogReportUtils defaultInstance;

    /**
     * Checks the field twice, the second time under the class lock, so threads racing on the first
     * call construct only one instance.
     */
    public static LogReportUtils getDefault() {
        if (defaultInstance == null) {
            synchronized (LogReportUtils.class) {
                if (defaultInstance == null)
                    defaultInstance = new LogReportUtils();
            }
        }
        return defaultInstance;
    }

    /**
     * Adapters in load order; null until initLogReport runs, and the forwarders that test for null
     * simply return until then.
     */
    private ArrayList<LogReportAdapter> reportSDK = null;


    /**
     * Loads only once: when the list already exists later calls do nothing, so adapters keep the
     * context from the first call. Names are tried in array order, and a class that is absent,
     * cannot be instantiated or has an inaccessible constructor is skipped; with only the second
     * class present, for example, the list holds one adapter.
     */
    private void initLogReportSDK(Context context) {
        String[] classNames = new String[]{"com.obmenia.logreport.heartbeat.LogReportSDK", "com.obmenia.logreport.sdk.LogReportSDK"};
        if (reportSDK == null) {
            reportSDK = new ArrayList<>();
            for (int i = 0; i < classNames.length; i++) {
                try {
                    Class c = Class.forName(classNames[i]);
                    LogReportAdapter logReportSDK = (LogReportAdapter) c.newInstance();
                    Log.i("logReportSDK is " + c.getName());
                    // Added before initLogReport runs on it, so list order follows the names
                    // array, with the first name's class first when both exist.
                    reportSDK.add(logReportSDK);
                    logReportSDK.initLogReport(context);
                } catch (ClassNotFoundException e) {
                    continue;
                } catch (InstantiationException e1) {
                    continue;
                } catch (IllegalAccessException e1) {
                    continue;
                }
            }
        }
    }

    /**
     * Each loaded adapter receives the same PayParams object.
     */
    public void getOrderReport(PayParams payParams) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onGetOrderReport(payParams);
            }
        }
    }

    /**
     * Public entry to loading; repeat calls keep the list built by the first one.
     */
    public void initLogReport(Context context) {
        initLogReportSDK(context);
    }


    /**
     * Posts a failed callback's URL, action name and error text to the error-log URL, tagged with
     * the current user's name and ID, each falling back to an empty string when there is no user
     * or the field is blank. URLs containing LOG_URL_SUFFIX are skipped without any request.
     */
    public void onCallBackErrReport(final String url, final String actionName, final String errorStr) {
        if (!url.contains(BaseService.LOG_URL_SUFFIX))
            HttpUtils.getInstance().post().url(BaseService.getURL_ERRORLOG())
                    .addParams("url", url)
                    .addParams("content", errorStr).addParams("control", actionName)
                    .addParams("uname", (BeSdk.getInstance().getUser() != null) && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getUsername()) ? BeSdk.getInstance().getUser().getUsername() : "")
                    .addParams("uid", (BeSdk.getInstance().getUser() != null) && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getUserID()) ? BeSdk.getInstance().getUser().getUserID() : "")
                    .build().execute(new com.obmenia.sdk.net.http.Callback<HttpBaseResult>(HttpBaseResult.class) {
                // A failed report is dropped and nothing retries it.
                @Override
                protected void onError(int code, String msg, String requestId) {

                }

                @Override
                protected void onNext(HttpBaseResult baseResult) {
                    com.obmenia.sdk.log.Log.e("错误上报成功:" + "\ndo = " + actionName + "\nurl : " + url + "\n返回的json ：" + errorStr);
                }
            });
    }

    public void onConfigurationChangedReport(Configuration newConfig) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onConfigurationChangedReport(newConfig);
            }
        }
    }


    /**
     * Forwards to every adapter, then, only when CommonUtils finds a value for BUER_CHANNELID,
     * uploads any crash record saved earlier.
     */
    public void onCreateReport(final Context context) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onCreateReport(context);
                android.util.Log.e("buer", "调用onCreateReport");
            }
        } else {
            android.util.Log.e("buer", "reportSDK null,no onCreateReport");
        }
        Object obj = CommonUtils.getObjectFromMateData(context, "BUER_CHANNELID");
        if (obj != null) {
            String crashHandlerInfo = CrashUtil.getCrashHandlerInfo(context);
            if (!TextUtils.isEmpty(crashHandlerInfo)) {
                // Puts each stack frame on its own line: "e\tat A.b" becomes "e\t \nat A.b"; text
                // that has no tab before "at " passes through the replace unchanged.
                if (crashHandlerInfo.contains("at")) {
                    crashHandlerInfo = crashHandlerInfo.replace("\tat ", "\t \nat ");
                }
                // The record is deleted only in onNext, so a failed upload leaves it stored and it
                // is sent again on the next onCreateReport.
                CrashUtil.asyncUpErrorToServer(2, crashHandlerInfo, new Callback<BaseData>(BaseData.class) {
                    protected void onError(int code, String msg, String requestId) {
                    }

                    protected void onNext(BaseData baseResult) {
                        CrashUtil.delCrashHandlerInfo(context);
                    }
                });
            }
        }
    }

    public void onDestroyReport(Activity activity) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onDestroyReport(activity);
            }
        }
    }

    /**
     * Drops codes -5 and -14 with no report; any other code goes to the four-argument overload, so
     * code 500 with type 1 posts just as onErrReport(1, msg, url, params) would.
     */
    public void onErrReport(int code, int type, String msg, String url, String params) {
        switch (code) {
            case -5:
                return;
            case -14:
                return;
            default:
                onErrReport(type, msg, url, params);
                return;
        }
    }

    /**
     * Posts url, params and msg joined into one content string, plus the current epoch time in
     * milliseconds and the type. URLs containing sdkErrorLog are skipped, the response is not
     * read, and any exception while building or sending is printed and swallowed, so callers never
     * see a failure.
     */
    public void onErrReport(int type, String msg, String url, String params) {
        if (!url.contains("sdkErrorLog"))
            try {
                HttpUtils.getInstance().post().url(BaseService.getURL_CRASH())
                        .addParams("content", "url: " + url + ",\n params: " + params + ",\n msg: " + msg)
                        .addParams("error_time", "" + System.currentTimeMillis())
                        .addParams("type", String.valueOf(type))
                        .build()
                        .execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Unlike most forwarders here, logs an error when no adapters are loaded instead of returning
     * silently.
     */
    @Deprecated
    public void onEventReport(Object object) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onEventReport(object);
            }
        } else {
            Log.e("onEventReport() reportSDK is null");
        }
    }

    public void onEventReport(Objects object) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onEventReport(object);
            }
        } else {
            Log.e("reportSDK is null");
        }
    }


    public void onExitResult() {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onExitResult();
            }
        }
    }


    /**
     * Forwards the login result unchanged to every adapter.
     */
    public void onLoginReport(LoginReturn loginReturn) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onLoginReport(loginReturn);
            }
        }
    }

    public void onLogoutReport() {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onLogoutReport();
            }
        }
    }


    public void onNewIntentReport(Intent intent) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onNewIntentReport(intent);
            }
        }
    }

    public void onPauseReport(Activity activity) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onPauseReport(activity);
            }
        }
    }


    /**
     * Adapters are called in list order with the same arguments; an exception thrown by one ends
     * the loop before the rest are called.
     */
    public void onPayReport(PayParams order, String paySdk, boolean success) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onPayReport(order, paySdk, success);
            }
        }
    }

    /**
     * 模拟请求 onPayReport 上报
     */
    public void onPayReportEmulate(PayParams order, String ext, boolean pyscc) {
        // Maps ext to the adapters' orderId parameter and pyscc to isContinued.
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onPayEmulatedReport(order, ext, pyscc);
            }
        }
    }


    public void onRegisterErrorReport(int code, String msg) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onRegisterErrorReport(code, msg);
            }
        }
    }


    /**
     * Passes type on to each adapter's onRegisterReport.
     */
    public void onRegisterSuccReport(final Activity context, String type) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).onRegisterReport(context, type);
            }
        } else {
            Log.e("reportSDK is null");
        }
    }

    /**
     * The type and the varargs array are handed on as received, so every adapter sees the same
     * array.
     */
    public void onReportInterval(String type, Object... values) {
        for (LogReportAdapter adapter : reportSDK) {
            adapter.onReportInterval(type, values);
        }

    }

    public void onReportRightNow(String type, Object... values) {
        for (LogReportAdapter adapter : reportSDK) {
            adapter.onReportRightNow(type, values);
        }

    }

    public void onRequestPermissionsResultReport(int requestCode,
                                                 String[] permissions, int[] grantResults) {
        if (reportSDK!= null) {
            for (int i = 0; i< reportSDK.size(); i++) {
                // Each adapter receives the same array objects, so a change one adapter makes to
                // them is visible to the adapters called after it.
                reportSDK.get(i).onRequestPermissionsResultReport(requestCode,
                        permissions, grantResults);
            }
        }

    }


    public void onRestartReport(Activity activity) {
        if (reportSDK!= null) {
            for (int i = 0; i< reportSDK.size(); i++) {
                reportSDK.get(i).onRestartReport(activity);
            }
        }
    }


    public void onResumeReport(Activity activity) {
        if (reportSDK!= null) {
            for (int i = 0; i< reportSDK.size(); i++) {
                reportSDK.get(i).onResumeReport(activity);
            }
        }
    }


    public void onRetainReport(Context retainContext) {
        if (reportSDK!= null) {
            for (int i = 0; i< reportSDK.size(); i++) {
                reportSDK.get(i).onRetainReport(retainContext);
            }
        }

    }


    public void onSaveInstanceStateReport(Bundle outState) {
        if (reportSDK!= null) {
            for (int i = 0; i< reportSDK.size(); i++) {
                reportSDK.get(i).onSaveInstanceStateReport(outState);
            }
        }
    }


    public void onStopReport(Activity activity) {
        if (reportSDK!= null) {
            for (int i = 0; i< reportSDK.size(); i++) {
                reportSDK.get(i).onStopReport(activity);
            }
        }
    }


    /**
     * Forwards to each adapter's retSetUrl.
     */
    public void reSetUrl() {
        if (reportSDK!= null) {
            for (int i = 0; i< reportSDK.size(); i++) {
                reportSDK.get(i).retSetUrl();
            }
        }
    }

    /**
     * Hands every adapter the same map instance.
     */
    public void setData(Map<String, Object> params) {
        for (LogReportAdapter adapter : reportSDK) {
            adapter.setData(params);
        }


    }

    /**
     * Same fan-out, with the activity and the extra user data passed to each adapter.
     */
    public void submitExtendData(Activity a, UserExtraData userExtraData) {
        if (reportSDK != null) {
            for (int i = 0; i < reportSDK.size(); i++) {
                reportSDK.get(i).submitExtendData(a, userExtraData);
            }
        }
    }
}
