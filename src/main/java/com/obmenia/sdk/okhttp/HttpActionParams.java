/*
 * Shared constants for the HTTP layer: integer method codes, the default client key and header
 * values, plus one mutable method string.
 */
package com.obmenia.sdk.okhttp;

public class HttpActionParams {
    public static final int GetMethod = 0;
    public static final int PostMethod = 1;
    /** last method used; OkHttpManger sets "POST"/"GET" */
    public static String method = "POST";
    /** key of the default OkHttpClient */
    public static final String standardClient = "standardClient";
    public static final String encode = "utf-8";
    public static final String accept = "application/json";
    public static final String contentType = "application/x-www-form-urlencoded;charset=utf-8";
}
