/*
 * Event holding an int code with a getter only. No constructor or setter assigns it, so a new
 * instance reads 0.
 */
package com.obmenia.demo.eventbus;

/**
 * EventBus event for the login dialogs: code 1 login done, 2 SIM/SMS problem.
 */
public class LoginEvent {

    private int code;

    public int getCode() {
        return code;
    }
}
