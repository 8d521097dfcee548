/*
 * Hosts the three home tabs in one container and switches between them by hiding and showing
 * fragments rather than replacing them. Each tab's fragment is created the first time it is shown
 * and added under its tag, so onCreate can find the fragments the FragmentManager restored. The
 * "homeTabIndex" extra picks the tab both at creation and when a new intent reaches the running
 * activity. Activity results are passed on to the setting tab.
 */
package com.evvirio.echat.app.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionListFragment;
import com.evvirio.echat.app.activity.contacts.InviteFromSystemContactsActivity;
import com.evvirio.echat.app.activity.contacts.SearchContactsActivity;
import com.evvirio.echat.app.activity.setting.SettingFragment;
import com.evvirio.echat.app.activity.tool.ToolFragment;

/**
 * 登录后的首页：消息、工具、设置三个页签
 */
public class LoginedHomeActivity extends BaseLoginActivity {

	/**
	 * Index i of this array, of mFragments and of mTabs names the same tab: 0 session, 1 tool, 2
	 * setting.
	 */
	private static final String[] FRAGMENT_TAGS = { "home_tab_session", "home_tab_tool", "home_tab_setting" };

	private final Fragment[] mFragments = new Fragment[3];

	private TextView[] mTabs = null;

	/**
	 * -1 means no tab is shown yet, so the first showTab call never returns early.
	 */
	private int mCurrentTabIndex = -1;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_session:
			showTab(0);
			break;
		case R.id.tab_tool:
			showTab(1);
			break;
		case R.id.tab_setting:
			showTab(2);
			break;
		case R.id.btn_search_contacts:
			startActivity(new Intent(this, SearchContactsActivity.class));
			break;
		case R.id.btn_invite_contacts:
			startActivity(new Intent(this, InviteFromSystemContactsActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logined_home);

		mTabs = new TextView[] { (TextView) findViewById(R.id.tab_session), (TextView) findViewById(R.id.tab_tool),
				(TextView) findViewById(R.id.tab_setting) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.btn_search_contacts).setOnClickListener(this);
		findViewById(R.id.btn_invite_contacts).setOnClickListener(this);

		// 系统回收后重建时，已有的页签由FragmentManager恢复
		FragmentManager fragmentManager = getSupportFragmentManager();
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = fragmentManager.findFragmentByTag(FRAGMENT_TAGS[i]);
		}

		showTab(getIntent().getIntExtra("homeTabIndex", 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest extras.
		setIntent(intent);
		showTab(intent.getIntExtra("homeTabIndex", 0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照、选图由GetImageTools以Activity发起，结果交给设置页签
		if (mFragments[2] != null) {
			mFragments[2].onActivityResult(requestCode, resultCode, data);
		}
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 1:
			return new ToolFragment();
		case 2:
			return new SettingFragment();
		default:
			return new ChatSessionListFragment();
		}
	}

	/**
	 * 显示指定的页签，其他页签隐藏（隐藏的页签保留其广播接收器）
	 */
	private void showTab(int index) {
		// An out-of-range index, for example 5 or -1, falls back to the session tab.
		if (index < 0 || index >= mFragments.length) {
			index = 0;
		}
		if (index == mCurrentTabIndex) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			if (i != index && mFragments[i] != null) {
				transaction.hide(mFragments[i]);
			}
		}
		if (mFragments[index] == null) {
			mFragments[index] = createFragment(index);
			transaction.add(R.id.fl_home_content, mFragments[index], FRAGMENT_TAGS[index]);
		} else {
			transaction.show(mFragments[index]);
		}
		// commitAllowingStateLoss lets the switch run even after the state was saved, as can
		// happen from onNewIntent; such a change may then not survive a restore.
		transaction.commitAllowingStateLoss();
		mCurrentTabIndex = index;

		for (int i = 0; i < mTabs.length; i++) {
			// The selected state drives each tab's look, so exactly one tab is marked.
			mTabs[i].setSelected(i == index);
		}
	}
}
