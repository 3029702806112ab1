package com.netease.ntunisdk.honor;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the Honor IAP purchase signatures (algorithm "RSA_V2": SHA256withRSA/PSS).
 */
public class RSAUtil {

    /** Base64 of an X.509 encoded RSA public key. */
    public static PublicKey getPublicKey(String publicKey) throws Exception {
        byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    /** True when sign (Base64) is content's signature by the key's owner. */
    public static boolean verify(String content, PublicKey publicKey, String sign) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA/PSS");
        signature.initVerify(publicKey);
        signature.update(content.getBytes("UTF-8"));
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
