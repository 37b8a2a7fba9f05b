/*
 * Holds a single shared string constant, TAG.
 */
package com.obmenia.other;

public class CommonConstant {

    public static final String TAG = "buer";
}
