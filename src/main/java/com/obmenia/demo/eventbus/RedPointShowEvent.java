/*
 * Event holding a read string with only a getter. No constructor or setter assigns it, so a new
 * instance reads null.
 */
package com.obmenia.demo.eventbus;

/**
 * EventBus event; read "0" means unread notices to fetch.
 */
public class RedPointShowEvent {

    private String read;

    public String getRead() {
        return read;
    }
}
