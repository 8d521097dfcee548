/*
 * Lets the user turn on or off the "also receive SMS" flag of the current chat target through the
 * server, and shows that flag as an on/off switch image. initView wires the row and syncs the
 * switch from Account.getCurrentChatTarget(). A click calls doChgSmsReceive, which sends the
 * opposite value and updates the local ChatType only when responseCode is 0. It may then open a
 * returned url, and it re-syncs the switch in every case.
 */
package com.evvirio.echat.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.api.account.SmsReceiveApi;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;

public class SmsReceiveSettingActivity extends BaseActivity {

	private RelativeLayout mLayoutSmsReceive = null;


	/**
	 * The value sent is the inverse of the stored flag: a flag of 1 sends 0, and any other value,
	 * or no chat target at all, sends 1.
	 */
	private void doChgSmsReceive() {
		openLoading("正在提交数据......");
		int destSmsReceive = 1;
		final ChatType chattype = Account.getCurrentChatTarget();
		if (chattype != null && chattype.getSmsReceive() == 1) {
			destSmsReceive = 0;
		}
		// Copied into a final local so the anonymous listener below can capture it.
		final int finalDestSmsReceive = destSmsReceive;
		SmsReceiveApi api = new SmsReceiveApi(SmsReceiveSettingActivity.this);
		api.setSmsReceive(new BaseObjectResultListener<String>() {

			@Override
			public void handleBaseObjectHttpQueryResult(int responseCode,
                                                        String msg, String url) {
				closeLoading();
				if (responseCode == 0) {
					// Re-reads the current chat target when the response arrives, so the flag goes
					// to whichever target is current then, and is skipped if there is none.
					ChatType currentChatType = Account.getCurrentChatTarget();
					if(currentChatType != null){
						currentChatType.setSmsReceive(finalDestSmsReceive);
					}
					// On success, a non-empty url opens in CommonLoginWebviewActivity with the url
					// also used as the title and needTicket 1.
					if(StringUtils.isNotEmpty(url)){
						Intent intent = new Intent(SmsReceiveSettingActivity.this, CommonLoginWebviewActivity.class);
						intent.putExtra("title", url);
						intent.putExtra("url", url);
						intent.putExtra("needTicket", 1);
						startActivity(intent);
					}
				} else {
					ToastUtils.show(SmsReceiveSettingActivity.this,msg);
				}
				// Runs on failure too, so after an error the switch snaps back to the unchanged
				// stored flag.
				refreshSwitchViews();
			}
		}, finalDestSmsReceive);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mLayoutSmsReceive = (RelativeLayout) findViewById(R.id.layout_sms_receive);

		// Draws the on state first; refreshSwitchViews below replaces it with the stored flag.
		switchBtn(mLayoutSmsReceive,true);
		TextView nameView = (TextView) mLayoutSmsReceive
				.findViewById(R.id.tv_item_settings_name);
		nameView.setText("是否同时接收短信");
		mLayoutSmsReceive.setOnClickListener(this);

		refreshSwitchViews();
	}
	
	/**
	 * Only a flag of exactly 1 shows "on"; 0, any other value or no current chat target shows
	 * "off".
	 */
	final void refreshSwitchViews(){
		final ChatType chattype = Account.getCurrentChatTarget();
		if(chattype != null && chattype.getSmsReceive() == 1){
			switchBtn(mLayoutSmsReceive, true);
		}else{
			switchBtn(mLayoutSmsReceive, false);
		}
	}

	/**
	 * Each switch row holds two images, and exactly one is shown; the other is GONE so it takes no
	 * space.
	 */
	private void switchBtn(RelativeLayout layout, boolean switchPic) {
		ImageView imageSwitchOn = (ImageView) layout.findViewById(R.id.iv_switch_on);
		ImageView imageSwitchOff = (ImageView) layout.findViewById(R.id.iv_switch_off);

		if (switchPic) {
			imageSwitchOn.setVisibility(View.VISIBLE);
			imageSwitchOff.setVisibility(View.GONE);
		} else {
			imageSwitchOn.setVisibility(View.GONE);
			imageSwitchOff.setVisibility(View.VISIBLE);
		}
	}
	
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.layout_sms_receive:
				doChgSmsReceive();
				break;

			default:
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_receive_setting);
		initTopbarBackAndTitle("是否同时接收短信设置");
		
		// Must follow setContentView, because initView looks up views in that layout.
		initView();
	}


}
