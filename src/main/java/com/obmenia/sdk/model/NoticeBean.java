/*
 * Response model with a single unread-count field beside the envelope.
 */
package com.obmenia.sdk.model;

/**
 * get_gg reply; nums is the unread notice count.
 */
public class NoticeBean extends BaseData {

    private int nums;

    public int getNums() {
        return nums;
    }
}
