/*
 * Edits a student number for one class record of a user; the user comes in the "userInfo" extra
 * and the record in the "userClassRecord" extra. onCreate fills the field from the record's
 * subtitle. Submitting checks that both extras are present and that the text is not empty, then
 * calls StudentNoUpdateApi with the user's role type, the record's code and the new number. Status
 * 0 shows a success toast and closes the screen; any other status shows the server's message.
 */
package com.evvirio.echat.app.activity.contacts;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.a.c.contacts.StudentNoUpdateApi;
import com.evvirio.echat.app.model.ChatSessionInfo;
import com.evvirio.echat.app.model.ExtendedInfo;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;

public class EditStudentNoActivity extends BaseLoginActivity {

	// 定义TAG
	private static final String TAG = EditStudentNoActivity.class
			.getSimpleName();

	private ChatSessionInfo mUserInfo = null;
	private ExtendedInfo mUserClassRecord = null;

	private EditText et_student_no = null;

	/**
	 * 更新学号
	 */
	private void doUpdateStudentNo() {
		// Both extras are needed for the request, so submit silently does nothing if either one is
		// missing.
		if ((mUserInfo == null) || (mUserClassRecord == null)) {
			return;
		}

		String newStudentno = et_student_no.getText().toString();
		// An empty number is refused with a toast and no request is sent.
		if(StringUtils.isEmpty(newStudentno)){
			ToastUtils.show(EditStudentNoActivity.this, "请输入学号！");
			return;
		}
		
		// The request sends the user's target id, the class record's id and the new number.
		new StudentNoUpdateApi(this).updateStudentNo(new SimpleResultListener() {

			@Override
			public void handleSimpleHttpQueryResult(int statusCode,
					String statusMessage) {
				// No loading dialog is opened for this request, so the callback only has to show
				// the result.
				if (statusCode == 0) {
					ToastUtils.show(EditStudentNoActivity.this, "修改成功");
					EditStudentNoActivity.this.finish();
				} else {
					ToastUtils.show(EditStudentNoActivity.this, statusMessage);
				}
			}

		}, mUserInfo.getRoleType(), mUserClassRecord.getCode(), newStudentno);
	}

	@Override
	protected void getParameters() {
		super.getParameters();
		// An exception here is only logged, and the affected field stays null, which disables
		// submit.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("userInfo")) {
					mUserInfo = (ChatSessionInfo) bundle.get("userInfo");
				}
				// This extra is read separately, so a bundle holding only one of the two keys
				// still sets that field.
				if (bundle.containsKey("userClassRecord")) {
					mUserClassRecord = (ExtendedInfo) bundle
							.get("userClassRecord");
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
			doUpdateStudentNo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_student_no_activity);

		initTopbarBackAndTitle("修改学号");
		et_student_no = (EditText) findViewById(R.id.et_student_no);

		// The current number is taken from the record's subtitle; without a record the field
		// starts empty.
		if (mUserClassRecord != null) {
			et_student_no.setText(mUserClassRecord.getSubtitle());
		}

		findViewById(R.id.button_submit).setOnClickListener(this);
	}
}
