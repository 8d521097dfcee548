/*
 * Builds the parameters for three account requests and hands each one to the inherited get method,
 * along with a callback object that parses the reply and forwards it to the caller's listener.
 * Every method does nothing when the listener is null, so no request goes out without a receiver.
 * Results come back only through the listener, never as return values.
 */
package com.evvirio.echat.app.api.account;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class AccountApi extends TicketHttpClient {
    static final String TAG = AccountApi.class.getSimpleName();

    public AccountApi(Context context){
        super(context);
    }

    /**
     * Sends an empty parameter map; AccountInfoCallback fills a ChatType from the reply and also
     * caches it.
     */
    public void getAccountInfo(AccountInfoListener resultListener) {
        if (resultListener != null) {

            Map<String, String> params = new HashMap<>(0);

            get("http://m.service.example/api/account/getAccountInfo", 1, params,
                    new AccountInfoCallback(this, resultListener));
        }
    }

	public void changeMobileOpenAuth(MobileOpenAuthListener resultListener,
			boolean openForParent, boolean openForWorkmate, boolean openForStudent) {
        if (resultListener != null) {

            Map<String, String> params = new HashMap<>(0);
            // Each flag is sent as "1" or "0": openForParent=true with openForWorkmate=false gives
            // openForParent=1 and openForWorkmate=0.
            params.put("openForParent", openForParent ? "1" : "0");
            params.put("openForWorkmate", openForWorkmate ?  "1" : "0");
            params.put("openForStudent", openForStudent ?  "1" : "0");

            get("http://m.service.example/api/account/chgMobileOpenAuth", 1, params,
                    new MobileOpenAuthCallback(this, resultListener));
        }
		
	}

	public void updateBaseInfo(UpdateBaseInfoListener resultListener, String headImgUrl, String nickname) {
        if (resultListener != null) {

            Map<String, String> params = new HashMap<>(0);
            // The nickname argument is sent under the key nickName.
            params.put("headImgUrl", headImgUrl);
            params.put("nickName", nickname);

            get("http://m.service.example/api/account/updBaseInfo", 1, params,
                    new UpdateBaseInfoCallback(this, resultListener));
        }
	}
}
