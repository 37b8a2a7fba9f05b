/*
 * Notice response model. The nested info pairs a show flag with a page url, and the url matters
 * only when show is 1.
 */
package com.obmenia.sdk.model;

/**
 * news reply; show 1 opens the notice page at url.
 */
public class NewsResult extends BaseData {

    private NewsResultInfo info;

    public NewsResultInfo getInfo() {
        return info;
    }

    public static class NewsResultInfo {
        private int show;
        private String url;

        public int getShow() {
            return show;
        }

        public String getUrl() {
            return url;
        }
    }
}
