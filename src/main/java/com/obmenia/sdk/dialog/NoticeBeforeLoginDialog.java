/*
 * Frames a WebView with a fixed title and a close button. The page loaded is whatever string the
 * fragment was shown with as its tag.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

/**
 * Announcement page shown before login. The caller passes the page URL as the fragment tag.
 */
public class NoticeBeforeLoginDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "buer_dialog_notice_before_login";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_top_title"))).setText("公告");
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_iv_close_dia")).setOnClickListener(v -> dismiss());
        WebView webView = view.findViewById(RUtils.addRInfo(mContext, "id", "buer_wv_notice"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getTag());
    }
}
