/*
 * Immutable pair of channel id and extension text, both fixed in the constructor and exposed only
 * through getters.
 */
package com.obmenia.sdk.model;

/**
 * Channel extension data handed to the game through SDKCallBack.onExtension.
 */
public class ExtensionBean {

    private String channelId;
    private String extension;

    public ExtensionBean(String channelId, String extension) {
        this.channelId = channelId;
        this.extension = extension;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getExtension() {
        return extension;
    }
}
