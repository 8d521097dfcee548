// Part of the stand-in backend server for tests (stubs/server); tests start it with StubServer.startShared().
// Start command: java -cp <build.dir>/test-classes:<android-all jar> -Dstub.dir=stubs/server stubs.server.StubServer
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** The key exchange and signing the app's ApiCrypto, DesUtil and RsaUtils expect. */
public final class Crypto {

    private Crypto() {
    }

    /** Base64 in, tolerant of line breaks and of '+' turned into ' ' by form decoding. */
    static byte[] unbase64(String text) {
        return Base64.getMimeDecoder().decode(text.trim().replace(' ', '+'));
    }

    /** DES/ECB/PKCS5Padding, key = DESKeySpec(key UTF-8), standard Base64 without line breaks. */
    public static String desEncrypt(String key, String plain) throws Exception {
        Cipher c = des(key, Cipher.ENCRYPT_MODE);
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String desDecrypt(String key, String b64) throws Exception {
        Cipher c = des(key, Cipher.DECRYPT_MODE);
        return new String(c.doFinal(unbase64(b64)), StandardCharsets.UTF_8);
    }

    private static Cipher des(String key, int mode) throws Exception {
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return c;
    }

    /** Base64(RSA/ECB/PKCS1Padding(UTF-8 text)) with the client's X.509 public key. */
    public static String rsaEncrypt(String publicKeyB64, String plain) throws Exception {
        PublicKey pk = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(unbase64(publicKeyB64)));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, pk);
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
