/*
 * Runs a payment page from the "pay_url" extra in a full-screen transparent WebView under a
 * loading dialog, and hands payment scheme links to external apps. When the "now" extra is "1" and
 * the URL begins with PAY_WX, that URL is opened directly and the screen closes.
 * SampleWebViewClient checks the matching package before opening a scheme link, and when it is
 * missing posts PayResultEvent code 11 over EventBus and finishes. The back key finishes and posts
 * code 33, and after each page finishes openImage makes the first anchor finish the screen through
 * the bridge.
 */
package com.obmenia.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

public class WebReActivity extends Activity {

    /**
     * PAY_AL is matched anywhere in a URL with contains, while PAY_WX must be a prefix.
     */
    private final String PAY_URL = "pay_url";
    private final String PAY_WX = "weixin:";
    private final String PAY_AL = "alipays://";
    private String mPath;
    private WebView mWeb_Recharge;
    /**
     * Replaced by the "now" extra in onCreate; it is compared as "1".equals(NOW), so a missing
     * extra just skips the direct launch.
     */
    private String NOW = "0";


    /**
     * 设置WebView进行一些设置
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so other code sees a web payment in progress.
        Constants.ISWEBPAY = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(RUtils.addRInfo("layout", "buer_web_recharge"));
        Intent intent = getIntent();
        mPath = intent.getStringExtra(PAY_URL);
        NOW = intent.getStringExtra("now");
        mWeb_Recharge = findViewById(RUtils.addRInfo("id", "buer_web_recharge"));
        mWeb_Recharge.setBackgroundColor(Color.TRANSPARENT);
        mWeb_Recharge.getSettings().setJavaScriptEnabled(true);
        mWeb_Recharge.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb_Recharge.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWeb_Recharge.getSettings().setDomStorageEnabled(true);
        mWeb_Recharge.addJavascriptInterface(new JavascriptInterfaces(this), "imagelistner");
        mWeb_Recharge.setWebViewClient(new SampleWebViewClient());
        Log.e(mPath);
        Log.e("now to load");
        // The dialog stays up until onDestroy or until a missing app is reported.
        LoadingDialog.showDialogForLoading(this, "正在拉起支付", false);
        mWeb_Recharge.loadUrl(mPath);

        // The page load above has already started; with "now" equal to "1" a PAY_WX URL is still
        // opened directly and the activity finishes.
        if ("1".equals(NOW) && mPath != null) {
            if (mPath.startsWith(PAY_WX)) {
                if (mPath.startsWith(PAY_WX)) { //自定义手机scheme
                    Intent loadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPath));
                    startActivity(loadIntent);
                    finish();
                }
            }
        }

        // When the WebView has focus this listener sees the back key first: with history it goes
        // back and consumes the key, otherwise it returns false and the key reaches onKeyDown,
        // which closes the screen.
        mWeb_Recharge.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                boolean isBackup = false;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWeb_Recharge.canGoBack()) {
                            mWeb_Recharge.goBack();
                            isBackup = true;
                        }
                    }
                }
                return isBackup;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the activity.
        LoadingDialog.cancelDialogForLoading();
    }


    // js通信接口
    public class JavascriptInterfaces {

        public JavascriptInterfaces(Context c) {

        }

        @JavascriptInterface
        public void openImage(String img) {

            finish();

        }

    }


    /**
     * The injected script gives the first anchor element an onclick that calls the bridge with
     * this.src; a page without anchors makes the script fail inside the page only.
     */
    private void openImage() {

        String js = "javascript:(function(){var objs = document.getElementsByTagName(\"a\");objs[0].onclick=function(){window.imagelistner.openImage(this.src);  }})()";

        mWeb_Recharge.loadUrl(js);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("onBackPressed:");
        // The background is cleared before finishing, and a cancel result with code 33 is posted
        // for listeners.
        mWeb_Recharge.setBackground(null);
        finish();
        EventBus.getDefault().post(new PayResultEvent(33, "pay cancal"));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("OnKeyDown:" + keyCode);
        // Back closes the screen and posts code 33 whether or not the page has history, unless the
        // WebView key listener has already consumed the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mWeb_Recharge.setBackground(null);
            finish();
            EventBus.getDefault().post(new PayResultEvent(33, "pay cancal"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class SampleWebViewClient extends WebViewClient {
        private boolean parseAlipayScheme(String url) {
            // Because this uses contains, a URL that carries PAY_AL inside a query parameter also
            // matches.
            return url.contains(PAY_AL);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override //页面加载完毕以后
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onPageFinished(WebView view, String url) {
            // Once the activity is finishing, no script is injected and the WebView reference is
            // dropped.
            if (!isDestroyed() && !isFinishing()) {
                super.onPageFinished(view, url);
                Log.e("onPageFinished : " + url);
                openImage();
            } else {
                Log.e("already close");
                mWeb_Recharge = null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i("shouldOverrideUrlLoading21 url : " + request.getUrl());
            boolean handled = false;
            if (!isDestroyed() && !isFinishing()) {
                if (parseAlipayScheme(request.getUrl().toString())) {
                    // Missing package: dismiss the dialog, post code 11 and finish, while handled
                    // stays false and the default runs. Installed: open the URL through
                    // ACTION_VIEW, finish, and report it handled.
                    boolean isAliPayInstall = CommonUtils.isAppInstalled(WebReActivity.this, "com.eg.android.AlipayGphone");

                    if (!isAliPayInstall) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请安装支付宝后重试"));
                        finish();

                    } else {
                        Uri uri = Uri.parse(request.getUrl().toString());
                        Intent loadIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(loadIntent);
                        finish();
                        handled = true;
                    }
                } else if (request.getUrl().toString().startsWith(PAY_WX)) { //自定义手机scheme
                    if (request.getUrl().toString().startsWith(PAY_WX)
                            && !CommonUtils.isAppInstalled(WebReActivity.this, "com.tencent.mm")) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请确认微信已安装，并处于开启状态"));
                        finish();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                        startActivity(intent);
                        finish();
                        return true;
                    }
                }
            } else {
                Log.e("already close");
                mWeb_Recharge = null;
            }
            // For links not taken above, the default result decides, which lets the WebView load
            // the link itself.
            if (!handled) {
                handled = super.shouldOverrideUrlLoading(view, request);
            }
            return handled;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("shouldOverrideUrlLoading url : " + url);
            boolean handled = false;
            if (!isDestroyed() && !isFinishing()) {
                if (parseAlipayScheme(url)) {
                    boolean isAliPayInstall = CommonUtils.isAppInstalled(WebReActivity.this, "com.eg.android.AlipayGphone");
                    if (!isAliPayInstall) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请安装支付宝后重试"));
                        finish();
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent loadIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(loadIntent);
                        finish();
                        handled = true;
                    }
                } else if (url.startsWith(PAY_WX)) { //自定义手机scheme
                    if (url.startsWith(PAY_WX) && !CommonUtils.isAppInstalled(WebReActivity.this, "com.tencent.mm")) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请确认微信已安装，并处于开启状态"));
                        finish();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                        return true;
                    }
                }
            } else {
                Log.e("already close");
                mWeb_Recharge = null;
            }
            if (!handled) {
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }
    }


}
