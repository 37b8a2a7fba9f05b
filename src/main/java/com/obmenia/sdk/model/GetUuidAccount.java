/*
 * Response model whose lists field carries this device's earlier accounts as LoginInfo entries.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * getuuid reply: accounts this device used before, in lists.
 */
public class GetUuidAccount extends BaseData {

    private List<LoginInfo> lists;

    public List<LoginInfo> getLists() {
        return lists;
    }
}
