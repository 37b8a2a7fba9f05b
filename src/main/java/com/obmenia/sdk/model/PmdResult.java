/*
 * Marquee response model; the nested info carries a single title string for the scrolling text.
 */
package com.obmenia.sdk.model;

/**
 * pmd reply; title is the marquee text.
 */
public class PmdResult extends BaseData {

    private PmdResultInfo info;

    public PmdResultInfo getInfo() {
        return info;
    }

    public static class PmdResultInfo {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
