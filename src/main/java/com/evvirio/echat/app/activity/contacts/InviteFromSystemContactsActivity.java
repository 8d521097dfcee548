/*
 * Sends an invitation to a phone number for a class the user picks. On creation two requests start
 * at once: one loads the user's class list into the spinner, the other loads the
 * "app_sms_promote_tip" config value into the tip text. The number can be typed, or picked from
 * the system contacts: the pick returns with request code 1003, the contact's numbers are read,
 * and when there are several a popup lets the user choose one. An invitation needs a non-empty
 * number and a selected class id above zero; status 0 closes the screen.
 */
package com.evvirio.echat.app.activity.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.a.c.config.ConfigApi;
import com.evvirio.echat.app.api.chat.PromoteInviteApi;
import com.evvirio.echat.app.api.chat.PromoteInviteListener;
import com.evvirio.echat.app.a.c.contacts.UserClassApi;
import com.evvirio.echat.app.a.c.contacts.UserClassListener;
import com.evvirio.echat.app.model.ExtraInfo;
import com.evvirio.echat.app.model.MenuItem;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFromSystemContactsActivity extends BaseLoginActivity {

	/**
	 * The last number read from the picked contact, which is what fills the field when the contact
	 * has at most one number.
	 */
	private String phoneNumber = "";

	EditText et_phone_number = null;
	Spinner mSpClass = null;
	/**
	 * Zero means no class is selected yet; doInvite refuses any value at or below zero.
	 */
	int mSelectedClassId = 0;
	/**
	 * Filled in parallel with mOptionClassNameArray, so index i of both arrays is the spinner
	 * entry at position i.
	 */
	int[] mOptionClassIdArray = null;
	private String[] mOptionClassNameArray = null;

	TextView mTvAppSmsPromoteTip = null;

	/**
	 * Cleared on every contact pick, so the popup never shows numbers from an earlier contact.
	 */
	private final List<MenuItem> mOptionalPhoneList = new ArrayList<MenuItem>(0);

	/**
	 * 发送邀请
	 */
	private void doInvite() {
		String phone = et_phone_number.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(InviteFromSystemContactsActivity.this, "请输入您要邀请的手机号码");
			return;
		}
		// A class whose code is zero or negative is treated the same as no selection.
		if (mSelectedClassId <= 0) {
			ToastUtils.show(InviteFromSystemContactsActivity.this, "请选择班级");
			return;
		}
		openLoading("正在提交数据......");
		new PromoteInviteApi(this).invitePromote(new PromoteInviteListener() {

			@Override
			public void handleInviteRegisterHttpRequestResult(int statusCode,
					String statusMessage) {
				// The dialog is closed before branching, so it disappears on both outcomes.
				closeLoading();
				if (statusCode == 0) {
					ToastUtils.show(InviteFromSystemContactsActivity.this,
							"邀请成功");
					InviteFromSystemContactsActivity.this.finish();
				} else {
					ToastUtils.show(InviteFromSystemContactsActivity.this,
							statusMessage);
				}
			}

		}, phone, mSelectedClassId);
	}

	private void loadData() {
		// The single loading dialog is closed only by the class-list callback; the config request
		// runs beside it without touching the dialog.
		openLoading("正在加载数据......");
		new UserClassApi(this).getUserClassList(new UserClassListener() {

			@Override
			public void handleGetUserClassListResult(int statusCode,
					String statusMessage, List<ExtraInfo> dataList) {
				closeLoading();
				if (statusCode == 0) {
					refreshClassSelect(dataList);
				} else {
					ToastUtils
							.show(InviteFromSystemContactsActivity.this, statusMessage);
				}
			}

		});
		
		ConfigApi configApi=new ConfigApi(this);
		configApi.loadConfig(new BaseObjectResultListener<String>() {

			@Override
			public void handleBaseObjectHttpQueryResult(int statusCode,
					String statusMessage, String object) {
				// On failure or an empty value, the tip keeps the text it was given by the layout.
				if(statusCode==0){
					if(StringUtils.isNotEmpty(object)){
						mTvAppSmsPromoteTip.setText(object);
					}
				}
			}
			
		}, "app_sms_promote_tip");
	}

	final void refreshClassSelect(List<ExtraInfo> dataList) {
		// A null list leaves the current spinner contents unchanged. For example, entries (7,
		// "Class A") and (9, "Class B") give ids {7, 9} and names {"Class A", "Class B"}, and
		// choosing position 1 sets mSelectedClassId to 9.
		if (dataList != null) {
			int len = dataList.size();
			this.mOptionClassIdArray = new int[len];
			this.mOptionClassNameArray = new String[len];
			for (int index = 0; index < len; index++) {
				ExtraInfo item = dataList.get(index);
				this.mOptionClassIdArray[index] = item.getCode();
				this.mOptionClassNameArray[index] = item.getText();
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item,R.id.str_item, this.mOptionClassNameArray);

			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			this.mSpClass.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	protected void getContactInfo(Intent data) {
		if (data == null) {
			return;
		}

		mOptionalPhoneList.clear();
		// Reset so that a contact without numbers clears the field instead of keeping the previous
		// contact's number.
		phoneNumber = "";
		try {
			Uri result = data.getData();
			String contactId = "";
			Cursor cursor = managedQuery(result, null, null, null, null);
			// cursor游标不为空则标示包含联系人
			while (cursor.moveToNext()) {
				// 获得联系人ID号
				contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				// 通过游标查询联系人是否包含电话。查找联系人是否有两个号码，因为有可能一个联系人有2个号码
				String HasPhone = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER is stored as text, so "1" becomes true and any other value
				// becomes false.
				HasPhone = HasPhone.equalsIgnoreCase("1") ? "true" : "false";
				boolean hasphone = Boolean.parseBoolean(HasPhone);
				if (hasphone) {
					// 获取联系人电话
					Cursor phoneCursor = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, "contact_id = ?", new String[] { contactId }, null);
					// Each number adds one popup entry, so phoneNumber ends up holding the last
					// number read.
					while (phoneCursor.moveToNext()) {
						phoneNumber = phoneCursor
								.getString(phoneCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						final MenuItem menuItem = new MenuItem();
						menuItem.setTitle(phoneNumber);
						menuItem.setListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Choosing an entry copies that number into the field and closes
								// the popup.
								et_phone_number.setText(menuItem.getTitle());
								// 隐藏当前浮动View
								hideCenterPopupMenu();
							}

						});

						this.mOptionalPhoneList.add(menuItem);
					}
					phoneCursor.close();
				}
			}
		} catch (Exception ex) {
		}

		// With two or more numbers the user picks one from the popup; with one, the field is set
		// to it; with none, the field is set to the empty string. An exception while reading still
		// leads here with the numbers collected up to that point.
		if (this.mOptionalPhoneList.size() > 1) {
			showCenterPopupMenu(this.mOptionalPhoneList);
		} else {
			et_phone_number.setText(phoneNumber);
		}
	}

	@Override
	protected void getParameters() {
		super.getParameters();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only the contact pick is handled; getContactInfo returns at once when data is null.
		case 1003: {
			getContactInfo(data);
		}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_invite:
			doInvite();
			break;
		case R.id.iv_contacts:
			// Opens the system contact picker; its result comes back to onActivityResult under
			// request code 1003.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 1003);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_from_system_contacts_activity);

		initTopbarBackAndTitle("发起邀请");

		mTvAppSmsPromoteTip=(TextView)findViewById(R.id.tv_app_sms_promote_tip);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);

		findViewById(R.id.iv_contacts).setOnClickListener(this);
		findViewById(R.id.button_invite).setOnClickListener(this);
		mSpClass = ((Spinner) findViewById(R.id.sp_class));

		// The class list arrives later through the callback, and the spinner gets its adapter only
		// then.
		loadData();

		this.mSpClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner's current position is used, and it is checked against the id array,
				// which stays null until the class list has loaded.
				int selectItemIndex = mSpClass.getSelectedItemPosition();
				if ((mOptionClassIdArray != null)
						&& (selectItemIndex < mOptionClassIdArray.length)) {
					mSelectedClassId = mOptionClassIdArray[selectItemIndex];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}
}
