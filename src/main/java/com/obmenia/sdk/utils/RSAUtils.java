/*
 * Encrypts a string with the RSA public key from the SDK parameters and returns single-line
 * Base64.
 */
package com.obmenia.sdk.utils;

import android.util.Base64;

import com.obmenia.BeSdk;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /** Base64 (NO_WRAP) of RSA/ECB/PKCS1Padding with the BUER_RSA_PUBLIC_KEY setting. */
    public static String encryptWithDefault(String data) throws Exception {
        String key = BeSdk.getInstance().getSDKParams().getString("BUER_RSA_PUBLIC_KEY");
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(key.trim(), Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, e.g. 117 bytes
        // for a 1024-bit key; longer UTF-8 data makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
