/*
 * Base for dialog fragments whose style and layout are looked up by resource name at runtime.
 * Subclasses name a layout and fill it in initDialog, which runs during view creation. Each
 * instance registers with NbxViewControl when constructed. onStart sets the window size and
 * gravity from the screen orientation.
 */
package com.welrinex.permission;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class NbxBaseDialog extends DialogFragment {

    protected Context mContext; //全局Context

    protected abstract String getLayoutId();

    protected abstract void initDialog(View view);

    public NbxBaseDialog(){
        // Every instance registers itself here and is removed in dismiss() or, when closed
        // otherwise, in onDestroy().
        NbxViewControl.getInstance().addView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NbxViewControl.getInstance().removeView(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        NbxViewControl.getInstance().removeView(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreate and onCreateView, which resolve resource ids through it; onAttach runs
        // before both in the fragment lifecycle.
        mContext = context;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 横竖屏或者快速点击弹窗 发生错误 没有dialog却走了onActivityCreated()
        if (getDialog() == null) {
            // With no dialog, turning off dialog mode keeps the super call from treating this
            // fragment as a dialog; any exception it still throws is swallowed.
            setShowsDialog(false);
        }
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, NbxUtils.addRInfo(mContext, "style", "nbx_login_dialog"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initDialog gets the inflated view before it is returned, so subclass setup is done
        // before the fragment shows it.
        View view = inflater.inflate(NbxUtils.addRInfo(mContext,"layout",getLayoutId()), container);
        initDialog(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        int width = NbxUtils.getScreenWidth(mContext);
        int height = NbxUtils.getScreenHeight(mContext);

        // Portrait fills the screen, centered; landscape keeps the full width but only a fifth of
        // the height, at the top, e.g. 2400x1080 gives a 2400x216 window.
        if (width<height) {//竖屏
            Log.e("buer","竖屏1");
            getDialog().getWindow().setGravity(Gravity.CENTER);// 设置居中显示
            wlp.width = width;
            wlp.height = height;
        }else{//横屏
            Log.e("buer","横屏2");
            wlp.width = width;
            wlp.height = (int)(height*0.2);

            getDialog().getWindow().setGravity(Gravity.TOP);// 设置偏移屏幕顶部

        }

        getDialog().getWindow().setAttributes(wlp);
    }
}
