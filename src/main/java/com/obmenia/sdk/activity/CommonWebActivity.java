/*
 * Shows a web page from the "url" intent extra in a WebView built at runtime and placed in a
 * layout container, with a progress bar that fades out and a page that fades in once loading
 * reaches 100. onCreate sets the orientation and inflates the layout, then initView builds the
 * WebView and initWebView configures settings, clients and the first load. A page file input goes
 * through openFileChooseProcess with request code 0, and onActivityResult hands the picked Uri to
 * whichever callback was stored in uploadFile or uploadFiles. After every finished page,
 * bindBackButtons injects scripts that wire page back elements to
 * JavascriptInterfaces.closeActivity, and a non-empty "action" extra is reported once. The back
 * key walks WebView history, and isWebViewGoBack tells shouldOverrideUrlLoading to let that return
 * navigation pass.
 */
package com.obmenia.sdk.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

public class CommonWebActivity extends Activity {

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private static final int FILE_CHOOSER_RESULT_CODE = 1; // 表单的结果回调
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2; // 表单的结果回调
    /**
     * Pending callback from the single-Uri openFileChooser forms; onActivityResult delivers one
     * value and then clears it, so only one pick is outstanding at a time.
     */
    private ValueCallback<Uri> uploadFile; // 表单的数据信息
    /**
     * Pending callback from onShowFileChooser; it always receives an array, or null on cancel.
     */
    private ValueCallback<Uri[]> uploadFiles; // 表单的数据信息

    /**
     * Set by onKeyDown just before goBack and reset by the next shouldOverrideUrlLoading call, so
     * it covers exactly one navigation.
     */
    private boolean isWebViewGoBack;
    private String title;
    /**
     * Read in initWebView before the first load, so onPageFinished always sees it; a non-empty
     * value is reported only once because of mIsReport.
     */
    private String mAction;
    private boolean mIsReport;
    private LinearLayout buer_ll_blank_view;
    private ProgressBar buer_webview_pb;
    private WebView webView;
    private Uri imageUri;


    /**
     * Must run after setContentView, since it looks up the progress bar and container in the
     * inflated layout; the WebView fills the container and stays GONE until progress reaches 100.
     */
    private void initView() {

        buer_webview_pb = this.findViewById(RUtils.addRInfo("id", "buer_webview_pb"));
        buer_ll_blank_view = this.findViewById(RUtils.addRInfo("id", "buer_ll_blank_view"));
        this.webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
        buer_ll_blank_view.addView(webView);
        initWebView();
    }


    private void initWebView() {

        // Several layout algorithms are set below and each call replaces the previous one; the
        // version check further down decides the value that stays.
        mAction = getIntent().getStringExtra("action");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);  //可用JS
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true); // 支持缩放、显示放大缩小按钮
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // On KitKat and later the final layout algorithm is TEXT_AUTOSIZING, on older versions
        // SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        webView.getSettings().setDomStorageEnabled(true);
        // Fixes text zoom at 100 percent so the page text size does not follow the WebView
        // default.
        webView.getSettings().setTextZoom(100);
        // The bridge name "imagelistner" must match the window.imagelistner calls in the scripts
        // that bindBackButtons injects.
        webView.addJavascriptInterface(new JavascriptInterfaces(this), "imagelistner");
        webView.setWebViewClient(new NewWebViewClient());
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on an https page from Lollipop on.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        String url = getIntent().getStringExtra("url");
        // With a missing or empty url nothing is loaded, so the WebView is never made visible.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Only logs the dialog; the default handling then decides the result.
                Log.i("onJsAlert" + url + "---" + message + "---" + result.toString());

                return super.onJsAlert(view, url, message, result);

            }

            @Override

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                Log.i("onJsConfirm" + url + "---" + message + "---" + result.toString());

                return super.onJsConfirm(view, url, message, result);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // At 100 the progress bar fades from alpha 1 to 0 over 300 ms and becomes GONE
                // when the fade ends; the listener then removes itself so it does not pile up
                // across loads.
                if (newProgress == 100) {
                    // 网页加载完成
                    if (buer_webview_pb != null) {
                        final ObjectAnimator animation = ObjectAnimator.ofFloat(buer_webview_pb, "alpha", 1f, 0)
                                .setDuration(300);
                        animation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                buer_webview_pb.setVisibility(View.GONE);
                                animation.removeListener(this);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        animation.start();
                    }
                    // The fade-in runs only while the view is still GONE, so later pages that
                    // reach 100 do not replay it.
                    if (webView != null && webView.getVisibility() == View.GONE) {
                        webView.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(webView, "alpha", 0, 1f).setDuration(300).start();
                    }
                }

                // 加载中
                if (buer_webview_pb != null) {
                    // Progress is set on every call, including 100, while the bar is already
                    // fading out.
                    buer_webview_pb.setProgress(newProgress);
                }
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits the activity to calling filePathCallback later, which
                // onActivityResult does with a Uri or null.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }

            // These three openFileChooser forms are not overrides; older WebView versions look
            // them up by signature, and every form stores the single-Uri callback and opens the
            // same chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.i("test", "openFileChooser 2");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

        });

        webView.setDownloadListener(new DownloadListener() {
            // Downloads are not saved here: the URL is handed to another app through ACTION_VIEW,
            // and when no app takes it the error is only logged.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Log.i("DownloadListener uri : " + uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("no app opens " + uri);
                }
            }
        });

        // File access stays on for the WebView, but scripts in file URLs may not reach other files
        // or other origins; these setters exist from API 16, hence the check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAllowFileAccess(true);
    }

    // 配置可以使用文件选择器
    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "选择操作"), 0);
    }

    // js通信接口
    public class JavascriptInterfaces {

        public JavascriptInterfaces(Context c) {

        }

        @JavascriptInterface
        public void closeActivity() {

            Log.i("JavascriptInterfaces -- openImage（）");

            finish();

        }

    }

    /**
     * Each script takes the first element with one class name and replaces its onclick with a call
     * to closeActivity. Each class is sent as a separate load, so a page lacking one class fails
     * only in that script and the other two still run.
     */
    private void bindBackButtons() {
        try {
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName(\"bnt-back\")[0];btnback.onclick=function(){window.imagelistner.closeActivity(); };})();");
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName(\"goBack\")[0];btnback.onclick=function(){window.imagelistner.closeActivity(); };})();");
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName(\"back\")[0];btnback.onclick=function(){window.imagelistner.closeActivity(); };})();");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "---bnt-back is null");
        }
    }

    // 文件选择结果回传给网页
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On success the Uri comes from intent.getData(), or null when no intent came back; for
        // uploadFiles a null result becomes an array holding one null element.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (uploadFile != null) {
                        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Orientation is requested before super.onCreate; on API 26 and 27 it is left unspecified,
        // elsewhere it is portrait following the sensor.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //竖屏，跟随传感器
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onCreate(savedInstanceState);
        // The layout must provide buer_webview_pb and buer_ll_blank_view, which initView looks up
        // next.
        setContentView(RUtils.addRInfo("layout", "buer_activity_common_webview"));
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: stop loading, drop child views, stop cookie sync while ignoring any
        // failure, empty the decor view so the WebView is detached, then destroy it and drop the
        // reference.
        webView.stopLoading();
        webView.removeAllViewsInLayout();
        webView.removeAllViews();
        try {
            CookieSyncManager.getInstance().stopSync();

        } catch (Exception e) {
        }
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        webView.destroy();  //释放内存
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no WebView history falls through to the default handling, which closes the
        // activity.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 设置此标志, 以便在shouldOverrideUrlLoading()中不重新加载回退的页面
            if (webView.canGoBack() && webView != null) {
                isWebViewGoBack = true;
                webView.goBack();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    class NewWebViewClient extends WebViewClient {

        /**
         * Runs after every page: back buttons are rebound each time, while the action report is
         * sent only after the first finish.
         */
        @Override //页面加载完毕以后
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("onPageFinished" + url);
            bindBackButtons();
            if (!TextUtils.isEmpty(mAction) && !mIsReport) {
                mIsReport = true;
                LogReportUtils.getDefault().onReportInterval(mAction);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            Log.i("NewWebViewClient url : " + url);
            // These two schemes open another app and close this screen.
            if (url.startsWith("weixin://") || url.startsWith("mqqwpa://")) { //自定义手机scheme
                // The page stays when no app takes the link.
                handled = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isWebViewGoBack) {
                isWebViewGoBack = false;
            } else {
                // Every other link is loaded into this same WebView and reported as handled, so
                // pages never leave it for a browser.
                view.loadUrl(url);
                handled = true;
            }
            return handled;
        }
    }
}
