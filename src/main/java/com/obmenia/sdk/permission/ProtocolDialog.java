/*
 * Shows a non-cancelable dialog whose WebView loads the URL given by setGuideline, with a reject
 * button on the left and an accept button on the right. initView sets up zoom and layout for the
 * WebView and installs clients that track the page scale and reveal the content once loading
 * reaches 100 percent. It also schedules the page load for one second later. onStart sizes the
 * window from the display metrics and turns the back key into history navigation inside the page.
 * The scale read at each page start is kept in lastScale and applied again after loading and after
 * going back.
 */
package com.obmenia.sdk.permission;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class ProtocolDialog extends BaseDialogFragment {

    public static ProtocolDialog getInstance() {
        return new ProtocolDialog();
    }

    /**************** 隐私协议页面 *********************/
    private WebView buer_wb_dialog_content;
    private View buer_pb_wv,buer_ll_protocol;
    /**
     * URL loaded into the WebView. The delayed load reads this field, so it must be set before
     * that runnable fires.
     */
    private String guideline;


    /**************** 左侧按钮 *********************/
    private String leftBtnStr = "拒绝";
    private TextView buer_tv_dialog_left,buer_tv_dialog_right;
    private int leftVisible;

    /**************** 右侧按钮 *********************/
    private String rightBtnStr = "同意";
    private View.OnClickListener rightClickListener;

    /**
     * Zoom factor captured from the WebView at each page start. Multiplied by 100 it becomes the
     * initial scale percent, so 1.5 is restored as 150.
     */
    private float lastScale = 1;

    @Override
    public String getLayoutId() {
        return "buer_dialog_protocol_guideline";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        buer_ll_protocol =  view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_ll_protocol"));
        buer_pb_wv =  view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_pb_wv"));
        buer_wb_dialog_content =  view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_wb_dialog_content"));
        buer_wb_dialog_content.getSettings().setJavaScriptEnabled(true);
        buer_wb_dialog_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置可以支持缩放
        buer_wb_dialog_content.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        buer_wb_dialog_content.getSettings().setBuiltInZoomControls(true);

        //扩大比例的缩放
        buer_wb_dialog_content.getSettings().setUseWideViewPort(true);

        buer_wb_dialog_content.getSettings().setTextZoom(100);
        //自适应屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            buer_wb_dialog_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            buer_wb_dialog_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        // 缩放至屏幕的大小
        buer_wb_dialog_content.getSettings().setLoadWithOverviewMode(true);

        buer_wb_dialog_content.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setInitialScale((int) (lastScale * 100));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Saves the current scale before the new page replaces it, and resets text zoom to
                // 100 percent so the new page's text renders at normal size.
                lastScale = view.getScale();
                view.getSettings().setTextZoom(100);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                }
            }
            // Every link is loaded inside this same WebView. Returning true stops the system from
            // handling the URL anywhere else.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        Log.e("buer", "\u9690\u79c1\u7cfb\u8bf6\uff1a" + guideline);
        // The load starts one second after the view is built. The chrome client below then shows
        // the content view and hides the progress view when progress reaches 100.
        buer_wb_dialog_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                buer_wb_dialog_content.loadUrl(guideline);
            }
        }, 1000);
        buer_wb_dialog_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    buer_ll_protocol.setVisibility(View.VISIBLE);
                    buer_pb_wv.setVisibility(View.GONE);
                }
            }
        });

        buer_tv_dialog_left =  view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_left"));
        buer_tv_dialog_left.setVisibility(leftVisible);
        buer_tv_dialog_left.setText(leftBtnStr);
        // The left button has no setter for its listener. It always finishes the host activity and
        // then ends the whole process with System.exit(0).
        buer_tv_dialog_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                System.exit(0);
            }
        });
        buer_tv_dialog_right = view.findViewById(RUtils.addRInfo(getActivity(), "id","buer_tv_dialog_right"));
        buer_tv_dialog_right.setText(rightBtnStr);
        if (rightClickListener != null) {
            buer_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            //默认单按钮的情况
            buer_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProtocolDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // In landscape, the width is 1.2 times the screen height and the height uses the inherited
        // panelHeightRatio. In portrait, the width uses panelWidthRatio and the height is 0.618 of
        // the screen height, so a 1080 by 2340 screen gets a height of about 1446 pixels.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (metrics.widthPixels > metrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (metrics.heightPixels * 1.2), (int) (metrics.heightPixels * panelHeightRatio));
            } else {
                getDialog().getWindow().setLayout((int) (metrics.widthPixels * panelWidthRatio), (int) (metrics.heightPixels * 0.618));
            }
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            // When the back key is released, the WebView steps back through its history if it has
            // any.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // 在这里写返回键的处理方法
                        if (buer_wb_dialog_content.canGoBack()) {
                            customGoBack();
                        }
                    }
                    // Returning false leaves the key event unconsumed, so default handling still
                    // runs. Because initView made the dialog non-cancelable, that handling does
                    // not close it.
                    return false;
                }
            });
        }
    }

    private void customGoBack() {
        if (buer_wb_dialog_content.canGoBack()) {
            buer_wb_dialog_content.goBack();
            // Posted so the reset runs after goBack has been issued. It restores normal text zoom
            // and the scale saved in lastScale.
            buer_wb_dialog_content.post(new Runnable() {
                @Override
                public void run() {
                    buer_wb_dialog_content.getSettings().setTextZoom(100);
                    buer_wb_dialog_content.setInitialScale((int) (lastScale * 100));
                }
            });
        }
    }

    public ProtocolDialog setGuideline(String guideline) {
        this.guideline = guideline;
        return this;
    }

    public ProtocolDialog setLeftBtnVisibility(int visibility) {
        this.leftVisible = visibility;
        return this;
    }

    public ProtocolDialog setRightBtnText(String rightBtnStr) {
        this.rightBtnStr = rightBtnStr;
        return this;
    }

    public ProtocolDialog setRightClickListener(View.OnClickListener onClickListener) {
        this.rightClickListener = onClickListener;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the base show when this fragment is already visible and the manager holds a
        // fragment with this tag.
        if (!(isVisible() && manager.findFragmentByTag(tag) != null)) {
            super.show(manager, tag);
        }
    }
}
