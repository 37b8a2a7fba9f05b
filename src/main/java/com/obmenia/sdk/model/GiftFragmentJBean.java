/*
 * Response model for the gift list, exposing its GiftDatas entries through getData.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * gamecode reply: the gift bags, in data.
 */
public class GiftFragmentJBean extends BaseData {

    private List<GiftDatas> data;

    public List<GiftDatas> getData() {
        return data;
    }
}
