/*
 * Handles the server's reply to the key-initialization post. A nonzero transport code goes
 * straight to the caller. Otherwise the JSON resultCode and resultMsg are read. On code 0, the key
 * and sequence in data are decrypted with the private key made for this request and stored through
 * ApiCrypto.saveApiDesKey. The caller then gets the server's code and message, or -2002 if parsing
 * or decryption throws.
 */
package com.evvirio.echat.app.net.keyinit;

import android.util.Log;

import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.security.rsa.RsaUtils;

import org.json.JSONObject;

/**
 * 初始化通信密钥网络请求响应数据处理类
 * 
 */
class InitKeyResponseListener implements HttpResultListener {
	final InitKeyRequest owner;
	private final InitKeyCallback callback;
	/**
	 * Private key from the pair made in requestInitKey; it must match the public key that was
	 * posted, or decryption fails.
	 */
	private final String privateKey;

	InitKeyResponseListener(final InitKeyRequest owner, final InitKeyCallback callback,
			final String privateKey) {

		this.owner = owner;
		this.callback = callback;
		this.privateKey = privateKey;
	}

	@Override
	public void onResult(final int resultCode, final String resultMessage,
			final JSONObject jsonRoot) {

		int finalErrorCode = 0;
		String finalErrorMessage = "";
		if (resultCode != 0) {
			callback.handleInitKeyHttpQueryResult(resultCode, resultMessage);
			return;
		}
		try {
			finalErrorCode = jsonRoot.getInt("resultCode");
			finalErrorMessage = jsonRoot.getString("resultMsg");
			if (finalErrorCode == 0) {
				JSONObject jsonData = jsonRoot.getJSONObject("data");
				String encryptedKey = jsonData.getString("encryptedKey");
				String encryptedSequence = jsonData
						.getString("encryptedSequece");
				String realKey = RsaUtils.decryptByPrivateKey(
						encryptedKey, privateKey);
				// The decrypted sequence must be text that parses as a long; anything else throws,
				// nothing is saved and the caller gets -2002.
				long sequence = Long.valueOf(RsaUtils
						.decryptByPrivateKey(encryptedSequence, privateKey));
				Log.d(InitKeyRequest.tag, "sequence:" + sequence);
				ApiCrypto.saveApiDesKey(owner.context, realKey, sequence);
			}
			callback.handleInitKeyHttpQueryResult(finalErrorCode,
					finalErrorMessage);
		} catch (Exception exp) {
			Log.e(InitKeyRequest.tag, "parse json [" + jsonRoot + "] exception: ", exp);
			finalErrorCode = -2002;
			finalErrorMessage = ErrorMessages.messages.get(finalErrorCode);
			callback.handleInitKeyHttpQueryResult(finalErrorCode,
					finalErrorMessage);
		}
	}
}
