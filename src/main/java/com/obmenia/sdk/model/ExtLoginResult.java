/*
 * Response model for a channel login, carrying the mapped SDK user.
 */
package com.obmenia.sdk.model;

/**
 * extLogin reply; info is the user the channel login maps to.
 */
public class ExtLoginResult extends BaseData {

    private SDKUser info;

    public SDKUser getInfo() {
        return info;
    }
}
