/*
 * Lets the user pick one of five complaint reasons for a contact passed in through the launching
 * intent, and submit it. onCreate wires five option rows and a submit button to onClick. Tapping a
 * row calls selectOneReason, which redraws the radio icons and records a reason code. The button
 * calls reportUser, which sends the contact's role type and that code through ContactReportApi.
 * When the answer arrives, the reason panel is hidden and the returned message is shown in its
 * place.
 */
package com.evvirio.echat.app.activity.contacts;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.a.c.contacts.ContactReportApi;
import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.model.ChatSessionInfo;
import com.evvirio.echat.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportContactsActivity extends BaseActivity {

	private static final String TAG = ReportContactsActivity.class.getSimpleName();
	
	/**
	 * Set only from the "userInfo" extra. While it is null, the submit button does nothing at all,
	 * not even show a toast.
	 */
	private ChatSessionInfo mUserInfo = null;
	
	TextView mTvMessage = null;
	
	LinearLayout mLayoutReport = null;
	
	/**
	 * -1 means no reason has been chosen yet. Otherwise it holds 1 to 5, one more than the row
	 * index.
	 */
	private int mReasonType = -1;
	
	/**
	 * Filled in onCreate in the order option1 to option5, so a list index equals the index passed
	 * to selectOneReason.
	 */
	private List<LinearLayout> mReasonOptionLayoutList = new ArrayList<LinearLayout>(0);
	
	/**
	 * 初始化：获取传递参数
	 */
	@Override
	protected void getParameters() {
		super.getParameters();
		
		try {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("userInfo")) {
					mUserInfo = (ChatSessionInfo)bundle.get("userInfo");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
	}
	
	/**
	 * 提交举报信息
	 */
	private void reportUser() {
		if (mUserInfo == null) {
			return ;
		}
		if (mReasonType < 0) {
			ToastUtils.show(this, "请先选择原因");
			return ;
		}
		// The loading dialog is closed in the callback. The panel swap there ignores resultCode,
		// so a failure message also replaces the form.
		this.openLoading("正在提交......");
		
		ContactReportApi api = new ContactReportApi(this);
		api.reportContacts(new SimpleResultListener() {

			@Override
			public void handleSimpleHttpQueryResult(int resultCode, final String msg) {
				closeLoading();
				mTvMessage.setText(msg);
				mTvMessage.setVisibility(View.VISIBLE);
				
				mLayoutReport.setVisibility(View.GONE);
			}
			
		}, mUserInfo.getRoleType(), mReasonType);
	}

	private void selectOneReason(int selectIndex) {
		for (int index = 0; index < this.mReasonOptionLayoutList.size(); index++) {
			LinearLayout optionLayout = this.mReasonOptionLayoutList.get(index);
			// Each row holds its own R.id.iv_profile view, so the lookup is done inside the row,
			// not on the whole activity.
			ImageView iconCheck = (ImageView)optionLayout.findViewById(R.id.iv_profile);
			
			if (selectIndex == index) {
				iconCheck.setImageResource(R.drawable.btn_radio_sel);
				
				// Example: tapping layout_option3 passes 2, which stores 3.
				this.mReasonType = index + 1;
			} else {
				iconCheck.setImageResource(R.drawable.btn_radio_nor);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// IDs not listed here get only what super.onClick does.
		switch (v.getId()) {
		case R.id.layout_option1:
			this.selectOneReason(0);
			break;
		case R.id.layout_option2:
			this.selectOneReason(1);
			break;
		case R.id.layout_option3:
			this.selectOneReason(2);
			break;
		case R.id.layout_option4:
			this.selectOneReason(3);
			break;
		case R.id.layout_option5:
			this.selectOneReason(4);
			break;
		case R.id.btn_report:
			this.reportUser();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_contacts_report);
		
		this.initTopbarBackAndTitle("投诉");
		
		mTvMessage = (TextView) this.findViewById(R.id.tv_message);
		// Hidden until a report answer arrives in reportUser's callback.
		mTvMessage.setVisibility(View.GONE);

		mLayoutReport = (LinearLayout) this.findViewById(R.id.layout_reason);
		mLayoutReport.setVisibility(View.VISIBLE);
		
		// 事件监听
		LinearLayout optionLayout = null;
		TextView optionTitle = null;
		
		// All five rows share the child id tv_title, so each title is set through its own row.
		optionLayout = (LinearLayout) this.findViewById(R.id.layout_option1);
		optionLayout.setOnClickListener(this);
		this.mReasonOptionLayoutList.add(optionLayout);
		optionTitle = (TextView) optionLayout.findViewById(R.id.tv_title);
		optionTitle.setText("色情");
		
		optionLayout = (LinearLayout) this.findViewById(R.id.layout_option2);
		optionLayout.setOnClickListener(this);
		this.mReasonOptionLayoutList.add(optionLayout);
		optionTitle = (TextView) optionLayout.findViewById(R.id.tv_title);
		optionTitle.setText("骚扰");
		
		optionLayout = (LinearLayout) this.findViewById(R.id.layout_option3);
		optionLayout.setOnClickListener(this);
		this.mReasonOptionLayoutList.add(optionLayout);
		optionTitle = (TextView) optionLayout.findViewById(R.id.tv_title);
		optionTitle.setText("欺诈");
		
		optionLayout = (LinearLayout) this.findViewById(R.id.layout_option4);
		optionLayout.setOnClickListener(this);
		this.mReasonOptionLayoutList.add(optionLayout);
		optionTitle = (TextView) optionLayout.findViewById(R.id.tv_title);
		optionTitle.setText("侵权");
		
		optionLayout = (LinearLayout) this.findViewById(R.id.layout_option5);
		optionLayout.setOnClickListener(this);
		this.mReasonOptionLayoutList.add(optionLayout);
		optionTitle = (TextView) optionLayout.findViewById(R.id.tv_title);
		optionTitle.setText("其他");

		Button btnOk = (Button) this.findViewById(R.id.btn_report);
		btnOk.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
