/*
 * Encrypts text with AES in CBC mode and returns it as single-line Base64.
 */
package com.obmenia.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /** Base64 (NO_WRAP) of AES/CBC/PKCS5Padding over the UTF-8 text. */
    public static String encrypt(String key, String iv, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the raw UTF-8 bytes of the strings, so the key must encode to 16, 24 or
        // 32 bytes and the IV to exactly 16, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
