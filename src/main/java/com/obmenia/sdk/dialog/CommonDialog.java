/*
 * A reusable prompt with a title, a message and up to two buttons, set up through chained setters
 * before show. The setters only store values in fields, and initView copies them into the views
 * when the layout is inflated, so a setter called after that point does not change what is on
 * screen. Buttons with no listener fall back to closing the dialog. onStart sizes the window from
 * the screen's shorter side, and the show override avoids adding a second copy under the same tag.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

/**
 *   Dialog提示用户点击确认，或者取消功能
 */
public class CommonDialog extends BaseCustomDialogFragment {

    private TextView buer_tv_dialog_title;
    private TextView buer_tv_dialog_content;
    /**
     * The left and right button labels default to the cancel and confirm texts held in leftBtnStr
     * and rightBtnStr.
     */
    private TextView buer_tv_dialog_lift, buer_tv_dialog_right;

    private View.OnClickListener buer_Click_titleListern;
    private String title, content;
    private boolean isShowOneBtn = false;
    private String leftBtnStr = "取消", rightBtnStr = "确定";
    private View.OnClickListener  leftClickListener;
    private View.OnClickListener  rightClickListener;

    public static CommonDialog getInstance() {
        return new CommonDialog();
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_commom";
    }

    @Override
    public void initView(View view) {
        buer_tv_dialog_title = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_title"));
        // A title is applied only when it is non-empty, so the layout's own title text stays
        // otherwise. The content is always set, and a null content leaves the message empty.
        if (!TextUtils.isEmpty(title))
            buer_tv_dialog_title.setText(title);
        if (buer_Click_titleListern != null)
            buer_tv_dialog_title.setOnClickListener(buer_Click_titleListern);

        buer_tv_dialog_content = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_content"));
        buer_tv_dialog_content.setText(content);

        buer_tv_dialog_lift = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_lift"));
        buer_tv_dialog_lift.setText(leftBtnStr);
        if (leftClickListener != null)
            buer_tv_dialog_lift.setOnClickListener(leftClickListener);
        else
            buer_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The default left action uses dismissAllowingStateLoss, which does not throw
                    // after the activity has saved its state. The default right action below uses
                    // plain dismiss, which does.
                    dismissAllowingStateLoss();
                }
            });

        buer_tv_dialog_right = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right"));
        buer_tv_dialog_right.setText(rightBtnStr);
        if (rightClickListener != null)
            buer_tv_dialog_right.setOnClickListener(rightClickListener);
        else
            buer_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        // With one button, only the right button is hidden, so the remaining button is the left
        // one with its text and listener. Callers that want a single confirm button must set the
        // left text.
        if (isShowOneBtn) buer_tv_dialog_right.setVisibility(View.GONE);
    }


    @Override
    public void onStart() {
        super.onStart();
        // 设置宽度和高度  竖屏 宽为屏幕宽度的0.8，高为屏幕宽度的0.6   横屏 宽为屏幕高度的0.8，高为屏幕高度的0.6
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both orientations end up based on the shorter side. For example, 1080x1920 portrait
            // gives 864x648, and 1920x1080 landscape also gives 864x648, with fractions truncated
            // by the int cast.
            if (dm.widthPixels > dm.heightPixels) {  // 横屏
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.heightPixels * 0.6));
            } else {  // 竖屏
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.6));
            }
        }
    }

    public CommonDialog setClickTitleListern(View.OnClickListener buer_Click_titleListern) {
        this.buer_Click_titleListern = buer_Click_titleListern;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The only case that is skipped is when this instance is already visible and a fragment
        // with the same tag is in the manager. An instance that is not visible is always shown.
        if (!isVisible() || manager.findFragmentByTag(tag) == null){
            super.show(manager, tag);
        }
    }

    /**
     * Wraps setCancelable so it can be used in the setter chain.
     */
    public CommonDialog setDiaCancelable(boolean iscancelable) {
        super.setCancelable(iscancelable);
        return this;
    }

    public CommonDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public CommonDialog setLeftText(String leftText) {
        this.leftBtnStr = leftText;
        return this;
    }

    public CommonDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public CommonDialog setRightText(String rightText) {
        this.rightBtnStr = rightText;
        return this;
    }

    public CommonDialog setShowOneBtn(boolean showOneBtn) {
        this.isShowOneBtn = showOneBtn;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
