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
	public void onResult(int statusCode, String responseString, JSONObject errorResponse) {
		List<MenuItem> jmenuDatas = new ArrayList<MenuItem>(0);
		if(statusCode != 0) {
			this.listener.handleBaseListHttpQueryResult(statusCode, responseString, jmenuDatas);
			return;
		}
		try {
			int resultCode = errorResponse.getInt("resultCode");
			String msg = errorResponse.getString("resultMsg");
			if(resultCode == 0) {
				JSONArray dataArr = errorResponse.getJSONArray("data");
				int recordCount = dataArr.length();
				JSONObject jdata = null;
				MenuItem jmenuData = null;
				for(int i = 0; i < recordCount; i++) {
					jdata = dataArr.getJSONObject(i);
					jmenuData = new MenuItem();
					jmenuData.setTitle(jdata.optString("name"));
					jmenuData.setSubtitle(jdata.optString("url"));
					jmenuData.getChildren().clear();
					if(!jdata.isNull("sub_menu")) {
						JSONArray subArr = jdata.getJSONArray("sub_menu");
						int size = subArr.length();
						for(int j = 0; j < size; j++) {
							MenuItem subItem = new MenuItem();
							JSONObject subJo = subArr.getJSONObject(j);
							subItem.setTitle(subJo.optString("name"));
							subItem.setSubtitle(subJo.optString("url"));
							jmenuData.getChildren().add(subItem);
						}
					}
					jmenuDatas.add(jmenuData);
				}
			} else {
				this.api.broadcastLoginInvalid(resultCode);
			}
			this.listener.handleBaseListHttpQueryResult(resultCode, msg, jmenuDatas);
		} catch (Exception e) {
			Log.e(PublicAccountMenuClient.TAG, "parse json [" + errorResponse + "] exception: ", e);
			this.listener.handleBaseListHttpQueryResult(-2002,
					ErrorMessages.messages.get(-2002), jmenuDatas);
		}
	}
}
