/*
 * Builds the tools list from the reply, storing each tool as a Contact, and hands it to the
 * ToolsListListener with the code and message. The list is never null: it is empty for transport
 * failures and non-zero codes, and broadcastLoginInvalid is not called.
 */
package com.evvirio.echat.app.api.misc;

import android.util.Log;

import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ToolsListCallback implements HttpResultListener {

    final ToolsListApi owner;


    ToolsListCallback(ToolsListApi owner, ToolsListListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final ToolsListListener callback;

    @Override
    public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {
        // Shared by all branches, so a parse error partway through the array passes on the tools
        // read so far along with -2002; if the third entry is not an object, the first two are
        // still delivered.
        List<Contact> toolList = new ArrayList<>(0);

        if (httpCode != 0) {

            callback.handleToolsListResult(httpCode, errorMsg, toolList);

        } else {

            try {
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");

                if (resultCode == 0) {

                    // getJSONArray throws when data is missing or not an array, which reports
                    // -2002 with an empty list.
                    final JSONArray dataJA = jsonObject.getJSONArray("data");
                    for (int i = 0, length = dataJA.length(); i < length; i++) {

                        final JSONObject dataJO = dataJA.getJSONObject(i);

                        final Contact tool = new Contact();

                        // Keys map to differently named Contact fields: iconUrl to name, name to
                        // phone, type to kind, toolId to rank and toolUrl to remark. Missing
                        // strings become empty and missing ints 0.
                        tool.setName(dataJO.optString("iconUrl"));
                        tool.setPhone(dataJO.optString("name"));
                        tool.setKind(dataJO.optInt("type"));
                        tool.setRank(dataJO.optInt("toolId"));
                        tool.setRemark(dataJO.optString("toolUrl"));

                        toolList.add(tool);
                    }
                }

                callback.handleToolsListResult(resultCode, resultMsg, toolList);

            } catch (Exception e) {
                Log.e(ToolsListApi.TAG, "parse json [" + jsonObject + "] exception: ", e);

                callback.handleToolsListResult(-2002, ErrorMessages.messages.get(-2002), toolList);
            }
        }
    }
}
