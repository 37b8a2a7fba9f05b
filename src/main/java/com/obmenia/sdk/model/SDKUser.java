/*
 * Mutable user record, filled through setters after login. fcm, bindPhone and token have setters
 * but no getters, so outside this class they are read only when the whole object is serialized, as
 * with the stored JSON.
 */
package com.obmenia.sdk.model;

/**
 * The signed-in user handed to the game; also stored as JSON under the preference "USER".
 */
public class SDKUser {

    private String userID;
    private String username;
    private int fcm;
    private int bindPhone;
    private String sessionId;
    private String token;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
