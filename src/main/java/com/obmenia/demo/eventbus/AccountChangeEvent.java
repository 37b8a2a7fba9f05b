package com.obmenia.demo.eventbus;

/**
 * EventBus event: the account's password changed, so account dialogs close.
 */
public class AccountChangeEvent {

    private String uname;

    public AccountChangeEvent(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }
}
