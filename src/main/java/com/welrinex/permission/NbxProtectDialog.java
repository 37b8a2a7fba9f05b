/*
 * Shows a dialog the user cannot cancel, which presents terms as a web page or as text and
 * requires the user to accept or leave the app. Content that is a URL loads in the WebView. Plain
 * content goes in a ScrollView, where each occurrence of the two bracketed agreement titles
 * becomes a link to the URL stored in the arguments under that title. Accepting dismisses the
 * dialog and notifies the listener; declining dismisses it, finishes the host activity and exits
 * the process. bringToFront switches between the WebView and the text, and the back arrow returns
 * from a linked page.
 */
package com.welrinex.permission;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Pattern;

public class NbxProtectDialog extends NbxBaseDialog {

    private TextView tvTitle, tvContent;
    private WebView webView;
    private Button btnDisable, btnEnable;
    private ImageView ivBack;
    /**
     * Filled by setContent and read again by showContent when the back arrow is pressed.
     */
    private String protectContent;
    private boolean urlMode;
    private ScrollView scrollView;
    private NbxPermissionUtils.OnProtectedUserListener onProtectedUserListener;

    public static final String NBX_FIRSTACTIVITY_TITLE = "NBX_FIRSTACTIVITY_TITLE";
    public static final String NBX_FIRSTACTIVITY_CONTENT = "NBX_FIRSTACTIVITY_CONTENT";
    /**
     * These two strings do double duty: they are the text searched for in the content and the
     * bundle keys under which NbxViewControl stores the link URLs.
     */
    public static final String NBX_FIRSTACTIVITY_URL1 = "《用户服务协议》";
    public static final String NBX_FIRSTACTIVITY_URL2  = "《用户隐私协议》";
    public static final String NBX_ONPROTECTEDUSERLISTENER = "NBX_ONPROTECTEDUSERLISTENER";

    @Override
    protected String getLayoutId() {
        // Returned as a name, not an R id; the view ids below are also resolved by name through
        // NbxUtils.addRInfo.
        return "nbx_dialog_protect";
    }

    @Override
    protected void initDialog(View view) {
        // Back presses and outside taps cannot close the dialog, so one of the two buttons must be
        // used.
        setCancelable(false);

        initView(view);
    }

    private void initView(View view) {
        tvTitle = view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_first_activity_title"));
        tvContent = view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_first_activity_content"));
        webView = view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_first_activity_web"));
        btnDisable = view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_first_activity_disable_btn"));
        btnEnable = view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_first_activity_enable_btn"));
        ivBack = view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_iv_back"));
        scrollView = view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_content_scroll_view"));

        // Hidden at first; showWebView shows it once a linked page opens.
        ivBack.setVisibility(View.GONE);

        // Without a LinkMovementMethod, the ClickableSpans set in setContent would not receive
        // taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        // The WebView is configured before setContent, because URL mode loads the content into it
        // immediately.
        initWebView();
        setTitle();
        setContent();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In text mode this returns to the text. In URL mode it reloads the original URL.
                showContent();
            }
        });

        btnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NbxProtectDialog.this.dismiss();
                ((Activity) mContext).finish();
                // Finishing the activity alone would leave the process running; exit(0) ends it
                // entirely.
                System.exit(0);
            }
        });

        btnEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NbxProtectDialog.this.dismiss();
                // The listener is optional, so accepting still dismisses when none was set.
                if (onProtectedUserListener != null) {
                    onProtectedUserListener.onProtected();
                }
            }
        });
    }

    private void setTitle() {
        String firstActivityTitle = getArguments().getString(NBX_FIRSTACTIVITY_TITLE);
        // A null or empty title leaves the layout's default text in place.
        if (TextUtils.isEmpty(firstActivityTitle)) {
            return;
        }
        tvTitle.setText(firstActivityTitle);
    }

    private void setContent() {
        protectContent = getArguments().getString(NBX_FIRSTACTIVITY_CONTENT);
        // With empty content neither view is brought forward and urlMode stays false.
        if (TextUtils.isEmpty(protectContent)) {
            return;
        }

        urlMode = Pattern.matches("^https*://.*", protectContent);
        if (urlMode) {
            Log.i("nbx", "url mode:" + protectContent);
            showContent();
        } else {
            Log.i("nbx", "content mode");
            scrollView.bringToFront();

            String[] titles = {
                    NBX_FIRSTACTIVITY_URL1,
                    NBX_FIRSTACTIVITY_URL2,
            };

            // The spans mark this one string, so every title's links end up on the same text.
            SpannableString spannableString = new SpannableString(protectContent);

            for (int j = 0; j < titles.length; j++) {
                String lightText = titles[j];
                try {
                    // split takes a regex; the two titles contain no metacharacters. The limit -1
                    // keeps the empty piece after a title that ends the content.
                    String[] messageSp = protectContent.split(lightText, -1);
                    //找下标
                    if (messageSp.length > 1) {
                        // end tracks the offset just past each occurrence. For
                        // "A《用户服务协议》B《用户服务协议》" the pieces are ["A","B",""] and the title is 8
                        // chars long, so the spans cover [1,9) and [10,18).
                        int end = 0;
                        for (int i = 0; i < messageSp.length - 1; i++) {
                            end += messageSp[i].length() + lightText.length();

                            spannableString.setSpan(new ClickableSpan() {
                                                        @Override
                                                        public void onClick(@NonNull View widget) {
                                                            // The URL is looked up from the arguments when the
                                                            // link is tapped, using the title as the key.
                                                            showWebView(getArguments().getString(lightText));
                                                        }
                                                    }
                                    , end - lightText.length(), end
                                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    // A failure while marking one title only skips that title's links; the text is
                    // still set below.
                    e.printStackTrace();
                }
            }
            tvContent.setText(spannableString);
        }
    }

    private void initWebView() {
        // JavaScript and DOM storage are enabled for the agreement pages, while file URLs are
        // blocked from reaching other origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // The overrides only call super, but setting any WebViewClient keeps link navigation
        // inside this WebView instead of handing it to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Shows the back arrow so the user can return to the text via showContent.
     */
    private void showWebView(String url) {
        Log.i("nbx", "open url:" + url);
        webView.loadUrl(url);
        webView.bringToFront();
        ivBack.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        if (urlMode) {
            webView.bringToFront();
            webView.loadUrl(protectContent);
        } else {
            scrollView.bringToFront();
            ivBack.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before the user can press accept to have any effect, since the accept handler
     * reads this field at click time.
     */
    public void setOnProtectedUserListener(NbxPermissionUtils.OnProtectedUserListener onProtectedUserListener) {
        this.onProtectedUserListener = onProtectedUserListener;
    }
}
