/*
 * Signs and verifies UTF-8 text with SHA1withRSA. Keys are Base64 text: private keys are decoded
 * as PKCS8 and public keys as X.509. Every failure inside either method becomes a null signature
 * or false, so callers never see an exception.
 */
package com.ixsario.alipayjo;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * SHA1withRSA签名，密钥为Base64编码（私钥PKCS8，公钥X.509）。
 */
public class Rsa {
    private static final String ALGORITHM = "SHA1WithRSA";

    /**
     * @return Base64编码的签名；私钥无法读取时为null。
     */
    public static String sign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the signature on one line, with no line breaks, so it can be placed
            // directly into a parameter string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // The sign is decoded with DEFAULT, so line breaks inside it are accepted.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            // A bad key, bad Base64 or null input returns false, and so looks the same as a
            // signature that does not match.
            return false;
        }
    }
}
