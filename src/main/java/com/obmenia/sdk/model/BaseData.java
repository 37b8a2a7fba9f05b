/*
 * Common superclass of every response model, so callbacks bounded by BaseData can read the result
 * code, message and session before touching any subclass field.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * Envelope every response carries: {"ret":int, "msg":String, "sessionId":String}; ret 1 is success.
 */
public class BaseData implements Serializable {

    private int ret;
    private String msg;
    private String sessionId;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSessionId() {
        return sessionId;
    }
}
