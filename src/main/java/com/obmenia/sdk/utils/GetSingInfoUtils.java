/*
 * Hashes the first signing certificate reported for this package with MD5, SHA-1 or SHA-256 and
 * formats it as lowercase hex, returning an empty string on any failure.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Digests of the APK signing certificate, lowercase hex; "" when unavailable.
 */
public class GetSingInfoUtils {

    public static String signatureMD5(Context context) {
        return digest(context, "MD5");
    }

    public static String signatureSHA1(Context context) {
        return digest(context, "SHA-1");
    }

    public static String signatureSHA256(Context context) {
        return digest(context, "SHA-256");
    }

    private static String digest(Context context, String algorithm) {
        try {
            Signature[] signs = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only signatures[0] is hashed; with several signers the others are ignored.
            byte[] d = MessageDigest.getInstance(algorithm).digest(signs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff maps a negative byte to 0..255, so -1 prints as "ff"; %02x
                // pads to two digits, giving 32 characters for MD5, 40 for SHA-1 and 64 for
                // SHA-256.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
