/*
 * Holds global boolean flags that any class may read and change; all start false and nothing here
 * resets them.
 */
package com.obmenia.sdk.utils;

/**
 * Mutable process-wide flags.
 */
public class Constants {
    public static boolean BUER_ISUPDATA_ACCOUNT = false;
    public static boolean ISPAYCALLBACK = false;
    public static boolean ISWEBPAY = false;
    public static boolean TWPAYDIALOGSHOWING = false;
}
