package com.welrinex.permission;

/**
 * How permissions are asked. Order matters: styles after NoDesc use the SDK's own dialogs.
 */
public enum NbxStyle {
    /** System prompt only. */
    NoDesc,
    /** NbxPermissionDialog for every entry. */
    SingleDialogDesc,
    /** NbxPermissionDialogWithDesc for real permissions; "nbx_" entries are granted silently. */
    DialogWithDesc
}
