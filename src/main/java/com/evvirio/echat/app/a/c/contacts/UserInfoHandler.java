/*
 * Parses one user's profile reply into a ChatSessionInfo with a list of class entries and reports
 * it with a code and message. The target id given to the constructor is copied into the result,
 * because the reply itself is not read for it. The result stays null unless resultCode is 0 and
 * data is present. Only nonzero codes are passed to broadcastLoginInvalid.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatSessionInfo;
import com.evvirio.echat.app.model.ExtendedInfo;

import org.json.JSONArray;
import org.json.JSONObject;

class UserInfoHandler implements HttpResultListener {
    final UserInfoApi owner;
    private final UserInfoListener callback;
    /**
     * The id the request was made for, kept so it can be written into the result.
     */
    private final int targetId;
    UserInfoHandler(UserInfoApi api, UserInfoListener listener, int targetId) {
        owner = api;
        callback = listener;
        this.targetId = targetId;
    }
    @Override
    public void onResult(int statusCode, String statusReason, JSONObject jsonObject) {
        ChatSessionInfo data = null;
        if (statusCode != 0) {
            callback.handleGetOtherUserInfoHttpQueryResult(statusCode, statusReason, data);
        } else {
            try {
                int resultCode = jsonObject.getInt("resultCode");
                String reason = jsonObject.getString("resultMsg");
                if (resultCode == 0) {
                    // isNull is true both for an absent key and for a JSON null, so either leaves
                    // data null while the callback still gets code 0.
                    if (!jsonObject.isNull("data")) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        data = new ChatSessionInfo();
                        data.setRoleType(targetId);
                        // role is stored through setUnreadCount, mobile through setRemarkText and
                        // alias through setSignature, so readers of the result must look there for
                        // them.
                        data.setUnreadCount(obj.optInt("role"));
                        data.setAvatarUrl(obj.optString("headImgUrl"));
                        data.setRemarkText(obj.optString("mobile"));
                        data.setSignature(obj.optString("alias"));
                        data.setName(obj.optString("nickName"));
                        // Unlike the other fields, classList is required: if it is missing,
                        // getJSONArray throws and the catch reports -2002 with the partly filled
                        // object rather than null.
                        JSONArray array = obj.getJSONArray("classList");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = array.getJSONObject(i);
                            ExtendedInfo ext = new ExtendedInfo();
                            ext.setLevel(item.optInt("schoolId"));
                            ext.setTitle(item.optString("schoolName"));
                            ext.setCode(item.optInt("classId"));
                            ext.setText(item.optString("className"));
                            // Each class entry holds schoolId as level, schoolName as title,
                            // classId as code, className as text and studentNo as subtitle.
                            ext.setSubtitle(item.optString("studentNo"));
                            data.getMessages().add(ext);
                        }
                    }
                } else {
                    owner.broadcastLoginInvalid(resultCode);
                }
                callback.handleGetOtherUserInfoHttpQueryResult(resultCode, reason, data);
            } catch (Exception e) {
                Log.e(UserInfoApi.TAG, "parse json ["+jsonObject+"] exception: ", e);
                // data is null here if the failure came before it was built, and otherwise it is
                // the partial object.
                callback.handleGetOtherUserInfoHttpQueryResult(-2002, ErrorMessages.messages.get(-2002), data);
            }
        }
    }
}
