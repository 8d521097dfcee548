/*
 * Edits the alias of a chat target received in the "userInfo" extra. onCreate fills the field with
 * the target's signature, which only happens if the extra has already been read at that point.
 * Submitting sends the text to AliasUpdateApi along with the target's role type. Status 0 shows a
 * success toast and closes the screen; any other status shows the server's message.
 */
package com.evvirio.echat.app.activity.contacts;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.a.c.contacts.AliasUpdateApi;
import com.evvirio.echat.app.model.ChatSessionInfo;
import com.evvirio.echat.app.util.ToastUtils;

public class EditChatTargetCommentActivity extends BaseLoginActivity {

	// 定义TAG
	private static final String TAG = EditChatTargetCommentActivity.class
			.getSimpleName();

	private ChatSessionInfo mUserInfo = null;

	private EditText et_comment_name = null;

	/**
	 * 更新或设置备注名称
	 */
	private void doUpdateCommentName() {
		// With no target there is nothing to update, so submit does nothing, not even a toast.
		if (mUserInfo == null) {
			return;
		}

		// The text is sent as typed, and an empty alias is not rejected here.
		String newAlias = et_comment_name.getText().toString();
		openLoading("正在提交数据......");
		new AliasUpdateApi(this).updateAlias(new SimpleResultListener() {

			@Override
			public void handleSimpleHttpQueryResult(int statusCode,
					String statusMessage) {
				// The loading dialog is closed before branching, so it disappears on both success
				// and failure.
				closeLoading();
				if (statusCode == 0) {
					ToastUtils.show(EditChatTargetCommentActivity.this, "修改成功");
					EditChatTargetCommentActivity.this.finish();
				} else {
					ToastUtils.show(EditChatTargetCommentActivity.this,
							statusMessage);
				}
			}

		}, mUserInfo.getRoleType(), newAlias);
	}

	@Override
	protected void getParameters() {
		super.getParameters();
		// Any exception while reading the extras, such as a failed cast, is only logged and leaves
		// mUserInfo null, which turns submit into a no-op.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("userInfo")) {
					mUserInfo = (ChatSessionInfo) bundle.get("userInfo");
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "try get param exception: ", ex);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_submit:
			doUpdateCommentName();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_chat_target_comment_activity);

		initTopbarBackAndTitle("修改备注名");
		et_comment_name=(EditText)findViewById(R.id.et_comment_name);
		
		// With no target the field starts empty.
		if(mUserInfo!=null)
		{
			et_comment_name.setText(mUserInfo.getSignature());
		}
		
		findViewById(R.id.button_submit).setOnClickListener(this);
	}
}
