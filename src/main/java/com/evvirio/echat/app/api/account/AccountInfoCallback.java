/*
 * Turns the account-info reply into a ChatType, makes it the current chat target, caches it in a
 * per-user file and reports it to the AccountInfoListener. A transport failure (non-zero httpCode)
 * is passed on as-is. A parsed reply passes on the server's resultCode and resultMsg, and any
 * parse error becomes -2002. In every branch the listener receives a ChatType object.
 */
package com.evvirio.echat.app.api.account;

import android.util.Log;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;

import org.json.JSONObject;

class AccountInfoCallback implements HttpResultListener {

    /**
     * Supplies the Context used to look up the logged-in id and to write the cache file.
     */
    final AccountApi owner;


    AccountInfoCallback(AccountApi owner, AccountInfoListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final AccountInfoListener callback;

    @Override
    public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {
        // Created before the branch, so the listener always gets a non-null object; on failure it
        // is left empty or only partly filled.
        final ChatType userInfo = new ChatType();

        if(httpCode != 0){
            callback.handleGetUserInfoResult(httpCode, errorMsg, userInfo);
        }else{
            try {
                // A null jsonObject or a missing resultCode or resultMsg throws here and ends in
                // the catch as -2002.
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");

                if(resultCode == 0){
                    final JSONObject userInfoJson = jsonObject.getJSONObject("data");

                    // Missing strings become empty and missing ints become 0, so each flag below
                    // is true only when its field is exactly 1; smsReceive alone defaults to -1.
                    // The keys land in differently named ChatType slots, for example mobile goes
                    // to remark and role to unread count.
                    userInfo.setHeadImgUrl(userInfoJson.optString("headImgUrl"));
                    userInfo.setAccount(userInfoJson.optString("accountName"));
                    userInfo.setUnreadCount(userInfoJson.optInt("role"));
                    userInfo.setTargetId(userInfoJson.optInt("TargetId"));
                    userInfo.setRemark(userInfoJson.optString("mobile"));
                    userInfo.setMuted(userInfoJson.optInt("openForWorkmate") == 1);
                    userInfo.setOnline(userInfoJson.optInt("openForParent") == 1);
                    userInfo.setStarred(userInfoJson.optInt("openForStudent") == 1);
                    userInfo.setName(userInfoJson.optString("nickName"));
                    userInfo.setSmsReceive(userInfoJson.optInt("smsReceive", -1));

                    // The current target is set before caching, so if writing the file throws, the
                    // in-memory target is already updated while the listener is told -2002.
                    Account.setCurrentChatTarget(userInfo);
                    
                    String filePath = CacheFileNames.userInfoFile(Account.getLoginedTargetId(owner.context));
                    ObjectCacheUtils.saveObject(owner.context, userInfo, filePath);
                }

                // Reached for every parsed reply, so a non-zero resultCode gets the empty ChatType
                // with the server's message.
                callback.handleGetUserInfoResult(resultCode, resultMsg, userInfo);
            } catch (Exception e) {
                Log.e(AccountApi.TAG, "parse json ["+ jsonObject +"] exception: ", e);
                callback.handleGetUserInfoResult(-2002, ErrorMessages.messages.get(-2002), userInfo);
            }
        }
    }
}
