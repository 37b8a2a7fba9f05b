/*
 * Heartbeat response model. Its info block extends AuthenMsg, so one object carries both the
 * keep-alive switch and any real-name prompt. The setter lets code replace that block.
 */
package com.obmenia.sdk.model;

/**
 * Heartbeat reply (ret 1, or 100002 with a real-name prompt); goes through a Bundle whole.
 */
public class HeartBeat extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * use_heart 1 keeps the heartbeat running.
     */
    public static class InfoBean extends AuthenMsg {
        private int use_heart;

        public int getUse_heart() {
            return use_heart;
        }
    }
}
