package com.obmenia.sdk.model;

/**
 * Reply whose callers read only the envelope (msg, sessionId).
 */
public class HttpBaseResult extends BaseData {
}
