/*
 * Membership test on a String array that treats a null array as empty.
 */
package com.obmenia.sdk.utils;

/**
 * Note: shadows java.util.Arrays inside this package.
 */
public class Arrays {

    public static boolean contain(String[] array, String value) {
        // contains compares with equals, so a null value matches a null element.
        return array != null && java.util.Arrays.asList(array).contains(value);
    }
}
