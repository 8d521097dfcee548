/*
 * Builds the contact list from the reply as ChatType objects and reports it with a code and
 * message. It follows the same parsing as the child contacts handler but does not read studentNo.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ContactsHandler implements HttpResultListener {
    final ContactsApi owner;
    private final ContactsListener callback;
    ContactsHandler(ContactsApi api, ContactsListener listener) {
        owner = api;
        callback = listener;
    }
    @Override
    public void onResult(int statusCode, String statusReason, JSONObject jsonObject) {
        // One list serves every outcome; it is empty on a transport error or a nonzero resultCode.
        List<ChatType> dataList = new ArrayList<ChatType>(0);
        if (statusCode != 0) {
            callback.handleContactsListResult(statusCode, statusReason, dataList);
        } else {
            try {
                int resultCode = jsonObject.getInt("resultCode");
                String reason = jsonObject.getString("resultMsg");
                if (resultCode == 0) {
                    // getJSONArray throws when data is missing or not an array, which turns a
                    // successful code into -2002.
                    JSONArray array = jsonObject.getJSONArray("data");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ChatType data = new ChatType();
                        data.setHeadImgUrl(obj.optString("headImgUrl"));
                        data.setName(obj.optString("name"));
                        // targetType is stored as the entry's code; absent numbers become 0 and
                        // absent strings become empty via optInt and optString.
                        data.setCode(obj.optInt("targetType"));
                        data.setTargetId(obj.optInt("targetId"));
                        data.setAlias(obj.optString("alias"));
                        dataList.add(data);
                    }
                } else {
                    // Login invalidation is signalled only on failure codes here.
                    owner.broadcastLoginInvalid(resultCode);

                }
                callback.handleContactsListResult(resultCode, reason, dataList);
            } catch (Exception e) {
                // Entries parsed before a bad element are kept in the list handed over with -2002.
                Log.e(ContactsApi.TAG, "parse json ["+jsonObject+"] exception: ", e);
                callback.handleContactsListResult(-2002, ErrorMessages.messages.get(-2002), dataList);
            }
        }
    }
}
