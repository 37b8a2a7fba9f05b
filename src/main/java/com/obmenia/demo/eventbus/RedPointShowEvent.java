package com.obmenia.demo.eventbus;

/**
 * EventBus event; read "0" means unread notices to fetch.
 */
public class RedPointShowEvent {

    private String read;

    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        return read;
    }
}
