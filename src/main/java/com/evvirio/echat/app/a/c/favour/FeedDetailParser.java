/*
 * Turns the getFeedDetail JSON reply into one GroupInfo and reports it to a FeedDetailCallback.
 * The feed's own fields, its sender, its favour users and its comments are copied into GroupInfo
 * and nested ChatType and ChatSession objects, using their setters as slots for feed data. Only
 * resultCode 0 with a parseable data object yields a feed; every other path ends with a null feed.
 */
package com.evvirio.echat.app.a.c.favour;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatSession;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.GroupInfo;

import org.json.JSONArray;
import org.json.JSONObject;

class FeedDetailParser implements HttpResultListener {

    /**
     * Kept so a non-zero resultCode can be passed to broadcastLoginInvalid.
     */
    final ClassGroupRequest request;

    private final FeedDetailCallback listener;

    FeedDetailParser(ClassGroupRequest request, FeedDetailCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject response) {
        if (statusCode != 0) {

            // A transport failure passes its status reason as the message and a null feed.
            listener.handleClassGroupUserFeed(statusCode, statusReason, null);

        }else {

            try {

                // getInt and getString throw when either key is missing, which sends the reply to
                // the -2002 report below.
                int resultCode = response.getInt("resultCode");
                String resultMsg = response.getString("resultMsg");

                if (resultCode == 0) {

                    // getJSONObject throws if data is absent or not an object, so a success code
                    // without data still ends as -2002.
                    JSONObject feedObj = response.getJSONObject("data");

                    GroupInfo classGroupFeed = new GroupInfo();

                    // Feed fields land in GroupInfo setters by position, not by name: feedId
                    // becomes the group id, displayTitle the count, title the name, imgUrl the
                    // notice, linkUrl the description and content the avatar URL. Missing keys
                    // take the opt defaults instead of failing.
                    classGroupFeed.setGroupId(feedObj.optLong("feedId"));
                    classGroupFeed.setCount(feedObj.optInt("displayTitle"));
                    classGroupFeed.setCreateTime(feedObj.optLong("timestamp"));
                    classGroupFeed.setName(feedObj.optString("title"));
                    classGroupFeed.setNotice(feedObj.optString("imgUrl"));
                    classGroupFeed.setDescription(feedObj.optString("linkUrl"));
                    classGroupFeed.setAvatarUrl(feedObj.optString("content"));

                    // isNull is true both for a missing key and for JSON null, so a feed without a
                    // sender never has setChatType called on it.
                    if (!feedObj.isNull("sender")) {
                        JSONObject senderObj = feedObj.getJSONObject("sender");

                        ChatType user = new ChatType();
                        user.setHeadImgUrl(senderObj.optString("headImgUrl"));
                        user.setName(senderObj.optString("name"));
                        user.setCode(senderObj.optInt("targetType"));
                        user.setTargetId(senderObj.optInt("targetId"));

                        classGroupFeed.setChatType(user);
                    }

                    // Favour users are appended to getMembers() in array order, and a non-object
                    // entry throws and abandons the whole feed.
                    if (!feedObj.isNull("favourUsersList")) {

                        JSONArray favourUsersArray = feedObj.getJSONArray("favourUsersList");

                        int l = favourUsersArray.length();

                        for (int i = 0; i < l; i++) {
                            JSONObject fuObj = favourUsersArray.getJSONObject(i);

                            ChatType favourUser = new ChatType();
                            favourUser.setHeadImgUrl(fuObj.optString("headImgUrl"));
                            favourUser.setName(fuObj.optString("name"));
                            favourUser.setCode(fuObj.optInt("targetType"));
                            favourUser.setTargetId(fuObj.optInt("targetId"));

                            classGroupFeed.getMembers().add(favourUser);
                        }
                    }

                    if (!feedObj.isNull("commentList")) {
                        JSONArray commentsArray = feedObj.getJSONArray("commentList");
                        int k = commentsArray.length();
                        for (int j = 0; j < k; j++) {
                            JSONObject commentObj = commentsArray.getJSONObject(j);

                            // Each comment reuses ChatSession: content becomes the name, timestamp
                            // the last time and id the session id, while the sender goes into the
                            // chat type and the receiver into the parent type.
                            ChatSession comment = new ChatSession();

                            comment.setName(commentObj.optString("content"));
                            comment.setLastTime(commentObj.optLong("timestamp"));
                            comment.setSessionId(commentObj.optLong("id"));

                            if (!commentObj.isNull("sender")) {
                                JSONObject senderObj = commentObj.getJSONObject("sender");

                                ChatType user = new ChatType();
                                user.setHeadImgUrl(senderObj.optString("headImgUrl"));
                                user.setName(senderObj.optString("name"));
                                user.setCode(senderObj.optInt("targetType"));
                                user.setTargetId(senderObj.optInt("targetId"));

                                comment.setChatType(user);
                            }

                            if (!commentObj.isNull("receiver")) {

                                JSONObject receiverObj = commentObj.getJSONObject("receiver");

                                ChatType user = new ChatType();
                                user.setHeadImgUrl(receiverObj.optString("headImgUrl"));
                                user.setName(receiverObj.optString("name"));
                                user.setCode(receiverObj.optInt("targetType"));
                                user.setTargetId(receiverObj.optInt("targetId"));

                                comment.setParentType(user);
                            }

                            // A comment whose getChatType() is still null after the sender step is
                            // left out of getSessions().
                            if (comment.getChatType() != null) {
                                classGroupFeed.getSessions().add(comment);
                            }
                        }
                    }

                    listener.handleClassGroupUserFeed(resultCode, resultMsg, classGroupFeed);

                    return;
                } else {
                    request.broadcastLoginInvalid(resultCode);
                }
            } catch (Exception e) {

                // If handleClassGroupUserFeed itself throws during the success call, the exception
                // is caught here and the callback is called a second time, with -2002.
                Log.e(ClassGroupRequest.TAG, "parse json [" + response + "] exception: ", e);

            }

            // Reached after a parse exception and also after the login check for a non-zero
            // resultCode. Both cases are reported as -2002 with a null feed.
            listener.handleClassGroupUserFeed(-2002,
                                              ErrorMessages.messages.get(-2002),
                                              null);
        }
    }
}
