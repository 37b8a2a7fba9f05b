package com.obmenia.sdk.model;

/**
 * QQ/WeChat login reply; same shape as a plain login.
 */
public class ThirdLogin extends LoginReturn {
}
