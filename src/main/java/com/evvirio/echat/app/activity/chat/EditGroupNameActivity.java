/*
 * Renames a chat session. The "chatTarget" extra supplies the target, onCreate puts its current
 * name in the text field, and the submit button calls doSubmit. doSubmit rejects an empty name,
 * then sends the new name through GroupNameUpdateApi when getCode() is 3 and through
 * MassGroupUpdater for any other code. Both listeners close the loading view and, on resultCode 0,
 * pass the name to handleUpdateNameOk, which updates local state, sets RESULT_OK and finishes. The
 * contact picker button starts a pick request with request code 1003.
 */
package com.evvirio.echat.app.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.SessionState;
import com.evvirio.echat.app.api.chat.ChatGroupUpdateListener;
import com.evvirio.echat.app.api.chat.GroupNameUpdateApi;
import com.evvirio.echat.app.api.chat.MassGroupUpdateListener;
import com.evvirio.echat.app.api.chat.MassGroupUpdater;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.push.SessionManager;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;

public class EditGroupNameActivity extends BaseLoginActivity {

	private static final String TAG = EditGroupNameActivity.class
			.getSimpleName();

	private EditText et_group_name = null;

	private ChatType mSessionChatTarget = null;

	private void doSubmit() {

		if (mSessionChatTarget != null) {

			// newName is final so both listeners can capture it, which means the name applied on
			// success is the one submitted, not whatever the field holds later.
			final String newName = et_group_name.getText().toString();
			if (StringUtils.isEmpty(newName)) {
				ToastUtils.show(EditGroupNameActivity.this,
						"请输入您要修改的名称");
			} else {

				// The loading view opened here is closed by whichever of the two listeners
				// receives the reply.
				this.openLoading("正在提交数据......");

				// Only code 3 uses the group-name API; every other code, not just one particular
				// value, goes to MassGroupUpdater.
				if (mSessionChatTarget.getCode() == 3) {

					ChatGroupUpdateListener listener = new ChatGroupUpdateListener() {
						@Override
						public void handleUpdChatGroupHttpRequestResult(
								int resultCode, String msg) {
							EditGroupNameActivity.this.closeLoading();
							if (resultCode == 0) {
								handleUpdateNameOk(newName);
							} else {
								ToastUtils.show(
										EditGroupNameActivity.this,
										msg);
							}
						}
					};
					GroupNameUpdateApi api = new GroupNameUpdateApi(
							EditGroupNameActivity.this);
					api.updateGroupName(listener, mSessionChatTarget.getId(),
							newName);
				} else {

					MassGroupUpdateListener lis = new MassGroupUpdateListener() {
						@Override
						public void handleUpdMassGroupHttpRequestResult(
								int resultCode, String msg) {
							EditGroupNameActivity.this.closeLoading();
							if (resultCode == 0){
								handleUpdateNameOk(newName);
							} else {
								ToastUtils.show(
										EditGroupNameActivity.this,
										msg);
							}
						}
					};

					MassGroupUpdater api = new MassGroupUpdater(
							EditGroupNameActivity.this);
					api.updateMassGroupName(lis, mSessionChatTarget.getId(),
							newName);
				}
			}
		}
	}

	/**
	 * Called only after resultCode 0, so local state follows the server. It updates
	 * SessionState.currentKey, the cached session name and the in-memory target, in that order,
	 * before returning.
	 */
	final void handleUpdateNameOk(final String newName) {

		if (mSessionChatTarget != null) {
			SessionState.currentKey = newName;
			SessionManager
					.updateRemark(
							mSessionChatTarget.getId(),
							newName);

			mSessionChatTarget.setName(newName);
			ToastUtils.show(EditGroupNameActivity.this,
					"修改成功");

			// RESULT_OK lets a caller that started this activity for a result know that the name
			// changed.
			EditGroupNameActivity.this.setResult(RESULT_OK);

			EditGroupNameActivity.this.finish();

		}
	}

	protected void getParameters() {
		super.getParameters();
		try {
			Bundle params = this.getIntent().getExtras();
			if (params != null && params.containsKey("chatTarget")) {
				// If the extra is missing, the field stays null, doSubmit does nothing and the
				// text field starts empty.
				mSessionChatTarget = (ChatType) params.get("chatTarget");
			}
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}

	}

	public void onClick(View view) {
		// The base class handles the click first, then the ids below are checked.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_submit: {
			doSubmit();
			break;
		}
		case R.id.btn_contract_contact_picker: {
			Intent contactPicker = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// The picked contact is returned to onActivityResult tagged with request code 1003.
			startActivityForResult(contactPicker, 1003);
			break;
		}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group_name_container);

		this.initTopbarBackAndTitle("修改名称");

		et_group_name = (EditText) findViewById(R.id.et_group_name);

		if (mSessionChatTarget != null) {
			et_group_name.setText(mSessionChatTarget.getName());
		}

		Button submitBtn = (Button) this.findViewById(R.id.btn_submit);
		// The activity itself is the listener, so taps on submit reach onClick above.
		submitBtn.setOnClickListener(this);
	}

}
