/*
 * Parses one permission entry from the config JSON. The entry is read by the permission dialogs
 * and flow through its getters.
 */
package com.welrinex.permission;

import org.json.JSONObject;

/**
 * One entry of the permission config: {permission, title, desc, notice, require}.
 */
public class NbxPermissionBean {

    /**
     * Only permission and require can change after parsing; the dialog texts stay fixed.
     */
    private String permission;
    private final String title;
    private final String desc;
    private final String notice;
    private boolean require;

    /**
     * optString and optBoolean give "" and false for missing keys. An entry without require is
     * therefore optional, and a missing key never throws.
     */
    public NbxPermissionBean(JSONObject json) {
        permission = json.optString("permission");
        title = json.optString("title");
        desc = json.optString("desc");
        notice = json.optString("notice");
        require = json.optBoolean("require");
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getNotice() {
        return notice;
    }

    public boolean isRequire() {
        return require;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }

    @Override
    public String toString() {
        // desc and notice are left out of this text.
        return "NbxPermissionBean{permission=" + permission + ", title=" + title + ", require=" + require + "}";
    }
}
