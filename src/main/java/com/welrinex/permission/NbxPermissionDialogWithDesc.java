/*
 * A permission dialog that first shows the entry's title and description from its arguments with
 * agree and deny buttons. Agree runs the parent's initDialog on this same view, which continues
 * the normal request flow. Deny closes the dialog, marks the permission as asked in preferences
 * and reports a refusal to NbxPermissionUtils.
 */
package com.welrinex.permission;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the permission's title and description with agree / deny first. Agreeing runs
 * NbxPermissionDialog's request flow; denying records the entry as asked and reports refusal.
 */
public class NbxPermissionDialogWithDesc extends NbxPermissionDialog {

    @Override
    protected String getLayoutId() {
        return "nbx_dialog_permission_desc";
    }

    @Override
    protected void initDialog(final View view) {
        // Read once here so the deny handler reports the permission that opened this dialog.
        final String permission = getArguments().getString(PERMISSION);
        ((TextView) view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_permission_title")))
                .setText(getArguments().getString(PERMISSION_TITLE));
        ((TextView) view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_permission_content")))
                .setText(getArguments().getString(PERMISSION_CONTENT));
        view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_permission_agree_btn"))
                .setOnClickListener(v -> NbxPermissionDialogWithDesc.super.initDialog(view));
        view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_permission_deny_btn")).setOnClickListener(v -> {
            // Closes the dialog first, then stores the flag, then reports the refusal.
            dismiss();
            // Writing true under the permission's name in the nbx_permission file marks it as
            // already asked.
            NbxSharedPreferencesUtils.setParam(mContext, "nbx_permission", permission, true);
            NbxPermissionUtils.getInstance().userAgreePermission(permission, false);
        });
    }
}
