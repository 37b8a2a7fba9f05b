/*
 * Downloads an APK through the system DownloadManager and hands it to the package installer when
 * it is done. startDown saves the context, listener and type and derives the file name from the
 * URL. It then installs a file already marked complete, leaves a still-active stored task alone,
 * falls back to the browser when the downloads provider is disabled, or enqueues a new request
 * whose ID is kept in preferences. A receiver registered for download completion calls
 * checkStatus, which reads the stored task's status, installs on success and unregisters itself.
 * All state sits in one lazily created shared instance, so startDown must run before the other
 * methods.
 */
package com.obmenia.sdk.versionupdates;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.provider.FileProvider;
import com.obmenia.sdk.utils.CheckNeedPermissionStateUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.versionupdates.bean.DownLoadBean;
import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadManagerUtils {
    /**
     * DownloadManager  当前下载任务ID 缓存TAG
     */
    public static final String DOWNLOADTASKTAG = "downloadTaskId";
    /**
     * DownloadManager 下载类型 缓存TAG
     */
    public static final String DOWNLOADTASKTYPE = "downloadTaskType";
    /**
     * APP外部存储目录
     */
    public static final String StoragePublicDirectory = "/BeDownload/";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile DownloadManagerUtils sAppUpgradeManager;
    public static int INSTALL_PERMISSION_REQUEST = 3926;
    /**
     * 上下文对象
     */
    private Context appContext;
    /**
     * 下载程序Api
     */
    private DownloadManager downloader;
    /**
     * 当前下载任务ID
     */
    private long downloadTaskId;
    /**
     * 当前下载APK路径
     */
    private String downloadApkPath, apkName;
    /**
     * 目标APK文件对象
     */
    private File targetApkFile;
    /**
     * 下载过程回调
     */
    private DownloadListener downloadListener;
    /**
     * 下载类型:为 1 时不安装APK
     */
    private String downloadType;
    /**
     * 下载状态广播是否已经注册
     */
    private boolean downloadReceiverStatus = false;

    /**
     * APP广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // This fires for every finished download on the device, so checkStatus looks up the stored
        // task ID rather than reading the intent.
        @Override
        public void onReceive(Context context, Intent intent) {
            //检查下载状态
            checkStatus();
        }
    };

    /**
     * 检查下载状态
     */
    private void checkStatus() {
        // Queries only the stored task ID; with no matching row nothing happens, and the cursor is
        // closed at the end.
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadTaskId);
        Cursor c = downloader.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused, pending and running only log, and the receiver stays registered for a
                // later broadcast.
                case DownloadManager.STATUS_PAUSED:
                    Log.i("STATUS_PAUSED");
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.i("STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.i("STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Marks this name and task ID as complete, for example key "app.apk42", which
                    // startDown checks so it can install without downloading again.
                    SPUtils.put(appContext, apkName + downloadTaskId, true);
                    Log.i("STATUS_SUCCESSFUL");
                    //下载完成安装APK
                    if (apkName.contains(".apk")) {
                        // Drops the last four characters, so "app.apk" looks for "app"; if a file
                        // by that name exists, it is moved into the public BeDownload folder under
                        // the full name.
                        String tempApkFileName = apkName.substring(0, apkName.length() - 4);
                        File tempApkFile;
                        if (useAppDownloadsDir()) {
                            tempApkFile = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), tempApkFileName);
                        } else {
                            tempApkFile = new File(Environment.getExternalStoragePublicDirectory(StoragePublicDirectory), tempApkFileName);
                        }
                        if (tempApkFile.exists()) {
                            File newApkFile = new File(Environment.getExternalStoragePublicDirectory(StoragePublicDirectory), apkName);
                            tempApkFile.renameTo(newApkFile);
                        }
                    }
                    // Called for any completed task; installApk itself returns early when the type
                    // is "1" or the file is missing.
                    installApk();
                    unregisterReceiver();
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinish();
                    }
                    break;
                // Failure also ends the listener's wait and unregisters the receiver, so a new
                // startDown is needed to retry.
                case DownloadManager.STATUS_FAILED:
                    ToastUtils.toastShow(appContext, "下载失败");
                    unregisterReceiver();
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinish();
                    }
                    break;
                default:
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * 获取单例对象
     */
    public static DownloadManagerUtils getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (sAppUpgradeManager == null) {
            synchronized (DownloadManagerUtils.class) {
                if (sAppUpgradeManager == null) {
                    sAppUpgradeManager = new DownloadManagerUtils();

                }
            }
        }
        return sAppUpgradeManager;
    }


    /**
     * True when both the device and the target SDK are at least Android 10, or when
     * checkNeedStoragePermissionState returns true; files then live in the app's own external
     * Downloads folder, otherwise in the public BeDownload folder. startDown, checkStatus and
     * installApk all use this test to pick the folder, so they agree only while its result stays
     * the same.
     */
    private boolean useAppDownloadsDir() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) || CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(appContext)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 注册下载广播
     */
    private void registerDownloadStatus() {
        if (appContext != null) {
            // The flag lets unregisterReceiver skip a receiver that was never registered.
            downloadReceiverStatus = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            appContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 获取下载的文件当前进度百分比
     */
    public DownLoadBean getDownloadPercentPojo() {
        DownLoadBean bean = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadTaskId);
        try {
            if (downloader == null) {
                // Created lazily here as well, which needs appContext already set by startDown.
                downloader = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            Cursor cursor = downloader.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int downloadedColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long total_size = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long downloaded_size = cursor.getLong(downloadedColumn);
                // Integer percent, for example 2,500,000 of 10,000,000 bytes gives 25; an unknown
                // or zero total gives 0 instead of dividing by it.
                int downloadProgressPercent = total_size > 0 ? (int) (downloaded_size * 100 / total_size) : 0;
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                bean = new DownLoadBean("", downloadProgressPercent, status, downloaded_size, total_size);
                Log.i("getDownloadPercent: ======>" + downloadProgressPercent);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("getDownloadPercentPojo:" + e.getMessage());
        }
        // Null when no row matched the task ID or a column was missing.
        return bean;
    }

    /**
     * 安装APK
     */
    public void installApk() {
        try {
            // Type "1" means download only, so nothing is installed.
            if (TextUtils.isEmpty(downloadType) || !downloadType.equals("1")) {
                // downloadApkPath is only tested for emptiness; the file actually opened is
                // rebuilt from apkName.
                if (TextUtils.isEmpty(downloadApkPath)) {
                    ToastUtils.toastShow(appContext, "APP安装文件不存在或已损坏");
                    return;
                }
                File tempApkFile;
                if (useAppDownloadsDir()) {
                    tempApkFile = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
                } else {
                    tempApkFile = new File(Environment.getExternalStoragePublicDirectory(StoragePublicDirectory), apkName);
                }
                if (!tempApkFile.exists()) {
                    ToastUtils.toastShow(appContext, "APP安装文件不存在或已损坏");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 用于检测APP是否允许安装未知来源的APK
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    appContext.getPackageManager().canRequestPackageInstalls();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.i("app package is: " + appContext.getPackageName());
                    Uri apkUri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".buer.assistProvider", tempApkFile);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    Uri apkUri = Uri.fromFile(tempApkFile);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                }
                appContext.startActivity(intent);
                // Tells EventBus subscribers that the flow reached 100 percent once the installer
                // was launched.
                EventBus.getDefault().post(new DownLoadBean("", 100, DownloadManager.STATUS_SUCCESSFUL));
            }
        } catch (Exception e) {
            Log.e(e.getMessage());
            e.printStackTrace();

        }
    }

    /**
     * 开始下载更新
     *
     * @param appContext       上下文对象
     * @param downloadUrl      当前下载地址
     * @param downloadType     下载类型
     * @param downloadCallback 文件下载的回调接口
     */
    public void startDown(Context appContext, String downloadUrl, String downloadType, DownloadListener downloadCallback) {
        this.appContext = appContext;
        this.downloadListener = downloadCallback;
        this.downloadType = downloadType;
        // An empty URL, an empty name or no storage folder ends the listener's wait at once,
        // without downloading.
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadCallback.onDownloadFinish();
            return;
        }
        try {
            // The name is the last path segment, for example ".../files/app.apk" gives "app.apk";
            // a URL ending in "/" gives an empty name.
            apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (TextUtils.isEmpty(apkName)) {
            downloadCallback.onDownloadFinish();
            return;
        }
        //应用外部存储目录
        if (useAppDownloadsDir()) {
            targetApkFile = this.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            targetApkFile = Environment.getExternalStoragePublicDirectory(StoragePublicDirectory);
        }
        if (targetApkFile == null) {
            downloadCallback.onDownloadFinish();
            return;
        }
        // Makes sure the folder exists before it is listed and before DownloadManager writes into
        // it.
        targetApkFile.mkdirs();
        //获取缓存任务ID
        downloadTaskId = (Long) SPUtils.get(this.appContext, DOWNLOADTASKTAG, new Long(0));
        //获取下载APK路径
        downloadApkPath = targetApkFile.getPath() + apkName;
        // Reads the completion flag that checkStatus sets for this name and the cached task, for
        // example "app.apk42"; with no cached task the ID is 0.
        boolean isInstalldownloadTaskId = (boolean) SPUtils.get(this.appContext, apkName + downloadTaskId, false);
        File[] tempFiles = targetApkFile.listFiles();
        String fileName;
        if (tempFiles != null) {
            for (int i = 0; i < tempFiles.length; i++) {
                fileName = tempFiles[i].getName();
                // A file of the same name that an earlier run completed is installed directly,
                // skipping the download.
                if (apkName.equals(fileName) && isInstalldownloadTaskId) {
                    //安装APK
                    installApk();
                    downloadCallback.onDownloadFinish();
                    return;
                }
            }
        }
        try {
            // Registered before the branch so that a DownloadManager task is heard when it
            // finishes.
            registerDownloadStatus();
            int state = this.appContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Any disabled state of the system downloads provider sends the URL to a browser
            // instead.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                //浏览器下载
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(downloadUrl));
                this.appContext.startActivity(intent);
                // The browser downloads; no completion broadcast will come.
                unregisterReceiver();
            } else {
                if (downloader == null) {
                    downloader = (DownloadManager) this.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                //判断当前任务是否在下载中
                DownloadManager.Query query = new DownloadManager.Query();
                //通过下载的id查找
                query.setFilterById(downloadTaskId);
                Log.i("downloadTask:" + downloadTaskId);
                Cursor c = downloader.query(query);
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A task that is still paused, pending or running is left alone; the receiver
                    // stays registered, so its completion is still handled.
                    if (DownloadManager.STATUS_PAUSED == status || DownloadManager.STATUS_PENDING == status || DownloadManager.STATUS_RUNNING == status) {
                        //任务存在，不重复下载
                        c.close();
                        downloadCallback.onDownloadProgress();
                        ToastUtils.toastShow(this.appContext, "后台正在下载中，无需重复下载");
                        return;
                    }
                }
                c.close();
                // A finished, failed or unknown task leads to a new request.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                //在系统下载列表中显示
                request.setVisibleInDownloadsUi(true);
                //设置文件类型
                request.setMimeType("application/vnd.android.package-archive");
                // 在通知栏中显示，下载完成后仍显示
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                //指定下载路径和下载文件名
                File destApkFile;
                if (useAppDownloadsDir()) {
                    destApkFile = new File(this.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
                } else {
                    destApkFile = new File(Environment.getExternalStoragePublicDirectory(StoragePublicDirectory), apkName);
                }
                // The destination must match the folder that installApk and checkStatus derive
                // through useAppDownloadsDir; the ID returned by enqueue is then saved so a later
                // startDown can find this task.
                request.setDestinationUri(Uri.fromFile(destApkFile));
                //开始执行任务
                downloadTaskId = downloader.enqueue(request);
                //写入到配置文件
                SPUtils.put(this.appContext, DOWNLOADTASKTAG, downloadTaskId);
            }
        } catch (Exception e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 解绑广播
     */
    public void unregisterReceiver() {
        // Guarded by the flag because unregistering a receiver that is not registered throws
        // IllegalArgumentException; clearing the flag lets a later startDown register again.
        if (appContext != null && downloadReceiverStatus) {
            appContext.unregisterReceiver(mReceiver);
            downloadReceiverStatus = false;
        }
    }

    /**
     * 下载接口回调
     */
    public interface DownloadListener {
        /**
         * 下载完成回调
         */
        void onDownloadFinish();

        /**
         * 下载进度
         */
        void onDownloadProgress();
    }

}
