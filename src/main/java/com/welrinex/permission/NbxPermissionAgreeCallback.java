/*
 * Receives one permission answer: the permission name and whether the user agreed.
 */
package com.welrinex.permission;

public interface NbxPermissionAgreeCallback {
    void userAgreePermission(String permission, boolean userAgree);
}
