/*
 * Creates a fresh RSA key pair, sends the public half with the device's client id to the server,
 * and gives the private half to an InitKeyResponseListener so the encrypted reply can be decrypted
 * later. The caller learns the outcome only through InitKeyCallback.
 */
package com.evvirio.echat.app.net.keyinit;

import android.content.Context;
import android.util.Log;

import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.BaseHttpClient;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.security.rsa.RsaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化通信密钥网络请求处理类
 *
 */
public class InitKeyRequest extends BaseHttpClient {
	final static String tag = InitKeyRequest.class.getSimpleName();

	public InitKeyRequest(final Context ctx) {
		super(ctx);
	}

	/**
	 * 请求初始化通信密钥
	 * 
	 * @param callback
	 *            调用者
	 */
	public void requestInitKey(InitKeyCallback callback) {
		// Without a callback there is nobody to report to, so no key pair is made and no request
		// is sent.
		if (callback == null)
			return;
		String requestPublicKey = "";
		String requestPrivateKey = "";
		Map<String, Object> keyMap;
		try {
			keyMap = RsaUtils.generateKeyPair();
			requestPublicKey = RsaUtils.getPublicKey(keyMap);
			requestPrivateKey = RsaUtils.getPrivateKey(keyMap);
		} catch (Exception exp) {
			Log.e(tag, "create rsa key exception: ", exp);
		}
		// If key generation throws, one of the strings stays empty, so the caller gets -2003 at
		// once and nothing is posted.
		if (StringUtils.isEmpty(requestPublicKey)
				|| StringUtils.isEmpty(requestPrivateKey)) {
			callback.handleInitKeyHttpQueryResult(-2003,
					ErrorMessages.messages.get(-2003));
			return;
		}
		HashMap<String, String> inParam = new HashMap<String, String>(0);
		inParam.put("deviceId", ApiCrypto.getClientId(context));
		inParam.put("publicKey", requestPublicKey);
		post("https://m.campus.example/api/init/initKey", 1, inParam,
				new InitKeyResponseListener(this, callback, requestPrivateKey));
	}

}
