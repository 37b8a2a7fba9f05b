/*
 * Version check response model. The nested info gives an update flag, a download url and a version
 * string; url and version matter only when has_update is 1.
 */
package com.obmenia.sdk.model;

/**
 * version_check reply; has_update 1 means url holds a newer package.
 */
public class VersionResult extends BaseData {

    private VersionResultInfo info;

    public VersionResultInfo getInfo() {
        return info;
    }

    public static class VersionResultInfo {
        private int has_update;
        private String url;
        private String version;

        public int getHas_update() {
            return has_update;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }
    }
}
