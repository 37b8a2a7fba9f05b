/*
 * Displays one gift code and lets the player copy it to the clipboard. The code comes only from
 * the one-argument constructor.
 */
package com.obmenia.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * Shows a gift code just claimed, with a copy button.
 */
@SuppressLint("ValidFragment")
public class GetGiftCodeDialog extends BaseDialogFragment {

    private String code;

    /**
     * The framework needs a no-argument constructor to recreate the fragment. A recreated dialog
     * has a null code, since the code lives in a field and not in an arguments bundle.
     */
    public GetGiftCodeDialog() {
    }

    public GetGiftCodeDialog(String code) {
        this.code = code;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_get_gift_code";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_top_title"))).setText("礼包");
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_gift_code"))).setText(code);
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_iv_close_dia")).setOnClickListener(v -> dismiss());
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_copy_code")).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Sets a labelled plain-text clip, which replaces whatever the clipboard held.
            cm.setPrimaryClip(ClipData.newPlainText("code", code));
            ToastUtils.toastShow(mContext, "复制成功");
        });
    }
}
