/*
 * Shows the logged-in user's settings screen: it fills profile views from a cached profile, then
 * from the account service, and routes each row tap to another screen or action. The avatar flow
 * runs as popup menu, camera or gallery through GetImageTools, confirmation dialog, file upload,
 * base-info update, and finally a redraw. mUserinfo and url are shared state: they are written by
 * the loaders and refreshViewDisplay and read by the click handlers. onCreateView must run first,
 * because it binds every view and creates the image helper that later callbacks use.
 */
package com.evvirio.echat.app.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.activity.BaseFragment;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.activity.common.GetImageTools;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.activity.login.LoginActivity;
import com.evvirio.echat.app.activity.tool.ToolsMobilePublicActivity;
import com.evvirio.echat.app.activity.tool.ToolsSwichRoleActivity;
import com.evvirio.echat.app.api.account.AccountApi;
import com.evvirio.echat.app.api.account.AccountInfoListener;
import com.evvirio.echat.app.api.account.UpdateBaseInfoListener;
import com.evvirio.echat.app.api.chat.FileUploadListener;
import com.evvirio.echat.app.api.chat.FileUploader;
import com.evvirio.echat.app.api.update.AppUpdateApi;
import com.evvirio.echat.app.api.update.AppUpdateListener;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.MenuItem;
import com.evvirio.echat.app.net.session.LogoutCallback;
import com.evvirio.echat.app.net.session.LogoutRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for every row, so all taps funnel through the single
 * onClick switch on view id.
 */
public final class SettingFragment extends BaseFragment implements
		OnClickListener {
	private Button btn_logout;
	private ImageView ivhead;
	TextView txtname;
	private TextView txtrole, txtphone, txt_myxxx;
	private TextView txtidentity;
	private TextView txt_ver;
	private RelativeLayout layout_chg_pwd, layout_chk_ver, layout_audio,
			layout_modify_mobile, layout_mobile_public, layout_swichrole,
			layout_myclasses;
	/**
	 * Profile on display: replaced by the cached copy and then by each successful account request,
	 * and left null if both fail.
	 */
	ChatType mUserinfo;
	/**
	 * Address opened by the classes row; only refreshViewDisplay sets it, chosen by role value, so
	 * it stays null until a profile has been displayed.
	 */
	private String url;

	private View contentView;
	private static final String TAG = SettingFragment.class.getSimpleName();

	/**
	 * Camera and gallery results arrive at the fragment, and forwarding them lets the helper
	 * finish the pick; the null check covers results that come in before onCreateView created the
	 * helper.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mGetImageTools != null) {
			mGetImageTools.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach start ...");
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; ids not listed fall through with no action.
		switch (v.getId()) {
		case R.id.ll_sms_receive_setting:
			Intent intentSetReceiveLevel = new Intent(getActivity(),
					SmsReceiveSettingActivity.class);
			startActivity(intentSetReceiveLevel);
			break;

		// Opens the shared web view screen with title, url and needTicket extras passed by key;
		// the mobile and classes rows use the same three keys.
		case R.id.layout_chpwd:
			Intent intentModifyPwd = new Intent(getActivity(),
					CommonLoginWebviewActivity.class);
			Bundle bdChangePwd = new Bundle();
			bdChangePwd.putString("title", "修改密码");
			bdChangePwd.putInt("needTicket", 1);
			bdChangePwd.putString("url",
					"https://m.campus.example/setup/account/chgPassword.html");
			bdChangePwd.putInt("needTicket", 1);
			intentModifyPwd.putExtras(bdChangePwd);
			startActivity(intentModifyPwd);

			break;
		case R.id.layout_chversion:
			chkAppNeedUpdate();
			break;
		case R.id.layout_modify_moblie:
			Intent intentModifyMobile = new Intent(getActivity(),
					CommonLoginWebviewActivity.class);
			Bundle bd = new Bundle();
			bd.putString("title", "修改手机号码");
			bd.putInt("needTicket", 1);
			bd.putString("url",
					"https://m.campus.example/setup/account/chgMobile.html");
			bd.putInt("needTicket", 1);
			intentModifyMobile.putExtras(bd);
			startActivity(intentModifyMobile);

			break;
		case R.id.layout_swichrole:
			Intent intentSwichRole = new Intent(getActivity(),
					ToolsSwichRoleActivity.class);
			startActivity(intentSwichRole);

			break;
		case R.id.layout_mobile:
			Intent intent = new Intent(getActivity(),
					ToolsMobilePublicActivity.class);
			intent.putExtra("user", mUserinfo);
			startActivity(intent);
			break;

		// The title comes from the row's current label and the url from the field set in
		// refreshViewDisplay, so both match the role value last displayed.
		case R.id.txt_myclasses:
			Intent intent3 = new Intent(getActivity(),
					CommonLoginWebviewActivity.class);
			Bundle b = new Bundle();
			b.putString("title", txt_myxxx.getText().toString());
			b.putString("url", url);
			b.putInt("needTicket", 1);
			intent3.putExtras(b);
			startActivity(intent3);
			break;
		case R.id.layout_audio:
			startActivity(new Intent(getActivity(),
					PushMsgNotifySettingActivity.class));
			break;
		case R.id.btn_logout:
			logout();
			break;
		// An avatar tap shows the two-entry menu built in onCreateView, anchored to the head
		// image.
		case R.id.iv_head:
			((BaseActivity) getActivity()).showPopupMenu(
					mContactsMenuItemList, ivhead);
			break;
		case R.id.txt_name:
			Intent intentChangeName = new Intent(getActivity(),
					SettingChangeNameActivity.class);
			// Sends an empty string when no profile is loaded yet, so the extra is never null.
			intentChangeName.putExtra("url",
					mUserinfo != null ? mUserinfo.getAvatarUrl() : "");
			startActivity(intentChangeName);
			break;
		}
	}

	/**
	 * Entries for the avatar popup; onCreateView clears and refills them each time, so recreating
	 * the view never duplicates entries.
	 */
	private final List<MenuItem> mContactsMenuItemList = new ArrayList<MenuItem>(
			0);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView start ...");
		// Created before any click is possible, because the menu entries and onActivityResult both
		// use it.
		mGetImageTools = new GetImageTools((BaseActivity) getActivity());
		// Inflating with a null root means the layout's own root layout parameters are not
		// resolved against container.
		contentView = inflater.inflate(R.layout.menu_tab_info, null);
		ivhead = (ImageView) contentView.findViewById(R.id.iv_head);
		txtname = (TextView) contentView.findViewById(R.id.txt_name);
		txtrole = (TextView) contentView.findViewById(R.id.txt_role);
		txtphone = (TextView) contentView.findViewById(R.id.txt_phone);
		txtidentity = (TextView) contentView.findViewById(R.id.txt_ldentity);
		txt_myxxx = (TextView) contentView.findViewById(R.id.txt_myxxx);
		txt_ver = (TextView) contentView.findViewById(R.id.txt_ver);
		txt_ver.setText("版本: " + AppUtils.getVersionName(getActivity()));
		btn_logout = (Button) contentView.findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		layout_swichrole = (RelativeLayout) contentView
				.findViewById(R.id.layout_swichrole);
		layout_mobile_public = (RelativeLayout) contentView
				.findViewById(R.id.layout_mobile);
		layout_myclasses = (RelativeLayout) contentView
				.findViewById(R.id.txt_myclasses);
		layout_modify_mobile = (RelativeLayout) contentView
				.findViewById(R.id.layout_modify_moblie);
		layout_chk_ver = (RelativeLayout) contentView
				.findViewById(R.id.layout_chversion);
		layout_chg_pwd = (RelativeLayout) contentView
				.findViewById(R.id.layout_chpwd);
		layout_audio = (RelativeLayout) contentView
				.findViewById(R.id.layout_audio);

		// This row's field is declared further down; it must be bound here before
		// refreshViewDisplay sets its visibility.
		layout_sms_receive_setting = (RelativeLayout) contentView
				.findViewById(R.id.ll_sms_receive_setting);

		layout_sms_receive_setting.setOnClickListener(this);

		layout_chg_pwd.setOnClickListener(this);
		layout_chk_ver.setOnClickListener(this);
		layout_modify_mobile.setOnClickListener(this);
		layout_swichrole.setOnClickListener(this);
		layout_mobile_public.setOnClickListener(this);
		layout_audio.setOnClickListener(this);
		layout_myclasses.setOnClickListener(this);
		ivhead.setOnClickListener(this);
		txtname.setOnClickListener(this);

		mContactsMenuItemList.clear();
		// The photo entry starts the camera with a callback that asks for upload confirmation,
		// then hides the popup at once; the file comes back later through that callback.
		mContactsMenuItemList.add(new MenuItem("拍照", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGetImageTools
						.doCamera(new GetImageTools.GetImageCallback() {

							@Override
							public void handleGetImageResult(File file) {
								doConfirmUploadPic(file);
							}

						});
				((BaseActivity) getActivity()).hidePopupMenu();
			}
		}));
		// The gallery entry follows the same path as the camera entry: the picked file goes to the
		// confirmation dialog, and the popup closes immediately.
		mContactsMenuItemList.add(new MenuItem("从手机相册选择",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mGetImageTools
								.doSelectPic(new GetImageTools.GetImageCallback() {

									@Override
									public void handleGetImageResult(File file) {
										doConfirmUploadPic(file);
									}

								});
						((BaseActivity) getActivity()).hidePopupMenu();
					}
				}));

		// Runs after all views are bound, because the cache load may call refreshViewDisplay
		// synchronously.
		init();
		return contentView;
	}

	/**
	 * The dialog cannot be dismissed by back or outside tap; only the positive button proceeds,
	 * opening a loading overlay that the upload listener closes.
	 */
	final void doConfirmUploadPic(final File file) {
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("你是否准备上传新的头像？").setCancelable(false)
				.setPositiveButton("是的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((BaseActivity) getActivity()).openLoading("正在上传新头像...");
						doUploadPic(file);
					}
				})
				.setNegativeButton("点错了,取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Two chained requests: upload the file, and on code 0 send the returned file address together
	 * with the name currently shown in txtname as the new base info; a null file does nothing.
	 */
	final void doUploadPic(final File file) {
		if (file != null) {
			FileUploader fileUploader = new FileUploader(getActivity());
			fileUploader
					.uploadFile(new FileUploadListener() {
						@Override
						public void handleUploadFileHttpRequestResult(
								int resultCode, String resultMessage,
								final String fileUrl) {
							((BaseActivity) getActivity()).closeLoading();
							// Code 0 means success throughout this class; any other code shows a
							// fixed failure toast.
							if (resultCode == 0) {
								AccountApi accountApi = new AccountApi(
										getActivity());
								accountApi
										.updateBaseInfo(
												new UpdateBaseInfoListener() {
													@Override
													public void handleUpdateBaseInfoResult(
															int resultCode,
															String resultMessage) {
														// The local profile takes the new avatar address
														// only after the server accepts it; the redraw then
														// reloads the head image from that address.
														if (resultCode == 0) {
															if (mUserinfo != null) {
																mUserinfo
																		.setAvatarUrl(fileUrl);
															}
															refreshViewDisplay();
															ToastUtils
																	.show(getActivity(),
																			"修改头像信息成功");
														} else {
															ToastUtils
																	.show(getActivity(),
																			"修改头像信息失败");
														}
													}
												},
												fileUrl, txtname.getText()
														.toString());
							} else {
								ToastUtils.show(getActivity(),
										"上传失败");
							}
						}
					}, file);
		}
	}

	/**
	 * The cached profile gives an immediate display, and the server copy replaces it only on code
	 * 0, otherwise the cached view stays. onCreateView and onResume both call this, so the request
	 * runs twice when the fragment first appears.
	 */
	private void init() {
		loadUserInfoFromCache();
		AccountApi accountApi = new AccountApi(getActivity());
		accountApi.getAccountInfo(new AccountInfoListener() {
			@Override
			public void handleGetUserInfoResult(int resultCode,
					String resultMessage, ChatType object) {
				if (resultCode == 0) {
					mUserinfo = object;
					refreshViewDisplay();
				}
			}
		});
	}

	/**
	 * The cache file name is derived from the logged-in target id, so each account reads its own
	 * file; any read or cast failure is swallowed and leaves mUserinfo unchanged.
	 */
	private void loadUserInfoFromCache() {
		int loginedTargetId = Account
				.getLoginedTargetId(getActivity());
		String accountFileName = CacheFileNames.userInfoFile(loginedTargetId);
		try {
			ChatType tmpUserInfo = (ChatType) ObjectCacheUtils
					.readObject(getActivity(), accountFileName);
			if (tmpUserInfo != null) {
				mUserinfo = tmpUserInfo;
				refreshViewDisplay();
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * The local session is cleared and the login screen opened whatever code the server returns.
	 * The host must be LoginedHomeActivity for the casts to hold.
	 */
	private void logout() {
		((LoginedHomeActivity) getActivity()).openLoading("正在注销..");
		LogoutRequest request = new LogoutRequest(getActivity());
		request.requestLogout(new LogoutCallback() {
			@Override
			public void handleLoginOutHttpQueryResult(int resultCode,
					String resultMessage) {
				((LoginedHomeActivity) getActivity()).closeLoading();
				// 注销
				Account.logout(getActivity());
				// 返回到登录界面
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	/**
	 * Sms receive setting row, bound in onCreateView; its visibility depends on the profile level.
	 */
	private RelativeLayout layout_sms_receive_setting = null;

	/**
	 * Does nothing while no profile is loaded; it writes into views bound in onCreateView, so it
	 * must not run before them.
	 */
	final void refreshViewDisplay() {
		if (mUserinfo != null) {
			txtname.setText(mUserinfo.getName());
			txtphone.setText(mUserinfo.getRemark());

			// Concatenates a label for each true flag. For example, isOnline and isStarred true
			// give "家长  学生", while isMuted alone gives "  同事" with leading spaces.
			String identityText = "";
			if (mUserinfo.isOnline()) {
				identityText += "家长";
			}
			if (mUserinfo.isMuted()) {
				identityText += "  同事";
			}
			if (mUserinfo.isStarred()) {
				identityText += "  学生";
			}

			txtidentity.setText(identityText);
			// getUnreadCount picks the role: 1 shows 家长 and hides the mobile-public row; 2 shows
			// 教师 with both rows visible; 3 shows 学生 like 1. Any other value hides both rows, sets
			// the completion page, and leaves txtrole with its previous text.
			switch (mUserinfo.getUnreadCount()) {
			case 1:
				txtrole.setText("家长");
				layout_mobile_public.setVisibility(View.GONE);
				layout_swichrole.setVisibility(View.VISIBLE);
				txt_myxxx.setText("我的孩子");
				url = "https://m.campus.example/setup/complete/parentInfo.html";
				break;
			case 2:
				txtrole.setText("教师");
				url = "https://m.campus.example/setup/complete/teacherInfo.html";
				txt_myxxx.setText("我的学校班级");
				layout_mobile_public.setVisibility(View.VISIBLE);
				layout_swichrole.setVisibility(View.VISIBLE);
				break;
			case 3:
				txtrole.setText("学生");
				txt_myxxx.setText("我的学校班级");
				url = "https://m.campus.example/setup/complete/studentInfo.html";
				layout_mobile_public.setVisibility(View.GONE);
				layout_swichrole.setVisibility(View.VISIBLE);
				break;
			default:
				layout_mobile_public.setVisibility(View.GONE);
				layout_swichrole.setVisibility(View.GONE);
				txt_myxxx.setText("完善我的身份");
				url = "https://m.campus.example/setup/complete/main.html";
				break;
			}

			// AQuery finds the head image by id through the activity's views, not through
			// contentView.
			AQuery aq = new AQuery(getActivity());
			aq.id(R.id.iv_head).image(mUserinfo.getAvatarUrl());

			// A negative level hides the sms receive row; zero or above shows it.
			if (mUserinfo.getLevel() < 0) {
				layout_sms_receive_setting.setVisibility(View.GONE);
			} else {
				layout_sms_receive_setting.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume start ...");
		super.onResume();
		// Reloads on every resume, so changes made on screens opened from here appear on return.
		init();
	}

	/**
	 * Only logs; the fragment saves no state of its own, and the profile is reloaded on resume.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState start ...");
		super.onSaveInstanceState(outState);
	}

	/**
	 * 获取更新信息
	 */
	private void chkAppNeedUpdate() {
		((BaseActivity) getActivity()).openLoading("正在检查新版本...");

		// Stores the time of this manual check before the request, so it is written even when the
		// request fails.
		GlobalSettings.setLong(getActivity(), "chk_update_timestamp", System.currentTimeMillis());

		AppUpdateApi appUpdateApi = new AppUpdateApi(
				getActivity());
		appUpdateApi
				.checkUpdate(new AppUpdateListener() {
					@Override
					public void handleChkAppUpdateHttpRequestResult(
							int resultCode, String resultMessage,
							int newVersionCode, String newVersionTitle,
							String newVersionDesc, int enforce,
							String newVersionName, String newVersionUrl) {
						((BaseActivity) getActivity())
								.closeLoading();
						// On failure the server's resultMessage is shown; on success every field
						// goes to chkHintAppUpdate.
						if (resultCode == 0) {
							chkHintAppUpdate(newVersionCode,
									newVersionTitle, newVersionDesc, enforce,
									newVersionName, newVersionUrl);
						} else {
							ToastUtils
									.show(getActivity(),
											resultMessage);
						}
					}
				});
	}

	/**
	 * A newVersionCode of zero or less means no newer build. Otherwise the dialog appears only
	 * when both name and url are non-empty, and with either empty nothing is shown; enforce does
	 * not change the dialog.
	 */
	final void chkHintAppUpdate(final int newVersionCode,
			String newVersionTitle, String newVersionDesc, int enforce,
			final String newVersionName, final String newVersionUrl) {
		if (newVersionCode <= 0) {
			ToastUtils.show(getActivity(),
					"您使用的已经是最新版本了！");
			return;
		} else if (!StringUtils.isEmpty(newVersionName)
				&& !StringUtils.isEmpty(newVersionUrl)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(newVersionTitle)
					.setMessage(newVersionDesc)
					.setCancelable(false)
					.setPositiveButton("立即升级",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Starts the download through the host activity with the
									// version name and address, then confirms with a toast.
									dialog.dismiss();
									((BaseActivity) getActivity())
											.startDownloadApk(newVersionName,
													newVersionUrl);
									ToastUtils.show(getActivity(),
											"已经开始下载");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			return;
		} else {
			return;
		}
	}

	/**
	 * Image helper created in onCreateView and null before it; onActivityResult checks for that.
	 */
	GetImageTools mGetImageTools = null;
}
