/*
 * Checks the app's lowest-level rules against the server-side Crypto helper and Robolectric's
 * Android environment. DES and RSA must round-trip in both directions with the server code, and
 * the URL helpers must encode and parse exactly. Chat type codes must map to fixed labels, and the
 * object cache must survive a write, a read and a delete. Each test stands alone; only the cache
 * test touches storage, and it deletes its file before it ends.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.EchatUrl;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;
import com.evvirio.echat.app.util.crypto.des.DesUtil;
import com.evvirio.echat.app.util.http.UrlParams;
import com.evvirio.echat.app.util.security.rsa.RsaUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Crypto;

/** The rules the core rests on: the key exchange, URL building and parsing, labels, the cache. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void desAndRsaMatchTheServerSide() throws Exception {
        // Both sides get the same key and encrypt and decrypt across each other, so a mismatch in
        // mode, padding or text encoding fails here, where a round trip on one side would pass.
        String key = "k3y-8chars";
        assertEquals("ticket_42", DesUtil.decrypt(key, Crypto.desEncrypt(key, "ticket_42")));
        // Non-ASCII text checks that both sides agree on the character encoding as well as on the
        // cipher.
        assertEquals("中文 text", Crypto.desDecrypt(key, DesUtil.encrypt(key, "中文 text")));

        // A fresh pair is made on every run. The server seals with the public half and only the
        // app's private half opens it, which is the shape of the key exchange.
        Map<String, Object> pair = RsaUtils.generateKeyPair();
        String sealed = Crypto.rsaEncrypt(RsaUtils.getPublicKey(pair), "des-key-1");
        assertEquals("des-key-1", RsaUtils.decryptByPrivateKey(sealed, RsaUtils.getPrivateKey(pair)));
    }

    @Test
    public void urlParamsEncodeValuesAndJoinTheQuery() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ticket", "a+b/c=");
        params.put("name", null);
        // With encoding on, reserved characters in values are percent-encoded and a null value
        // keeps its key with an empty value. The LinkedHashMap's insertion order fixes the order
        // of the parameters.
        assertEquals("http://h/p?ticket=a%2Bb%2Fc%3D&name=", UrlParams.buildUrl("http://h/p", params, true));
        // When the base already has a query, the parameters follow with '&' rather than a second
        // '?', and with encoding off the raw value passes through.
        assertEquals("http://h/p?x=1&ticket=a+b/c=&name=", UrlParams.buildUrl("http://h/p?x=1", params, false));
    }

    @Test
    public void echatUrlParsesCommandAndParams() {
        // Expected parse: the command is the text before '?' and values are URL-decoded. A pair
        // with no '=' is dropped, and so is "k=a=b", as the size of 1 shows.
        EchatUrl url = new EchatUrl("echat_chgPageTitle?title=%E6%88%91&bad&k=a=b");
        assertEquals("echat_chgPageTitle", url.getCommand());
        assertTrue(url.isKnownCommand());
        assertEquals("我", url.getParams().get("title"));
        assertEquals(1, url.getParams().size());
        // More than one '?' yields an empty command that is not a known one.
        EchatUrl twoMarks = new EchatUrl("a?b?c");
        assertEquals("", twoMarks.getCommand());
        assertFalse(twoMarks.isKnownCommand());
    }

    @Test
    public void chatTypeLabelsAndStatusSuffix() {
        // Code 3 has its own label and status 4 adds the closed suffix to the chat name. Unknown
        // code 15 falls to the catch-all label, and with status 9 the chat name becomes a generic
        // one instead of the type label.
        ChatType type = new ChatType();
        type.setCode(3);
        assertEquals("讨论组", type.getTypeName());
        type.setStatusCode(4);
        assertEquals("讨论组 (已关闭)", type.getChatName());
        type.setCode(15);
        type.setStatusCode(9);
        assertEquals("其他", type.getTypeName());
        assertEquals("聊天", type.getChatName());
    }

    @Test
    public void objectCacheWritesAndReadsBack() {
        // A LinkedList of ChatType is written, so both must be serializable, and the cast on read
        // relies on the same list type coming back.
        LinkedList<ChatType> list = new LinkedList<>();
        ChatType type = new ChatType();
        type.setName("三年级");
        list.add(type);
        ObjectCacheUtils.saveObject(RuntimeEnvironment.getApplication(), list, "t.cache");
        LinkedList<?> back = (LinkedList<?>) ObjectCacheUtils.readObject(RuntimeEnvironment.getApplication(), "t.cache");
        assertEquals("三年级", ((ChatType) back.get(0)).getName());
        // After the delete, reading the missing file must return null rather than throw.
        ObjectCacheUtils.deleteFile(RuntimeEnvironment.getApplication(), "t.cache");
        assertNull(ObjectCacheUtils.readObject(RuntimeEnvironment.getApplication(), "t.cache"));
    }
}
