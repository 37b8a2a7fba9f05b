/*
 * Utility that hashes a string to 32 lowercase hex characters.
 */
package com.obmenia.sdk.net.utilss;

import java.security.MessageDigest;

public class MD5 {

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    public static String getMD5String(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes printing sign-extended, and %02x pads, so
                // 0x0a becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null input, yields an empty string instead of throwing.
            return "";
        }
    }
}
