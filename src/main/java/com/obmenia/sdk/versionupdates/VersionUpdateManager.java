/*
 * Runs one update check. It sends a version_check post, and when the reply's info has has_update
 * equal to 1, it logs the version and hands the package URL to DownloadManagerUtils with download
 * type "0". A failed request is only logged, and nothing retries it.
 */
package com.obmenia.sdk.versionupdates;

import android.app.Activity;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.VersionResult;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.utils.HttpUtils;

/**
 * Asks the server for a newer package (do=version_check) and, if there is one, downloads and
 * installs it through DownloadManagerUtils.
 */
public class VersionUpdateManager {

    /**
     * Lazy singleton. The synchronized getter makes sure only one instance is ever built, even
     * when several threads ask at once.
     */
    private static VersionUpdateManager defaultInstance;

    public static synchronized VersionUpdateManager getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new VersionUpdateManager();
        }
        return defaultInstance;
    }

    public void checkVersion(final Activity activity) {
        HttpUtils.getInstance().postBASE_URL().addDo("version_check").build()
                .execute(new Callback<VersionResult>(VersionResult.class) {
                    @Override
                    protected void onNext(VersionResult response) {
                        VersionResult.VersionResultInfo info = response.getInfo();
                        // A missing info block, or any has_update value other than 1, ends the
                        // check quietly with no download.
                        if (info == null || info.getHas_update() != 1) {
                            return;
                        }
                        Log.i("new version " + info.getVersion());
                        // downloadType "0": install once downloaded.
                        DownloadManagerUtils.getInstance().startDown(activity.getApplicationContext(), info.getUrl(), "0",
                                new DownloadManagerUtils.DownloadListener() {
                                    // Both listener hooks are empty, so this check shows no
                                    // download progress of its own.
                                    @Override
                                    public void onDownloadFinish() {
                                    }

                                    @Override
                                    public void onDownloadProgress() {
                                    }
                                });
                    }

                    @Override
                    protected void onError(int code, String msg, String requestId) {
                        Log.e("version_check " + code + ":" + msg);
                    }
                });
    }
}
