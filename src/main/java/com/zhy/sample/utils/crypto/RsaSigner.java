/*
 * Signs text with RSA. The Base64 private key is decoded through Base64Codec into PKCS#8 bytes,
 * the UTF-8 bytes of content are signed with SHA1WithRSA, and the signature is returned
 * Base64-encoded. Any failure prints a stack trace and returns null.
 */
package com.zhy.sample.utils.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 类名: RsaSigner
 * 作用：RSA 签名
 */

public class RsaSigner {

    private static final String signatureAlgorithm = "SHA1WithRSA";

    private static final String keyAlgorithm = "RSA";
    private static final String charset = "UTF-8";

    public static String sign(String content, String privateKey) {

        try {
            // If Base64Codec.decode rejects the key it returns null, the spec constructor then
            // throws, and the method returns null.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec( Base64Codec.decode(privateKey) );
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(priKey);
            signature.update(content.getBytes(charset));

            byte[] signed = signature.sign();
            return Base64Codec.encode(signed);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
