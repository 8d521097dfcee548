/*
 * Encrypts and decrypts text with a shared key: encrypt turns UTF-8 text into Base64 cipher text,
 * and decrypt reverses it, both building the key the same way through toKey.
 */
package com.evvirio.echat.app.util.crypto.des;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding. The key is built from the UTF-8 bytes of the key text (the first 8 are
 * used); cipher text travels as standard Base64 without line breaks.
 */
public class DesUtil {

    private static SecretKey toKey(String key) throws Exception {
        // DESKeySpec needs at least 8 key bytes and throws for a shorter key.
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
    }

    public static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    public static String decrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, toKey(key));
        // A wrong key or altered data usually fails the padding check and throws.
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
    }
}
