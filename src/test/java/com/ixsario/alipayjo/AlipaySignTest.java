/*
 * Checks that Rsa.sign makes a SHA1withRSA signature that the JDK verifies, then that
 * ResultChecker.checkSign tells a well-signed, a tampered and an unsigned Alipay result apart.
 * Each run makes a fresh key pair, so the test needs no fixed key.
 */
package com.ixsario.alipayjo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signing rules that the Alipay way rests on: Rsa.sign and ResultChecker.checkSign.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipaySignTest {

    @Test
    public void signsAndChecksWithAKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String content = "partner=\"p\"&out_trade_no=\"XC1\"&success=\"true\"";
        // The private key is passed as Base64 of its PKCS#8 encoding, which is what getEncoded
        // returns for an RSA private key.
        String sign = Rsa.sign(content, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));

        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(content.getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        // A string that is not a usable key makes sign return null instead of throwing.
        assertNull(Rsa.sign(content, "YOUR_RSA_PRIVATE_KEY"));

        // checkSign reads the public key from this static field, so the value set here stays in
        // place for later uses in the same process.
        ResultChecker.ALIPAY_PUBLIC_KEY = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        String signed = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
        // 2 means the signature matches, 1 means it no longer matches once XC1 becomes XC2, and 0
        // means the result carries no sign at all.
        assertEquals(2, new ResultChecker(signed).checkSign());
        assertEquals(1, new ResultChecker(signed.replace("XC1", "XC2")).checkSign());
        assertEquals(0, new ResultChecker("resultStatus={9000};memo={};result={}").checkSign());
    }
}
