/*
 * Marker event. The username argument is discarded, so the event carries nothing beyond its type.
 */
package com.obmenia.demo.eventbus;

/**
 * EventBus event: the account was upgraded.
 */
public class AccountUpgradeEvent {

    public AccountUpgradeEvent(String uname) {
    }
}
