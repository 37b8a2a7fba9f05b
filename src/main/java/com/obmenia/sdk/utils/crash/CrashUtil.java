/*
 * Keeps one stack trace in a file with a fixed name through FileIOUtils. CrashHandler writes it,
 * and the app can later read it, send it with asyncUpErrorToServer and delete it. Every file
 * operation uses the same file name, so there is at most one stored trace.
 */
package com.obmenia.sdk.utils.crash;

import android.content.Context;

import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.utils.FileIODriver;
import com.obmenia.sdk.utils.FileIOUtils;
import com.obmenia.sdk.utils.HttpUtils;

/**
 * The last crash's stack trace, kept in a file (written synchronously, as the process is dying).
 */
public class CrashUtil {
    private static final String CRASH_FILE = "buer_crash.log";

    /**
     * Every operation builds a driver for the same file. Read and delete pass null content because
     * only the name matters to them.
     */
    private static FileIODriver driver(String content) {
        return new FileIODriver.Builder().setFileName(CRASH_FILE).setFileContent(content).build();
    }

    static void saveCrashHandlerInfo(Context context, String info) {
        FileIOUtils.getInstance().write(context, driver(info));
    }

    /** null when no crash is stored */
    public static String getCrashHandlerInfo(Context context) {
        return FileIOUtils.getInstance().read(context, driver(null));
    }

    public static void delCrashHandlerInfo(Context context) {
        FileIOUtils.getInstance().delete(context, driver(null));
    }

    public static void asyncUpErrorToServer(int type, String info, Callback<BaseData> callback) {
        // Posts the trace with the current epoch milliseconds as error_time and the caller's type
        // as text. The outcome reaches the caller only through callback.
        HttpUtils.getInstance().post().url(BaseService.getURL_CRASH())
                .addParams("content", info)
                .addParams("error_time", "" + System.currentTimeMillis())
                .addParams("type", String.valueOf(type))
                .build()
                .execute(callback);
    }
}
