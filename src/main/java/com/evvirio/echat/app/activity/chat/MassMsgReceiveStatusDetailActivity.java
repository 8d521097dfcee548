/*
 * Shows the detail rows of one message, found by the "msgId" extra. onCreate attaches an adapter
 * over mMsgList to the list view and then calls loadInitData. loadInitData asks MsgDetailClient
 * for the message and, on resultCode 0 with a non-null result, replaces mMsgList with the result's
 * items and refreshes the adapter. The click handlers take no action beyond the base class.
 */
package com.evvirio.echat.app.activity.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.api.chat.MsgDetailClient;
import com.evvirio.echat.app.api.chat.MsgDetailListener;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.ChatTypeDetail;
import com.evvirio.echat.app.activity.BaseLoginActivity;

import java.util.LinkedList;

public class MassMsgReceiveStatusDetailActivity extends BaseLoginActivity
		implements AdapterView.OnItemClickListener {

	private static final String TAG = MassMsgReceiveStatusDetailActivity.class.getSimpleName();

	private ListView mMsgListView = null;

	MassMsgReceiveStatusDetailAdapter mMassMsgReceiveStatusDetailAdapter = null;

	/**
	 * This list is given to the adapter in onCreate and refilled in place by loadInitData, so its
	 * reference never changes.
	 */
	final LinkedList<ChatTypeDetail> mMsgList = new LinkedList<ChatTypeDetail>();

	/**
	 * Stays 0 when the "msgId" extra is missing, and 0 is then sent as the id.
	 */
	private long mMsgId = 0;

	
	
	

	@Override
	protected void getParameters() {
		super.getParameters();

		
		try {
			Bundle params = this.getIntent().getExtras();
			if(params!=null && params.containsKey("msgId")){
				 mMsgId = params.getLong("msgId");
			 }
			
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}

	}

	public void loadInitData() {

		this.openLoading("正在加载数据......");

		MsgDetailClient client = new MsgDetailClient(
				MassMsgReceiveStatusDetailActivity.this);
		client.getMsgDetail(new MsgDetailListener() {

			@Override
			public void handleGetOneChatMsgDetailHttpQueryResult(
					int resultCode, String msg, Conversation bean) {

				MassMsgReceiveStatusDetailActivity.this.closeLoading();

				// On a failure code or a null result, the list is left as it was and no message is
				// shown.
				if (resultCode == 0
						&& bean != null) {

					// Clearing first means the list holds only the latest reply's items instead of
					// piling up across loads.
					mMsgList.clear();
					mMsgList
							.addAll(bean.getItems());
					mMassMsgReceiveStatusDetailAdapter
							.notifyDataSetChanged();

				}

			}
		}, mMsgId);

	}

	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {

		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_msg_receive_status_detail_container);

		this.initTopbarBackAndTitle("消息");

		mMsgListView = (ListView) findViewById(R.id.list);
		mMassMsgReceiveStatusDetailAdapter = new MassMsgReceiveStatusDetailAdapter(
				this, mMsgList);
		mMsgListView.setAdapter(mMassMsgReceiveStatusDetailAdapter);

		// The load starts after the adapter is created and set, so the callback always has an
		// adapter to notify.
		loadInitData();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		
	}

}
