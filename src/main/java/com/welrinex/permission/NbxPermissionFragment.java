/*
 * A view-less fragment that asks the system for the permissions in its arguments. It records a
 * denial flag if any answer is not granted, and passes the results to NbxPermissionUtils and its
 * all-permissions callback. It then removes itself from the activity.
 */
package com.welrinex.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Headless fragment that asks the system for the given permissions and hands the answer to
 * NbxPermissionUtils, then removes itself.
 */
public class NbxPermissionFragment extends Fragment {

    public static final String FRAGMENT_TAG = "NbxPermissionFragment";
    /**
     * Results with any other code are ignored.
     */
    static final int REQUEST_CODE = 1686;
    private static final String KEY_PERMISSIONS = "permissions";

    /** The flag has no use here. */
    public static NbxPermissionFragment newInstance(boolean unused, String[] permissions) {
        NbxPermissionFragment fragment = new NbxPermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_PERMISSIONS, permissions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on first creation. After a restore the earlier request's result still arrives
        // here, so asking again would show the prompt twice.
        if (savedInstanceState == null) {
            requestPermissions(getArguments().getStringArray(KEY_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A single non-granted entry sets the flag. An empty result array, which the system gives
        // when a request is interrupted, sets nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One in-app denial stops later system requests.
                NbxSharedPreferencesUtils.setParam(getActivity(), "nbx_permission", "nbx_deny_permission", true);
                break;
            }
        }
        NbxPermissionUtils utils = NbxPermissionUtils.getInstance();
        utils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The all-permissions callback may be unset, so it runs only when present and only after
        // NbxPermissionUtils has the results.
        if (utils.getAllPermissionAgreeCallback() != null) {
            utils.getAllPermissionAgreeCallback().onRequestPermissionCallback();
        }
        // commitAllowingStateLoss is used because the result can arrive after the activity has
        // saved its state, when a plain commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
