/*
 * Gives the panel dialogs a shared base. The dialog window gets an animation, a transparent
 * background and no title. The layout named by the subclass is inflated and handed to initView,
 * and onStart sizes the window from the display's shorter side. The Activity saved in onAttach is
 * what onCreateView and onStart use for resource lookup and metrics, so attach must come first, as
 * the fragment lifecycle ensures. show and dismiss switch to state-loss commits when the manager
 * has saved its state. The onInflateFinishReport overloads queue log reports that fire after
 * layout while the fragment is visible.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.utils.RUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialogFragment extends DialogFragment {


    /**
     * Null until onAttach runs; onCreateView and onStart read it, so they depend on attach having
     * happened first.
     */
    public Activity mContext;

    /**
     * 面板宽度比例
     */
    public float panelWidthRatio = 0.82f;
    /**
     * 面板高度比例
     */
    public float panelHeightRatio = 0.88f;



    /**
     * Called from onCreateView with the freshly inflated root, before that root is returned, so
     * subclasses find their views and attach listeners here.
     */
    @Keep//防止被混淆
    public abstract void initView(View view);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new WeakDialog(getActivity(), getTheme());
    }

    /**
     * Returns a layout resource name, not an id; onCreateView resolves it through RUtils with the
     * resource type "layout".
     */
    @Keep//防止被混淆
    public abstract String getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass puts the fragment's view into the dialog; with no dialog, turning
        // showsDialog off makes it skip that step instead of using a null dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        // Any exception from the superclass is printed and swallowed, so a failure there does not
        // stop the fragment's lifecycle.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // The animation style is looked up by name at run time through RUtils, using the
                // saved activity.
                window.setWindowAnimations(RUtils.addRInfo(mContext, "style", "buer_sec_dialog_animations"));//进入退出动画
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // On Android 10 (API 29) and later, the window may extend past the usual limits
                // and into the short-edge display cutout area.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
            }
            // The title feature must be removed before content is set; the superclass sets the
            // dialog's content after onCreateView, so this call comes in time.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Not attached to a non-null container: the fragment manager adds the returned layout root
        // itself.
        View rootView = inflater.inflate(RUtils.addRInfo(mContext, "layout", getLayoutId()), container, false);

        initView(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

        SDKParams sdk = BeSdk.getInstance().getSDKParams();
        // A ratio read as 0 leaves the current value unchanged, so only non-zero params override;
        // an override stays in the field for later starts.
        if (sdk != null) {
            float panelWidth = sdk.getFloat("BUER_PANEL_WIDTH_RATIO");
            panelWidthRatio = panelWidth == 0 ? panelWidthRatio : panelWidth;
            float panelHeight = sdk.getFloat("BUER_PANEL_HEIGHT_RATIO");
            panelHeightRatio = panelHeight == 0 ? panelHeightRatio : panelHeight;
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both dimensions scale the shorter side, so the panel keeps one size in either
            // orientation. On a 1080x2340 portrait screen with 0.82 and 0.88, the window is 885 by
            // 950 pixels after truncation. On the same screen turned to 2340x1080, it is again 885
            // by 950.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * panelWidthRatio), (int) (dm.heightPixels * panelHeightRatio));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * panelWidthRatio), (int) (dm.widthPixels * panelHeightRatio));
            }
        }
    }



    /**
     * 判断FragmentManager是否已经保存状态
     */
    private boolean isStateSaved(FragmentManager fragmentManager) {
        // Starts as true, so a null manager or a failed reflective read counts as already saved
        // and sends callers down the state-loss path.
        boolean isStateSaved = true;
        if (fragmentManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                isStateSaved = fragmentManager.isStateSaved();
            } else {
                try {
                    // getDeclaredField looks only at the runtime class itself, not its
                    // superclasses; if the field is absent, the exception is printed and the
                    // default true stands.
                    Field field = fragmentManager.getClass().getDeclaredField("mStateSaved");
                    field.setAccessible(true);
                    isStateSaved = field.getBoolean(fragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return isStateSaved;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // After state is saved, a plain show's commit would throw, so the fragment is added in a
        // transaction committed with state loss allowed.
        if (isStateSaved(manager)) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        // Makes the same choice as show, using the manager this fragment is attached to; a null
        // manager also leads to dismissAllowingStateLoss.
        if (isStateSaved(getFragmentManager())) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    /**
     * 界面布局完成后的上报
     *
     * @param ViewLayout view 父布局
     */
    protected void onInflateFinishReport(View ViewLayout, JSONObject jsonObject, String... actions) {
        // Reports with the given extension in interval mode.
        ViewTreeObserver viewTreeObserver = ViewLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new onInflateListener(ViewLayout, jsonObject, actions));
    }


    /**
     * 界面布局完成后的上报
     *
     * @param ViewLayout view 父布局
     */
    protected void onInflateFinishReport(View ViewLayout, boolean isReportNow, JSONObject jsonObject, String... actions) {
        // isReportNow picks immediate reporting instead of interval reporting for every action.
        ViewTreeObserver viewTreeObserver = ViewLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new onInflateListener(ViewLayout, isReportNow, jsonObject, actions));
    }


    /**
     * 界面布局完成后的上报
     *
     * @param ViewLayout view 父布局
     */
    protected void onInflateFinishReport(View ViewLayout, String... actions) {
        ViewTreeObserver viewTreeObserver = ViewLayout.getViewTreeObserver();
        // The listener gets no extension, so these reports carry a null extension and use interval
        // mode.
        viewTreeObserver.addOnGlobalLayoutListener(new onInflateListener(ViewLayout, actions));
    }



    private class onInflateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        View mView;
        String[] mActions;
        JSONObject mExtension;
        /**
         * False means interval reporting; only the second constructor can set it.
         */
        boolean mReportNow = false;

        /**
         * Set after the first visible layout, but read only below API 16, where the listener
         * cannot remove itself.
         */
        boolean isReport;

        public onInflateListener(View mView, JSONObject jsonObject, String... actions) {
            this.mView = mView;
            this.mActions = actions;
            this.mExtension = jsonObject;
        }

        public onInflateListener(View mView, boolean mReportNow, JSONObject jsonObject, String[] actions) {
            this.mView = mView;
            this.mReportNow = mReportNow;
            this.mActions = actions;
            this.mExtension = jsonObject;
        }

        public onInflateListener(View view, String... actions) {
            this.mView = view;
            this.mActions = actions;
        }

        @Override
        public void onGlobalLayout() {
            // If the fragment is not visible at layout time, nothing is sent and the listener
            // stays registered, so a later layout pass can still report.
            if (isVisible()) {
                // From API 16 the listener removes itself after reporting, so each action goes out
                // once per registration; with no actions it simply removes itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    for (String action : mActions) {
                        if (mReportNow) {
                            LogReportUtils.getDefault().onReportRightNow(action, mExtension);
                        } else {
                            LogReportUtils.getDefault().onReportInterval(action, mExtension);
                        }
                    }
                    if (mView != null) {
                        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                } else {
                    // Below API 16 the listener stays attached, so this flag alone stops repeat
                    // reports on later layouts.
                    if (!isReport) {
                        for (String action : mActions) {
                            if (mReportNow) {
                                LogReportUtils.getDefault().onReportRightNow(action, mExtension);
                            } else {
                                LogReportUtils.getDefault().onReportInterval(action, mExtension);
                            }
                        }
                    }
                }
                isReport = true;
            }

        }

    }

}
