/*
 * Contract for a pay plugin: pay takes a PayParams, and isSupportMethod reports which optional
 * methods are supported.
 */
package com.obmenia;

/**
 * Pay plugin (com.obmenia.third.PayAdapter, made by name with an Activity).
 */
public interface PayInterface {

    void pay(PayParams payParams);

    boolean isSupportMethod(String methodName);
}
