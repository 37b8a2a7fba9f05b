/*
 * Single-method listener: valid receives the OAID string as its only argument.
 */
package com.obmenia;

/**
 * Receives the device OAID once it is known.
 */
public interface OAIDObserver {

    void valid(String oaid);
}
