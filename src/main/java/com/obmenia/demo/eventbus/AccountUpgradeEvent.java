package com.obmenia.demo.eventbus;

/**
 * EventBus event: the account was upgraded.
 */
public class AccountUpgradeEvent {

    private String uname;

    public AccountUpgradeEvent(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }
}
