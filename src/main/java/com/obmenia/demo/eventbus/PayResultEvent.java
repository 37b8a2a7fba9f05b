/*
 * Immutable carrier of a pay code and message. PayControl posts it on EventBus from its worker
 * thread.
 */
package com.obmenia.demo.eventbus;

/**
 * EventBus event with a pay result: 10 success, 11 to confirm / fail, 33 cancel.
 */
public class PayResultEvent {

    private int payCode;
    private String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}
