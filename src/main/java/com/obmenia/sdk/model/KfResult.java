/*
 * Customer-service response model that reuses the init data's KfInfoBean type as its info block.
 */
package com.obmenia.sdk.model;

/**
 * kf reply; info has the same fields as the customer-service block of the init data.
 */
public class KfResult extends BaseData {

    private Initialation.InfoBean.KfInfoBean info;

    public Initialation.InfoBean.KfInfoBean getInfo() {
        return info;
    }
}
