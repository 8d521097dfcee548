/*
 * Turns the getFeedList JSON reply into a list of GroupInfo feeds, each carrying its sender,
 * favour users and comments, and reports it to a FeedListCallback. A single list is created before
 * any branch, and every callback receives that list, so the caller always gets a non-null list.
 * Unlike FeedDetailParser, a non-zero resultCode is forwarded with the server's own code and
 * message rather than replaced by -2002.
 */
package com.evvirio.echat.app.a.c.favour;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatSession;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FeedListParser implements HttpResultListener {

    /**
     * Kept so a non-zero resultCode can reach broadcastLoginInvalid.
     */
    final ClassGroupRequest request;

    private final FeedListCallback listener;

    FeedListParser(ClassGroupRequest request, FeedListCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject response) {
        // Created up front so that transport failures, server errors and parse failures all hand
        // back a list; on a transport failure it is empty.
        List<GroupInfo> classGroupFeeds = new ArrayList<GroupInfo>(0);

        if (statusCode != 0) {

            listener.handleClassGroupFeedListResult(statusCode, statusReason, classGroupFeeds);

        } else {

            try {

                int resultCode = response.getInt("resultCode");

                String resultMsg = response.getString("resultMsg");

                if (resultCode == 0) {

                    // getJSONArray throws if data is missing or not an array, which turns a
                    // success code into the -2002 report.
                    JSONArray dataObjs = response.getJSONArray("data");

                    int l = dataObjs.length();

                    // Feeds keep the server's order. Each GroupInfo is added only after its own
                    // sender, favour users and comments are parsed, so a feed that throws midway
                    // is never added, while the feeds before it stay in the list.
                    for (int i = 0; i < l; i++) {

                        JSONObject feedObj = dataObjs.getJSONObject(i);

                        GroupInfo classGroupFeed = new GroupInfo();

                        // Same slot mapping as FeedDetailParser: feedId goes to the group id,
                        // displayTitle to the count, title to the name, imgUrl to the notice,
                        // linkUrl to the description and content to the avatar URL.
                        classGroupFeed.setGroupId(feedObj.optLong("feedId"));
                        classGroupFeed.setCount(feedObj.optInt("displayTitle"));
                        classGroupFeed.setCreateTime(feedObj.optLong("timestamp"));
                        classGroupFeed.setName(feedObj.optString("title"));
                        classGroupFeed.setNotice(feedObj.optString("imgUrl"));
                        classGroupFeed.setDescription(feedObj.optString("linkUrl"));
                        classGroupFeed.setAvatarUrl(feedObj.optString("content"));

                        if (!feedObj.isNull("sender")) {

                            JSONObject senderObj = feedObj.getJSONObject("sender");

                            ChatType user = new ChatType();
                            user.setHeadImgUrl(senderObj.optString("headImgUrl"));
                            user.setName(senderObj.optString("name"));
                            user.setCode(senderObj.optInt("targetType"));
                            user.setTargetId(senderObj.optInt("targetId"));

                            if (senderObj != null) {
                                classGroupFeed.setChatType(user);
                            }
                        }

                        // Favour users go to getMembers() in array order; a missing or null list
                        // leaves the members as created.
                        if (!feedObj.isNull("favourUsersList")) {
                            JSONArray favourUsersArray = feedObj.getJSONArray("favourUsersList");
                            int m = favourUsersArray.length();
                            for (int j = 0; j < m; j++) {
                                JSONObject fuObj = favourUsersArray.getJSONObject(j);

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
                            int n = commentsArray.length();
                            for (int k = 0; k < n; k++) {
                                JSONObject commentObj = commentsArray.getJSONObject(k);

                                // Comments use ChatSession slots: content becomes the name, id the
                                // session id and timestamp the last time, with the sender and
                                // receiver as the chat type and parent type.
                                ChatSession comment = new ChatSession();

                                comment.setName(commentObj.optString("content"));
                                comment.setSessionId(commentObj.optLong("id"));
                                comment.setLastTime(commentObj.optLong("timestamp"));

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

                                // Comments whose chat type is still null after the sender step are
                                // left out of getSessions().
                                if (comment.getChatType() != null) {
                                    classGroupFeed.getSessions().add(comment);
                                }

                            }
                        }

                        classGroupFeeds.add(classGroupFeed);
                    }

                } else {
                    // The empty list and the server's resultCode and resultMsg still go to the
                    // callback just below.
                    request.broadcastLoginInvalid(resultCode);
                }

                // Reached both on success and on a non-zero resultCode, so callers must check
                // resultCode rather than the list size.
                listener.handleClassGroupFeedListResult(resultCode, resultMsg, classGroupFeeds);

            } catch (Exception e) {

                Log.e(ClassGroupRequest.TAG, "parse json [" + response + "] exception: ", e);

                // Because the list is shared, a failure in the nth feed reports -2002 together
                // with the n-1 feeds already added; for example, a bad third entry leaves two
                // feeds in the list. A callback that throws from the call above also lands here
                // and is called again.
                listener.handleClassGroupFeedListResult(-2002,
                                                        ErrorMessages.messages.get(-2002),
                                                        classGroupFeeds);

            }
        }

    }
}
