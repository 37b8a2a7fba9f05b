package com.obmenia.sdk.utils;

/**
 * Note: shadows java.util.Arrays inside this package.
 */
public class Arrays {

    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
