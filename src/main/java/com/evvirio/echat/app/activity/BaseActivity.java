/*
 * Base activity shared by the app's screens, bundling a broadcast receiver, UI helpers and a few
 * network flows. On creation it registers a permission-guarded receiver that routes app-wide
 * actions (finish, new chat message, HTTP error, login invalid, refresh user data) to overridable
 * hooks, and it unregisters that receiver on destroy. mDisplaying is set in onResume and cleared
 * in onPause, so the error and login-invalid handlers act only on the visible screen. The class
 * also provides a shared loading dialog, top-bar wiring, soft-keyboard helpers, three popup menu
 * builders that inflate one row per MenuItem, an APK download through DownloadManager, and a role
 * switch that chains two requests. onCreate calls the getParameters hook last.
 */
package com.evvirio.echat.app.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.activity.login.LoginActivity;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.api.account.AccountApi;
import com.evvirio.echat.app.api.account.AccountInfoListener;
import com.evvirio.echat.app.util.NetworkHelper;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.MenuItem;
import com.evvirio.echat.app.net.session.SetRoleTypeCallback;
import com.evvirio.echat.app.net.session.SetRoleTypeRequest;
import com.evvirio.echat.app.push.SessionManager;
import com.evvirio.echat.app.view.DialogUtil;
import com.evvirio.echat.app.view.PopMenuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用功能的基类，处理网络连接异常、登录失效等公共广播
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Log tag used by every catch block below, so failures from subclasses are logged under the
	 * subclass's own simple name as well.
	 */
	static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * 是否保存了屏幕的分辨率
	 */
	private static boolean mSaveScreenResolution = false;

	/**
	 * 最后一次显示网络未连接提示的时间
	 */
	private static long mLastDisplayNotNetworkHintTimestamp = 0L;

	/**
	 * 下载的apk的downloadId
	 */
	protected static long mDownloadId = 0L;

	// 半透明背景
	protected ColorDrawable cdPopWindowShow = new ColorDrawable(Integer.MIN_VALUE);

	/**
	 * Filled from the default display in every onCreate, but only the first activity in the
	 * process copies its width and height into GlobalSettings.
	 */
	protected DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	// 标题
	protected TextView mTvTitle = null;
	// 顶部右侧按钮
	protected Button mBtnTopConfirm = null;
	// 设置图标
	protected ImageView mIvTopSetting = null;
	// 加载提示框
	protected ProgressDialog mLoadingProgress = null;
	// 弹出的菜单项
	private PopupWindow mPopMenuWindow = null;
	// 居中的弹出的菜单项
	private PopupWindow mPopCenterMenuWindow = null;
	// 全屏显示的阴影图片
	protected ImageView mIvFullShadow = null;

	/**
	 * 本Activity是否在显示
	 */
	protected boolean mDisplaying = false;

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Registered without a handler, so this runs on the main thread and may touch views and
		// call finish directly.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null intents or intents without an action are ignored rather than matched against
			// the action strings.
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action == null) {
				return;
			}

			// Every live BaseActivity registers the same filter, so one broadcast of this action
			// finishes all of them, not just one screen.
			if (action.equals("com.treedu.echat.app.receiver.finishActivity")) {
				finish();
			} else if (action.equals("com.treedu.echat.app.receiver.addNewChatMsgToList")) { // 新的聊天记录
				doReceiveNewChatMsg();
			} else if (action
					.equals("com.snda.ghome.receiver.handleHttpCommonError")) { // 用于处理网络错误
				// Defaults to 0 when the extras are missing or unreadable; 0 falls into the
				// default branch of doHandleHttpCommonError, so such a broadcast has no effect.
				int errorCode = 0;
				try {
					Bundle bundleParams = intent.getExtras();
					if (bundleParams != null) {
						errorCode = bundleParams.getInt("errorCode");
					}
				} catch (Exception e) {
					Log.e(TAG, "try get param exception: ", e);
				}
				// Passed on even if reading the extras threw, in which case the handler receives
				// the default 0.
				doHandleHttpCommonError(errorCode);
			} else if (action.equals("com.treedu.echat.app.receiver.loginInvalid")) {
				// Dispatched in every instance, so logout runs once per registered activity while
				// only the displayed one navigates.
				doHandleLoginInvalid();
			} else if (action.equals("com.snda.ghome.receiver.refreshUserData")) {
				// 刷新用户数据
				refreshUserData();
			}
		}

	};

	/**
	 * 注册广播接收器
	 */
	private void registerActivityReceiver() {
		// The filter must list exactly the actions matched in onReceive; an action handled there
		// but missing here is never delivered.
		IntentFilter filter = new IntentFilter();
		// 添加Action
		filter.addAction("com.treedu.echat.app.receiver.finishActivity");
		filter.addAction("com.snda.ghome.receiver.handleHttpCommonError");
		filter.addAction("com.treedu.echat.app.receiver.addNewChatMsgToList");
		filter.addAction("com.treedu.echat.app.receiver.loginInvalid");
		filter.addAction("com.snda.ghome.receiver.refreshUserData");

		// 注册广播接收器
		try {
			// Only senders holding AppUtils.BROADCAST_PERMISSION reach this receiver. If
			// registration throws, it is only logged, so no broadcasts arrive and the unregister
			// in onDestroy later throws and is logged too.
			this.registerReceiver(mReceiver, filter, AppUtils.BROADCAST_PERMISSION, null);
		} catch (Exception e) {
			Log.e(TAG, "register receiver mReceiver exception: ", e);
		}
	}

	/**
	 * 用于处理接收到新的聊天信息消息。需要在子类实现。
	 */
	protected void doReceiveNewChatMsg() {

	}

	/**
	 * 刷新用户数据，一般在切换用户的时候，需要调用此方法。此方法需要在子类实现。
	 */
	protected void refreshUserData() {
		// 需要在子类实现
	}

	/**
	 * 检查网络是否连接可用，如果不可用，会给出提示
	 */
	public boolean chkNetworkValid() {
		// Returns the live availability on every call; only the toast is throttled, not the
		// result.
		if (NetworkHelper.isNetworkAvailable(this)) {
			return true;
		} else {
			long currentSystemTimestamp = System.currentTimeMillis();
			// The static timestamp is shared across all activities and with the flight-mode hint.
			// Example: a failure at t=0 shows a toast, one at t=4000 is silent, and one at t=10001
			// shows again; exactly 10000 ms later stays silent because the test is strict.
			if (currentSystemTimestamp - mLastDisplayNotNetworkHintTimestamp > 10000) {
				mLastDisplayNotNetworkHintTimestamp = currentSystemTimestamp;
				ToastUtils.show(this, "网络连接不可用，请检查网络设置！");
			}
			return false;
		}
	}

	/**
	 * 获取界面传递过来的参数
	 */
	protected void getParameters() {

	}

	/**
	 * 开启加载框
	 */
	public void openLoading(String strLoadingTip) {
		// Created lazily; because closeLoading nulls the field, each open that follows a close
		// builds a new dialog.
		if (mLoadingProgress == null) {
			mLoadingProgress = new ProgressDialog(this);
		}
		// If the dialog is already showing, the call does nothing, so a second openLoading cannot
		// change the visible message.
		if (!mLoadingProgress.isShowing()) {
			if (StringUtils.isEmpty(strLoadingTip)) {
				mLoadingProgress.setMessage(null);
			} else {
				mLoadingProgress.setMessage(strLoadingTip);
			}
			mLoadingProgress.show();
		}
	}

	/**
	 * 关闭加载提示框
	 */
	public void closeLoading() {
		// Dismissing only when showing avoids dismissing an unshown dialog; the field is then
		// cleared so the next openLoading starts fresh.
		if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
			mLoadingProgress.dismiss();
		}
		mLoadingProgress = null;
	}

	/**
	 * 根据id 初始化顶部的返回标题按钮和标题
	 */
	protected void initTopbarBackAndTitle(String strTitle) {
		// Each view is looked up by a fixed id and skipped when absent, so a layout may omit any
		// of them; this must run after setContentView or every lookup returns null. Back clicks
		// reach onClick and finish; confirm and setting clicks fall into its default branch unless
		// a subclass handles them.
		ImageView btnTopBack = (ImageView) findViewById(R.id.btn_return);
		if (btnTopBack != null) {
			btnTopBack.setOnClickListener(this);
		}
		// 标题
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		if (mTvTitle != null) {
			mTvTitle.setText(strTitle);
		}

		// 顶部右侧按钮
		mBtnTopConfirm = (Button) findViewById(R.id.btn_confirm);
		if (mBtnTopConfirm != null) {
			mBtnTopConfirm.setOnClickListener(this);
		}

		// 设置图标
		mIvTopSetting = (ImageView) findViewById(R.id.iv_top_setting);
		if (mIvTopSetting != null) {
			mIvTopSetting.setOnClickListener(this);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void doHideSoftInput() {
		// When no view has focus, getCurrentFocus returns null and the resulting exception is
		// caught, so the call simply does nothing.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "隐藏软键盘发生错误：", e);
		}
	}

	/**
	 * 判断是否点击软键盘之外，即其他位置
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	protected boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when v is an EditText and the touch lies outside its rectangle; a null
		// or non-EditText view always yields false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			// Bounds are exclusive. Example: an EditText at (20,100) sized 200x50 spans x 20..220
			// and y 100..150, so a touch at (100,120) returns false, while (100,160) or x=20
			// returns true.
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; a subclass overriding onClick must call super to
		// keep back-to-finish behaviour.
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before getParameters runs, so broadcasts can already reach
		// the hooks while subclass setup is still running.
		super.onCreate(savedInstanceState);
		registerActivityReceiver();
		// 获得屏幕参数
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Static flag, so the resolution is persisted once per process regardless of how many
		// activities are created.
		if (!mSaveScreenResolution) {
			// 保存首次获取到的屏幕分辨率
			mSaveScreenResolution = true;
			GlobalSettings.setInt(this, "screen_width_pixels",
					mDisplayMetrics.widthPixels);
			GlobalSettings.setInt(this, "screen_height_pixels",
					mDisplayMetrics.heightPixels);
		}
		// Runs last, so subclasses reading intent extras here can already use mDisplayMetrics.
		getParameters();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause and set after super.onResume, so mDisplaying is true only
		// while the activity is fully resumed.
		mDisplaying = false;
		super.onPause();
		try {
			// Analytics calls are wrapped so an exception inside StatService cannot interrupt the
			// lifecycle.
			StatService.onPause(this);
		} catch (Exception e) {
			Log.e(TAG, "StatService.onPause() exception: ", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDisplaying = true;
		try {
			StatService.onResume(this);
		} catch (Exception e) {
			Log.e(TAG, "StatService.onResume() exception: ", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Paired with the registration in onCreate; the receiver keeps firing while paused or
			// stopped, which is why handlers check mDisplaying.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			Log.e(TAG, "unregister receiver mReceiver exception: ", e);
		}
	}

	/**
	 * 显示中间的菜单项
	 * 
	 * @param popMenuItemList
	 *            菜单项
	 */
	protected void showCenterPopupMenu(List<MenuItem> popMenuItemList) {
		// 传入null时按空列表处理
		if (popMenuItemList == null) {
			// A null list becomes an empty one, so the menu still appears with no rows.
			popMenuItemList = new ArrayList<MenuItem>(0);
		}

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// 菜单的自定义控件
		View menuView = layoutInflater
				.inflate(R.layout.popupwindow_center_menu_view, null);
		LinearLayout menuLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_layout);
		// Clears any children defined in the inflated layout so only the rows built below remain.
		menuLayout.removeAllViews();

		int size = popMenuItemList.size();
		for (int count = 0; count < size; count++) {
			// 菜单的显示项
			View popMenuItemView = layoutInflater.inflate(
					R.layout.popupwindow_center_menu_item_view, null);
			final Button btnMenuItem = (Button) popMenuItemView
					.findViewById(R.id.btn_menu_item);

			MenuItem popMenuItem = popMenuItemList.get(count);
			// A null item still adds a row, left with the layout's default text and no click
			// listener.
			if (popMenuItem != null) {
				btnMenuItem.setText(popMenuItem.getTitle());
				btnMenuItem.setOnClickListener(popMenuItem.getListener());
			}
			menuLayout.addView(popMenuItemView);
		}

		// The dismiss listener routes through hideCenterPopupMenu so the shadow is hidden however
		// the window closes.
		mPopCenterMenuWindow = DialogUtil.initDialog(this, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hideCenterPopupMenu();
			}
		});

		// Looked up on each show; if the layout has no iv_shadow, the menu appears without dimming
		// the page.
		mIvFullShadow = (ImageView) findViewById(R.id.iv_shadow);
		if (mIvFullShadow != null) {
			mIvFullShadow.setVisibility(View.VISIBLE);
		}

		DialogUtil.showDialog(this, mPopCenterMenuWindow, menuView);
	}

	/**
	 * 隐藏居中的popupMenu
	 */
	public void hideCenterPopupMenu() {
		// 恢复整个页面的显示
		if (mIvFullShadow != null) {
			mIvFullShadow.setVisibility(View.GONE);
		}
		// The shadow is hidden first, so it disappears even when the window reference is null.
		if (mPopCenterMenuWindow != null) {
			mPopCenterMenuWindow.dismiss();
		}
	}

	/**
	 * 显示弹出的菜单项
	 * 
	 * @param popMenuItemList
	 *            菜单项
	 */
	public void showPopupMenu(List<MenuItem> popMenuItemList, View parentView) {
		// 传入null时按空列表处理
		if (popMenuItemList == null) {
			// A null list becomes an empty one, so the menu still shows with no rows.
			popMenuItemList = new ArrayList<MenuItem>(0);
		}

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// 菜单的自定义控件
		View menuView = layoutInflater.inflate(R.layout.popupwindow_menu_view,
				null);
		LinearLayout menuLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_layout);
		menuLayout.removeAllViews();

		int size = popMenuItemList.size();
		for (int count = 0; count < size; count++) {
			// 菜单的显示项
			View popMenuItemView = layoutInflater.inflate(
					R.layout.popupwindow_center_menu_item_view, null);
			final Button btnMenuItem = (Button) popMenuItemView
					.findViewById(R.id.btn_menu_item);

			MenuItem popMenuItem = popMenuItemList.get(count);
			if (popMenuItem != null) {
				btnMenuItem.setText(popMenuItem.getTitle());
				btnMenuItem.setOnClickListener(popMenuItem.getListener());
			}
			menuLayout.addView(popMenuItemView);
		}

		// 初始化菜单的相关属性
		mPopMenuWindow = PopMenuUtil.initPopMenu(this, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopupMenu();
			}
		});

		PopMenuUtil.showPopMenu(parentView, mPopMenuWindow, menuView, this);
	}

	/**
	 * 显示普通的下拉菜单项
	 * 
	 * @param popMenuItemList
	 *            菜单项
	 */
	public void showNormalDropdownMenu(List<MenuItem> popMenuItemList,
			View parentView) {
		// 传入null时按空列表处理
		if (popMenuItemList == null) {
			popMenuItemList = new ArrayList<MenuItem>(0);
		}

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// 菜单的自定义控件
		View menuView = layoutInflater.inflate(
				R.layout.popupwindow_dropdown_normal_menu_view, null);
		LinearLayout menuLayout = (LinearLayout) menuView
				.findViewById(R.id.dropdown_menu_layout);
		menuLayout.removeAllViews();

		int size = popMenuItemList.size();
		for (int count = 0; count < size; count++) {
			// 菜单的显示项
			View popMenuItemView = layoutInflater.inflate(
					R.layout.popupwindow_normal_menu_item_view, null);
			// Rows here are TextViews from the normal item layout, unlike the Button rows of the
			// other builders.
			final TextView menuItem = (TextView) popMenuItemView
					.findViewById(R.id.tv_menu_item);

			MenuItem popMenuItem = popMenuItemList.get(count);
			if (popMenuItem != null) {
				menuItem.setText(popMenuItem.getTitle());
				menuItem.setOnClickListener(popMenuItem.getListener());
			}
			menuLayout.addView(popMenuItemView);
		}

		// 初始化菜单的相关属性
		mPopMenuWindow = PopMenuUtil.initPopMenu(this, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopupMenu();
			}
		});

		PopMenuUtil.showPopMenu(parentView, mPopMenuWindow, menuView, this);
	}

	/**
	 * 隐藏弹出的菜单项
	 */
	public void hidePopupMenu() {
		// Does nothing when no dropdown has been shown yet.
		if (mPopMenuWindow != null) {
			mPopMenuWindow.dismiss();
		}
	}

	/**
	 * 显示弹出的菜单项
	 * 
	 * @param popMenuItemList
	 *            菜单项
	 */
	public void showPopupMenuClass(List<MenuItem> popMenuItemList,
			View parentView) {
		// 传入null时按空列表处理
		if (popMenuItemList == null) {
			popMenuItemList = new ArrayList<MenuItem>(0);
		}

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// 菜单的自定义控件
		View menuView = layoutInflater.inflate(
				R.layout.popupwindow_menu_view_class, null);
		// Builds rows exactly as showPopupMenu does; only the container layout differs.
		LinearLayout menuLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_layout);
		menuLayout.removeAllViews();

		int size = popMenuItemList.size();
		for (int count = 0; count < size; count++) {
			// 菜单的显示项
			View popMenuItemView = layoutInflater.inflate(
					R.layout.popupwindow_center_menu_item_view, null);
			final Button btnMenuItem = (Button) popMenuItemView
					.findViewById(R.id.btn_menu_item);

			MenuItem popMenuItem = popMenuItemList.get(count);
			if (popMenuItem != null) {
				btnMenuItem.setText(popMenuItem.getTitle());
				btnMenuItem.setOnClickListener(popMenuItem.getListener());
			}
			menuLayout.addView(popMenuItemView);
		}

		// 初始化菜单的相关属性
		mPopMenuWindow = PopMenuUtil.initPopMenu(this, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopupMenu();
			}
		});

		PopMenuUtil.showPopMenu(parentView, mPopMenuWindow, menuView, this);
	}

	/**
	 * 下载apk
	 * 
	 * @param serverName
	 *            文件名和描述中使用的名称
	 * @param downloadUrl
	 *            下载路径
	 */
	@SuppressLint("NewApi")
	public void startDownloadApk(String serverName, String downloadUrl) {
		// 开始下载apk
		try {
			DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
			// Example: serverName "2.1" saves the file as "echat-2.1.apk" in the public Downloads
			// directory.
			downloadRequest.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "echat-" + serverName
							+ ".apk");
			// The package-archive MIME type marks the file as an installable APK for the system.
			downloadRequest.setMimeType("application/vnd.android.package-archive");
			downloadRequest.setTitle("升级" + getString(R.string.app_name));
			downloadRequest.setDescription(serverName);
			// The id is kept in a static field shared by all activities and also persisted in
			// GlobalSettings under "app_download_id", so it outlives this process.
			mDownloadId = downloadManager.enqueue(downloadRequest);
			// 保存下载id
			GlobalSettings.setLong(this, "app_download_id", mDownloadId);
		} catch (Exception e) {
			// Any failure, including a null or unparsable URL, is only logged, and the previous
			// mDownloadId is left unchanged.
			Log.e(TAG, "下载[" + downloadUrl + "] exception: ", e);
		}
	}

	/**
	 * 用于处理网络接口错误的信息，并提示给用户
	 * 
	 * @param errorCode
	 */
	protected void doHandleHttpCommonError(int errorCode) {
		// 本Activity没有显示，直接返回，不再处理
		if (!mDisplaying) {
			// Because every registered activity receives the broadcast, this check keeps a single
			// error from producing one toast per open screen.
			return;
		}
		switch (errorCode) {
		case -1001:
			// Delegates to chkNetworkValid, which rechecks connectivity and applies the shared
			// 10-second throttle.
			chkNetworkValid();
			break;
		case -1006:
			// 飞行模式，给出提示，避免反复显示
			long currentSystemTimestamp = System.currentTimeMillis();
			// Shares the timestamp with chkNetworkValid, so the flight-mode and no-network hints
			// also suppress each other for 10 seconds.
			if (currentSystemTimestamp - mLastDisplayNotNetworkHintTimestamp > 10000) {
				mLastDisplayNotNetworkHintTimestamp = currentSystemTimestamp;
				ToastUtils.show(this, "您设置了飞行模式，请修改网络设置！");
			}
			break;
		// Any other code, including the default 0, is ignored.
		default:
			break;
		}
	}

	/**
	 * 处理登录信息失效的问题
	 */
	protected void doHandleLoginInvalid() {
		// 清空登录信息
		Account.logout(this);
		// Background activities also log out but stay open; only the displayed one shows the toast
		// and moves to login.
		if (mDisplaying) {
			// 本Activity在显示时，提示并跳转到登录界面
			ToastUtils.show(this, "您的登录状态已失效，请重新登录！");
			Intent toLoginActivity = new Intent(this, LoginActivity.class);
			startActivity(toLoginActivity);
			finish();
		}
	}
	
	/**
	 * 切换角色
	 */
	public void switchOtherRole(final int roleType) {
		// The loading dialog opened here is closed on every reported outcome inside the nested
		// callbacks.
		openLoading("正在提交数据......");
		SetRoleTypeRequest setRoleRequest = new SetRoleTypeRequest(this);
		setRoleRequest.requestSetRoleType(new SetRoleTypeCallback() {

			@Override
			public void handleLoginSetRoleTypeHttpQueryResult(int code, String message) {
				if (code == 0) {
					// 角色切换成功，清空缓存数据
					SessionManager.sessions.clear();
					Intent toLoginedHome = new Intent(BaseActivity.this, LoginedHomeActivity.class);
					BaseActivity.this.startActivity(toLoginedHome);
					Intent intent = new Intent();
					// The broadcast reaches every registered BaseActivity, including this one,
					// each of which runs its refreshUserData hook.
					intent.setAction("com.snda.ghome.receiver.refreshUserData");
					BaseActivity.this.sendBroadcast(intent, AppUtils.BROADCAST_PERMISSION);
					
					AccountApi accountApi = new AccountApi(BaseActivity.this);
					accountApi.getAccountInfo(new AccountInfoListener() {
						
						@Override
						public void handleGetUserInfoResult(int code,
								String message, ChatType userInfo) {
							closeLoading();
							if (code == 0) {
								// This activity finishes only when the account info loads; on
								// failure it stays open with a toast, though the home screen has
								// already been started.
								finish();
							} else {
								ToastUtils.show(BaseActivity.this, message);
							}
						}
					});
				} else {
					// On a failed role change, nothing is cleared or started, and the server
					// message is shown.
					closeLoading();
					ToastUtils.show(BaseActivity.this, message);
				}
			}
		}, roleType);
	}
}
