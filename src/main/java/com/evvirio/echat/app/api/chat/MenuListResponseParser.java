/*
 * Builds a two-level MenuItem list from a menu query reply and hands it, with the result code and
 * message, to a BaseListResultListener. Each top-level entry takes name as title and url as
 * subtitle, and its sub_menu entries become children mapped the same way. The list exists before
 * the status check, so every path delivers a non-null list.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.BaseListResultListener;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MenuListResponseParser implements HttpResultListener {
	private final BaseListResultListener listener;
	final PublicAccountMenuClient api;
	
	MenuListResponseParser(PublicAccountMenuClient api, BaseListResultListener listener) {
		this.api = api;
		this.listener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		List<MenuItem> menuItems = new ArrayList<MenuItem>(0);
		if(statusCode != 0) {
			this.listener.handleBaseListHttpQueryResult(statusCode, responseString, menuItems);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// Items are built only on resultCode 0; any other code leaves the list empty and goes
			// to broadcastLoginInvalid.
			if(resultCode == 0) {
				JSONArray dataArr = response.getJSONArray("data");
				int recordCount = dataArr.length();
				JSONObject menuObj = null;
				MenuItem menuItem = null;
				for(int i = 0; i < recordCount; i++) {
					menuObj = dataArr.getJSONObject(i);
					menuItem = new MenuItem();
					menuItem.setTitle(menuObj.optString("name"));
					menuItem.setSubtitle(menuObj.optString("url"));
					// Emptied first so only the sub_menu entries read below end up as children.
					menuItem.getChildren().clear();
					// isNull is true for a missing key and for JSON null alike, so such an entry
					// simply has no children; a data entry with two sub_menu objects yields one
					// item holding two children.
					if(!menuObj.isNull("sub_menu")) {
						JSONArray subArr = menuObj.getJSONArray("sub_menu");
						int size = subArr.length();
						for(int j = 0; j < size; j++) {
							MenuItem subItem = new MenuItem();
							JSONObject subJo = subArr.getJSONObject(j);
							subItem.setTitle(subJo.optString("name"));
							subItem.setSubtitle(subJo.optString("url"));
							menuItem.getChildren().add(subItem);
						}
					}
					menuItems.add(menuItem);
				}
			} else {
				this.api.broadcastLoginInvalid(resultCode);
			}
			this.listener.handleBaseListHttpQueryResult(resultCode, msg, menuItems);
		} catch (Exception e) {
			Log.e(PublicAccountMenuClient.TAG, "parse json [" + response + "] exception: ", e);
			// If parsing throws midway, the items already added stay in the list sent with -2002.
			this.listener.handleBaseListHttpQueryResult(-2002,
					ErrorMessages.messages.get(-2002), menuItems);
		}
	}
}
