/*
 * A singleton that builds argument bundles and shows this library's dialog fragments on an
 * activity's framework FragmentManager. For a permission entry it picks the single dialog, the
 * description dialog, or, for "nbx_" entries outside the single-dialog style, no dialog at all. In
 * that last case it stores agreement in preferences and reports straight back to
 * NbxPermissionUtils, which moves to the next entry. The protect dialog is built directly so its
 * listener can be attached by setter. A list of dialog fragments is kept through addView and
 * removeView.
 */
package com.welrinex.permission;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 显示逻辑处
 */

public class NbxViewControl {

    private static NbxViewControl instance = null;
    /**
     * Only addView and removeView touch this list; it holds no nulls and no duplicates.
     */
    private final ArrayList<DialogFragment> views = new ArrayList<>();

    public static NbxViewControl getInstance() {
        if (instance == null) {
            synchronized (NbxViewControl.class) {
                if (instance == null) {
                    instance = new NbxViewControl();
                }
            }
        }
        return instance;
    }

    private NbxViewControl() {

    }

    @SuppressWarnings("unchecked")
    private void show(Activity activity, Class dialogClass, Bundle bundle) {
        FragmentManager fm = activity.getFragmentManager();
        try {
            String tag = dialogClass.getSimpleName();
            DialogFragment dialogFragment = (DialogFragment) dialogClass.newInstance();
            if (bundle != null) {
                dialogFragment.setArguments(bundle);
            }
            dialogFragment.show(fm, tag);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示 权限申请 提示UI
     * 库内部使用
     *
     * @param activity
     * @param permissionBean
     */
    public void showPermissionView(Activity activity, NbxPermissionBean permissionBean) {
        Bundle bundle = new Bundle();
        String permission = permissionBean.getPermission();
        bundle.putString("permission_title", permissionBean.getTitle());
        bundle.putString("permission_content", permissionBean.getDesc());
        bundle.putString("permission", permission);
        bundle.putString("permission_notice", permissionBean.getNotice());
        bundle.putBoolean("permission_necessity", permissionBean.isRequire());
        // The same request code that userAgreePermission reports to listeners.
        bundle.putInt("permission_tag", NbxPermissionFragment.REQUEST_CODE);
        // Under SingleDialogDesc every entry, including "nbx_" ones, gets a NbxPermissionDialog.
        if (NbxPermissionUtils.nbxStyle == NbxStyle.SingleDialogDesc) {
            show(activity, NbxPermissionDialog.class, bundle);
        } else {
            // 不需要伪造授权弹窗
            if (!TextUtils.isEmpty(permission) && permission.startsWith("nbx_")) {
                // Storing true makes the next init filter this entry out. userAgreePermission then
                // runs synchronously and may call back in here for the next entry. For [nbx_x,
                // CAMERA], nbx_x is agreed at once and the CAMERA dialog appears.
                NbxSharedPreferencesUtils.setParam(activity, "nbx_permission", permission, true);
                NbxPermissionUtils.getInstance().userAgreePermission(permission, true);
            } // 需要伪造授权弹窗
            else {
                show(activity, NbxPermissionDialogWithDesc.class, bundle);
            }
        }


    }

    /**
     * 显示 首次使用提示UI
     * 应用层 调用
     *
     * @param activity
     * @param title
     * @param content
     * @param url1
     * @param url2
     * @param onProtectedUserListener
     */
    public void showProtectView(Activity activity, String title, String content
            , String url1, String url2
            , NbxPermissionUtils.OnProtectedUserListener onProtectedUserListener) {
        Bundle bundle = new Bundle();
        bundle.putString(NbxProtectDialog.NBX_FIRSTACTIVITY_TITLE, title);
        bundle.putString(NbxProtectDialog.NBX_FIRSTACTIVITY_CONTENT, content);
        bundle.putString(NbxProtectDialog.NBX_FIRSTACTIVITY_URL1, url1);
        bundle.putString(NbxProtectDialog.NBX_FIRSTACTIVITY_URL2, url2);

        FragmentManager fm = activity.getFragmentManager();
        // Built directly rather than through show(), because the listener is passed by setter
        // rather than in the bundle.
        NbxProtectDialog protectDialog = new NbxProtectDialog();
        protectDialog.setArguments(bundle);
        protectDialog.setOnProtectedUserListener(onProtectedUserListener);
        protectDialog.show(fm, NbxProtectDialog.class.getSimpleName());
    }


    public void addView(DialogFragment view) {
        // Null and duplicate views are ignored, and duplicates are detected by equals.
        if (!views.contains(view) && view != null) {
            views.add(view);
        }
    }

    public void removeView(DialogFragment view) {
        // Removing a view that is not in the list does nothing.
        views.remove(view);
    }
}
