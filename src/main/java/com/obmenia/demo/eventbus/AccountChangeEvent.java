/*
 * Marker event. The constructor accepts a username but keeps nothing, so subscribers receive no
 * data.
 */
package com.obmenia.demo.eventbus;

/**
 * EventBus event: the account's password changed, so account dialogs close.
 */
public class AccountChangeEvent {

    public AccountChangeEvent(String uname) {
    }
}
