/*
 * A non-cancelable two-button dialog that collects its label text, left-button visibility and
 * click handlers through chained setters, then applies them to the inflated views in initView. A
 * button with no supplied listener dismisses the dialog. The overriding show does not add the
 * fragment again when it is already visible under the same tag.
 */
package com.obmenia.sdk.permission;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class MiUIGuidelineDialog extends BaseDialogFragment {

    /**
     * Returns a new instance on every call. All configuration lives in instance fields, so each
     * dialog must be set up through the setters before show.
     */
    public static MiUIGuidelineDialog getInstance() {
        return new MiUIGuidelineDialog();
    }

    /**************** 左侧按钮 *********************/
    private String leftBtnStr = "已设置";
    /**
     * Passed straight to setVisibility. The default 0 equals View.VISIBLE, so the left button
     * shows unless a caller sets something else.
     */
    private int leftVisible;
    private View.OnClickListener leftClickListener;

    /**************** 右侧按钮 *********************/
    private String rightBtnStr = "前往设置";
    private TextView buer_tv_dialog_left,buer_tv_dialog_right;

    private View.OnClickListener rightClickListener;

    @Override
    public String getLayoutId() {
        return "buer_dialog_miui_guideline";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        // The values stored by the setters are read only here, when the view is built. Calling a
        // setter after the dialog is on screen does not change the buttons.
        buer_tv_dialog_left =  view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_left"));
        buer_tv_dialog_left.setVisibility(leftVisible);
        buer_tv_dialog_left.setText(leftBtnStr);
        buer_tv_dialog_right =  view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_tv_dialog_right"));
        buer_tv_dialog_right.setText(rightBtnStr);
        if (rightClickListener != null) {
            buer_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            //默认单按钮的情况
            buer_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MiUIGuidelineDialog.this.dismiss();
                }
            });
        }

        if (leftClickListener != null) {
            buer_tv_dialog_left.setOnClickListener(leftClickListener);
        } else {
            buer_tv_dialog_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MiUIGuidelineDialog.this.dismiss();
                }
            });
        }
    }

    public MiUIGuidelineDialog setLeftBtnText(String leftBtnStr) {
        this.leftBtnStr = leftBtnStr;
        return this;
    }

    public MiUIGuidelineDialog setLeftBtnVisibility(int visibility) {
        this.leftVisible = visibility;
        return this;
    }

    public MiUIGuidelineDialog setLeftClickListener(View.OnClickListener onClickListener) {
        this.leftClickListener = onClickListener;
        return this;
    }

    public MiUIGuidelineDialog setRightBtnText(String rightBtnStr) {
        this.rightBtnStr = rightBtnStr;
        return this;
    }

    public MiUIGuidelineDialog setRightClickListener(View.OnClickListener onClickListener) {
        this.rightClickListener = onClickListener;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Calls the base show unless the fragment is visible and the manager already holds a
        // fragment with this tag. A repeated call while the dialog is on screen is therefore
        // ignored.
        if (!(isVisible() && manager.findFragmentByTag(tag) != null)) {
            super.show(manager, tag);
        }
    }
}
