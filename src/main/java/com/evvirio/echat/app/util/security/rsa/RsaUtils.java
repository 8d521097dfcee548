/*
 * Creates RSA key pairs, exports each half as Base64 text, and decrypts Base64 ciphertext with a
 * private key supplied in that same text form. generateKeyPair returns a map that only the two
 * getters read, through the private key names below. The string getPrivateKey produces is the form
 * decryptByPrivateKey parses back into a key.
 */
package com.evvirio.echat.app.util.security.rsa;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA 1024 key pairs. Keys travel as standard Base64 of their X.509 (public) and PKCS#8 (private)
 * encodings.
 */
public class RsaUtils {

    /**
     * Map keys shared by generateKeyPair and the getters; a map without the matching entry makes
     * the getter call getEncoded on null and throw NullPointerException.
     */
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";

    public static Map<String, Object> generateKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<>(2);
        keyMap.put(PUBLIC_KEY, keyPair.getPublic());
        keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
        return keyMap;
    }

    public static String getPublicKey(Map<String, Object> keyMap) throws Exception {
        return Base64.getEncoder().encodeToString(((Key) keyMap.get(PUBLIC_KEY)).getEncoded());
    }

    public static String getPrivateKey(Map<String, Object> keyMap) throws Exception {
        return Base64.getEncoder().encodeToString(((Key) keyMap.get(PRIVATE_KEY)).getEncoded());
    }

    /**
     * RSA/ECB/PKCS1Padding; both arguments are Base64, the result is the UTF-8 plain text.
     */
    public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
        // The decoded bytes must be a PKCS#8 encoding, such as getPrivateKey produces; anything
        // else makes KeyFactory throw.
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal takes a single RSA block, so for a 1024-bit key the decoded ciphertext is 128
        // bytes; the decrypted bytes are then read as UTF-8.
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
    }
}
