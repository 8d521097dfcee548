/*
 * Runs one chat conversation screen: it shows the message history for mSessionChatTarget, sends
 * text, picture and voice messages, and for mass-send groups sends at a chosen time or cancels a
 * pending send. onCreate builds the views, fills the list from the local cache and then from the
 * server, and loads any public-account menu; onResume reloads the session info each time. Every
 * fetched page passes through refreshMsgLastAndFirstTimestamp, whose newest and oldest createTime
 * become the cursors for later "newer" and "older" fetches. It then goes through
 * insertListToMsgListEnd or insertListToMsgListHead, which keep mMsgList and mMsgIdSet in step so
 * that no message id is shown twice. Voice recording is driven by the record button's touch
 * events, with a Timer thread posting once-a-second ticks to mHandler on the UI thread.
 */
package com.evvirio.echat.app.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.StorageUtil;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.util.common.SessionState;
import com.evvirio.echat.app.http.BaseListResultListener;
import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.api.chat.ChatGroupInviteApi;
import com.evvirio.echat.app.api.chat.ChatGroupInviteListener;
import com.evvirio.echat.app.api.chat.ChatMsgListFetcher;
import com.evvirio.echat.app.api.chat.ChatMsgListListener;
import com.evvirio.echat.app.api.chat.ChatSessionInfoCallback;
import com.evvirio.echat.app.api.chat.ChatSessionInfoRequest;
import com.evvirio.echat.app.api.chat.FileUploadListener;
import com.evvirio.echat.app.api.chat.FileUploader;
import com.evvirio.echat.app.api.chat.MsgCancelSender;
import com.evvirio.echat.app.api.chat.MsgDetailClient;
import com.evvirio.echat.app.api.chat.MsgDetailListener;
import com.evvirio.echat.app.api.chat.PublicAccountMenuClient;
import com.evvirio.echat.app.api.chat.SendChatMsgApi;
import com.evvirio.echat.app.api.chat.SendChatMsgListener;
import com.evvirio.echat.app.api.chat.SetSessionReadApi;
import com.evvirio.echat.app.api.chat.SetSessionReadListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.ConversationItem;
import com.evvirio.echat.app.model.MenuItem;
import com.evvirio.echat.app.push.Notifier;
import com.evvirio.echat.app.push.SessionManager;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.activity.common.GetImageTools;
import com.evvirio.echat.app.activity.contacts.SelectUsersFromContactsActivity;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;
import com.evvirio.echat.app.view.xlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 聊天会话界面
 */
public class ChatSessionActivity extends BaseLoginActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener {

	// ===========================================================
	// Constants
	// ===========================================================

	static final String TAG = ChatSessionActivity.class.getSimpleName();

	/**
	 * VOICE FILE MAX DURATION SECOND
	 */
	private static final int RECORD_VOICE_MAX_DURATION_SECOND = 60;
	
	/**
	 * 录音时检测间隔时间，检测录音的时长，在1000的整数倍
	 */
	private static final long RECORD_VOICE_CHECK_INTERVAL_MILLISECOND = 1000;
	
	/**
	 * RECORD_VOICE_MIN_DURATION_MILLISECOND
	 */
	private static final long RECORD_VOICE_MIN_DURATION_MILLISECOND = 1000;

	/**
	 * 取消录音的Y方向的距离
	 */
	private static final float CANCEL_RECORD_VOICE_MIN_Y_DISTANCE = 200;

	// ===========================================================
	// Fields
	// ===========================================================
	
	/**
	 * XListView
	 */
	XListView mMsgListView = null;
	
	/**
	 * 消息列表适配器
	 */
	ChatSessionAdapter mChatSessionAdapter = null;
	
	/**
	 * Message List
	 */
	final LinkedList<Conversation> mMsgList = new LinkedList<Conversation>();
	
	/**
	 * 已加入列表的消息id
	 */
	final Set<Long> mMsgIdSet = new HashSet<Long >(0);
	
	/**
	 * 消息输入框
	 */
	private EditText mEtMsgContent = null;

	/**
	 * 聊天对方的
	 */
	ChatType mSessionChatTarget = null;
	
	/**
	 * 是否需要把该会话加到会话列表中
	 */
	boolean mAddSessionToSessionList = false;
	
	/**
	 * 单位：毫秒
	 */
	private long mLastReceiveMsgTimestamp = 0;
	
	/**
	 * 单位：毫秒
	 */
	private long mFirstReceiveMsgTimestamp = Long.MAX_VALUE;
	
	/**
	 * Built in onCreate before the first load. All three list fetches go through it with the
	 * target id, a timestamp cursor, a flag (1 for newer pages, 0 for older ones) and 10 as the
	 * last argument.
	 */
	private ChatMsgListFetcher mChatMsgListHttpQuery = null;
	
	/**
	 * Set once in onCreate. Each fetched message whose chat type carries this id is flagged as the
	 * user's own in refreshMsgLastAndFirstTimestamp.
	 */
	private int mLoginedTargetId = 0;
	
	/**
	 * 通讯录按钮上下文菜单
	 */
	private final List<MenuItem> mContactsMenuItemList = new ArrayList<MenuItem>(0);
	
	/**
	 * 录音相关
	 */
	private MediaRecorder mMediaRecorder = null;
	/**
	 * Each recording sets this to "record-voice-" plus the current millis plus ".3gp". The path
	 * built from it is used for recording, uploading and deleting.
	 */
	private String mRecordVoiceName = "";

	/**
	 * Shows the date picked in the scheduled-send panel as year-month-day, with the month counted
	 * from 1.
	 */
	Button btn_will_send_date;

	/**
	 * Shows the picked time as hour:minute. Values are not zero-padded, so 9 and 5 show as "9:5".
	 */
	Button btn_will_send_time;

	/**
	 * Its touch listener starts recording on finger down and stops it on finger up.
	 */
	private Button btn_record_voice = null;

	/**
	 * Y positions of the finger at press and at release. isCancelRecordVoice compares the two to
	 * detect an upward slide.
	 */
	float mStartRecordVoiceEventY = 0, mStopRecordVoiceEventY = 0;

	/**
	 * Wall-clock millis at start and at stop. Their difference is checked against the one-second
	 * minimum and sent as the voice message duration.
	 */
	private long mStartRecordVoiceTimestamp = 0, mStopRecordVoiceTimestamp = 0;

	
	/**
	 * Seconds left before the automatic stop. The timer thread decrements it and mHandler reads
	 * it, so it starts at 60 and reaches 0 after 60 ticks.
	 */
	int mRecordVoiceRemainSecond = RECORD_VOICE_MAX_DURATION_SECOND;

	/**
	 * Visible only while the target's status code is 0; otherwise the whole input area is hidden.
	 */
	private LinearLayout layout_send_msg = null;

	/**
	 * Zero means send now. doConfirmWillSendDatetime sets it to the picked moment, and it returns
	 * to zero on cancel and after every send.
	 */
	private long mWillSendTimestamp = 0;

	private TextView tv_session_name = null;
	
	/**
	 * Created in initViews. onActivityResult hands every result to it so the camera and gallery
	 * callbacks can fire.
	 */
	private GetImageTools mGetImageTools = null;

	/**
	 * 消息列表是否停在底部
	 */
	boolean mMsgListViewScrollBottom = false;

	/**
	 * 公众号菜单
	 */
	List<MenuItem> mPublicAccountMenuList = null;

	/**
	 * Top bar that holds up to three public-account menu slots. It is hidden for any other kind of
	 * chat.
	 */
	private RelativeLayout mLayoutMenus = null;
	
	private ImageView iv_func_camera, iv_func_select_pic,
			iv_func_set_will_send_time;
	
	/**
	 * Picker values with the month counted from 1. A year of 0 means nothing has been picked yet,
	 * which doSetWillSendTime checks.
	 */
	int mWillSendMinute, mWillSendHour, mWillSendYear, mWillSendMonth,
			mWillSendDay;

	/**
	 * The send button is disabled while the scheduled-send panel is open. Confirming, cancelling
	 * or switching to voice input enables it again.
	 */
	private Button btn_send_msg, btn_cancel_will_send_datetime, btn_confirm_will_send_datetime;

	private RelativeLayout layout_send_txt_msg;

	/**
	 * Hint under the recording overlay. mHandler switches it to a countdown in the last ten
	 * seconds.
	 */
	TextView tv_record_voice_hint;

	private LinearLayout layout_record_voice, layout_timer_send_info, layout_set_timer_send_info;

	/**
	 * 语音/文字输入切换、更多功能
	 */
	private ImageView iv_display_record_voice, iv_more_funcs;

	private LinearLayout layout_more_func;

	/**
	 * 录音中提示
	 */
	private LinearLayout layout_voice_recording;

	/**
	 * 定时发送时间
	 */
	private TextView tv_will_send_time;

	/**
	 * 录音计时：剩余不足10秒时提示剩余秒数，到达60秒时自动停止录音
	 */
	final Handler mHandler = new Handler(){

		// The Handler is built with the no-argument constructor while the activity is created, so
		// it uses that thread's looper, and ticks posted from the Timer thread are handled where
		// views may be touched.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 录音时长检测
			case 1008:
				// The timer task posts only while the counter is 0 or more, so the tick that
				// brings it to 0 is the last one and stops the recording. Trace: after 51 ticks
				// the counter is 9 and the hint reads "还可以说 9 秒"; after 60 ticks it is 0 and
				// recording stops.
				if(mRecordVoiceRemainSecond<=0){
					ToastUtils.show(ChatSessionActivity.this, "录音最长60秒");
					stopRecordVoice();
					tv_record_voice_hint.setText("手指上滑，取消发送");
				} else {
					if(mRecordVoiceRemainSecond<10){
						tv_record_voice_hint.setText("还可以说 "+mRecordVoiceRemainSecond+" 秒");
					} else {
						tv_record_voice_hint.setText("手指上滑，取消发送");	
					}
				}
				break;

			default:
				break;
			}
			// Passes the message on to the base Handler after the switch, for every message code.
			super.handleMessage(msg);
		}

	};

	/**
	 * mMonitorRecordVoiceMaxDurationTimeTask
	 */
	private TimerTask mMonitorRecordVoiceMaxDurationTimeTask = null;
	
	/**
	 * mMonitorRecordVoiceMaxDurationTimer
	 */
	private Timer mMonitorRecordVoiceMaxDurationTimer = null;

	/**
	 * Asks the server to withdraw a scheduled message by its id. On status 0 the local copy's
	 * state becomes 2, which also drops it from the long-press cancel option because that option
	 * needs state 0.
	 */
	final void doCancelMsgSend(final Conversation chatMsg) {
		if (chatMsg != null) {
			// Blocks the screen with a loading indicator until the server answers; the callback
			// closes it on both success and failure.
			openLoading("正在提交数据......");
			MsgCancelSender sender = new MsgCancelSender(this);
			sender.cancelMsg(new SimpleResultListener() {

				@Override
				public void handleSimpleHttpQueryResult(int status, String message) {
					closeLoading();
					if (status == 0) {
						chatMsg.setState(2);
						ToastUtils.show(ChatSessionActivity.this, "取消发送成功");
						mChatSessionAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.show(ChatSessionActivity.this, message);
					}
				}
			}, chatMsg.getMsgId());
		}
	}

	/**
	 * Clearing the timestamp returns to immediate sending. Both scheduling panels are hidden and
	 * the send button that doSetWillSendTime disabled is enabled again.
	 */
	private void doCancelWillSendDatetime() {
		mWillSendTimestamp = 0;
		layout_set_timer_send_info.setVisibility(View.GONE);
		layout_timer_send_info.setVisibility(View.GONE);
		btn_send_msg.setEnabled(true);
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps, so only the two buttons close it,
	 * and only the positive one sends the cancel request.
	 */
	final void doConfirmCancelMsgSend(final Conversation chatMsg) {
		if(chatMsg!=null){
			new AlertDialog.Builder(ChatSessionActivity.this)
			.setTitle("提示")
			.setMessage("您确实要取消该消息的发送吗？")
			.setCancelable(false)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							doCancelMsgSend(chatMsg);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();

						}
					}).create().show();			
		}

	}
	/**
	 * Starts from the current moment and overwrites year, month, day, hour and minute, so seconds
	 * and milliseconds carry over from now. The stored month is counted from 1, so picking month 3
	 * sets Calendar month 2.
	 */
	private void doConfirmWillSendDatetime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, mWillSendDay);
		cal.set(Calendar.MINUTE, mWillSendMinute);
		cal.set(Calendar.HOUR_OF_DAY, mWillSendHour);
		cal.set(Calendar.MONTH, mWillSendMonth - 1);
		cal.set(Calendar.YEAR, mWillSendYear);

		Date date = cal.getTime();
		// The result is stored as epoch millis. sendMsg later uses it as the message timestamp
		// instead of the current time.
		mWillSendTimestamp = date.getTime();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		// Shows the chosen moment in the info bar, hides the picker panel and enables sending
		// again.
		tv_will_send_time.setText(format.format(date));

		layout_set_timer_send_info.setVisibility(View.GONE);
		layout_timer_send_info.setVisibility(View.VISIBLE);
		btn_send_msg.setEnabled(true);
	}
	
	/**
	 * 第一次刷新信息列表时调用，不带更新时间戳
	 */
	private void doFirstLoadNewMsgList(){
		// The cached list is shown first for a quick display. The server fetch then uses a
		// timestamp of 0 and flag 1, and its result replaces whatever the cache supplied.
		if(mSessionChatTarget!=null){
			// 1、先从缓存中加载
			loadMsgListFromCache();
			
			// 2、从服务器加载最新消息列表
			mChatMsgListHttpQuery.fetchMsgList(
					new ChatMsgListListener(){

						@Override
						public void handleChatMsgListHttpQueryResult(int status,
								String message, List<Conversation> chatMsgs) {
							// The in-memory list and the id set are cleared together, so none of
							// the cached messages survive and none of their ids can block a fresh
							// copy.
							if(status==0){
								// 1、先清空内存中数据 2、清空 mMsgIdSet
								mMsgList.clear();
								mMsgIdSet.clear();
								
								// Cursors are updated before insertion, so the next "newer" fetch
								// starts after the newest message of this page.
								refreshMsgLastAndFirstTimestamp(chatMsgs);
								
								// 显示新消息，滚动到底部
								mMsgListViewScrollBottom = true;
								insertListToMsgListEnd(chatMsgs);
								
								// The session is marked read only after a successful load; a
								// failure shows the server's message and leaves the unread count
								// alone.
								setSessionMsgReaded();
							} else {
								ToastUtils.show(ChatSessionActivity.this, message);
							}
						}
						
					}, mSessionChatTarget.getTargetId(), 0, 1, 10);
			
		}
	}

	/**
	 * Opens a URL in the in-app web view, always with needTicket set to 1. Public-account menu
	 * items pass their subtitle as the URL.
	 */
	final void doOpenUrl(String title, String url) {
		Intent i = new Intent(ChatSessionActivity.this,
				CommonLoginWebviewActivity.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		i.putExtra("needTicket", 1);
		startActivity(i);
	}
	
	/**
	 * Runs after the rename screen returns OK. The new name is taken from SessionState.currentKey
	 * and stored on the target before it is shown.
	 */
	private void doRefreshSessionName() {
		if (mSessionChatTarget != null) {
			// 更新 target
			mSessionChatTarget.setName(SessionState.currentKey);

			tv_session_name.setText(mSessionChatTarget.getName());
		}
	}

	/**
	 * Each time the picker opens, the stored date is first reset to today, so a date picked
	 * earlier is not used as the starting point. If parsing fails, the exception is ignored and
	 * the old values stay.
	 */
	private void doSelectWillSendDate() {
		Date date = new Date();

		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy",
				Locale.CHINA), monthFormat = new SimpleDateFormat("MM",
				Locale.CHINA), dateFormat = new SimpleDateFormat("dd",
				Locale.CHINA);
		try {
			mWillSendYear = Integer.valueOf(yearFormat.format(date));
			mWillSendMonth = Integer.valueOf(monthFormat.format(date));
			mWillSendDay = Integer.valueOf(dateFormat.format(date));
		} catch (Exception e) {

		}
		// DatePickerDialog counts months from 0, so the stored month is lowered by one on the way
		// in and raised by one in the callback. A picked monthOfYear of 0 is stored as 1.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int monthOfYear,
					int dayOfMonth) {
				mWillSendYear = year;
				mWillSendMonth = monthOfYear + 1;
				mWillSendDay = dayOfMonth;
				btn_will_send_date.setText(mWillSendYear + "-" + mWillSendMonth
						+ "-" + mWillSendDay);
			}
		}, mWillSendYear, mWillSendMonth - 1, mWillSendDay).show();
	}

	/**
	 * Same pattern as the date picker: the stored hour and minute reset to now before the dialog
	 * opens, and the dialog runs in 24-hour mode.
	 */
	private void doSelectWillSendTime() {
		Date date = new Date();
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.CHINA), minuteFormat = new SimpleDateFormat(
				"mm", Locale.CHINA);
		try {
			mWillSendHour = Integer.valueOf(hourFormat.format(date));
			mWillSendMinute = Integer.valueOf(minuteFormat.format(date));
		} catch (Exception e) {

		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker timepicker, int hour, int minute) {
				mWillSendHour = hour;
				mWillSendMinute = minute;
				btn_will_send_time.setText(mWillSendHour + ":" + mWillSendMinute);
			}
		}, mWillSendHour, mWillSendMinute, true).show();
	}

	/**
	 * 定时发送功能
	 */
	private void doSetWillSendTime() {
		if (mWillSendYear == 0) {
			// Nothing picked yet: confirming without the pickers means the current date and time.
			Calendar now = Calendar.getInstance();
			mWillSendYear = now.get(Calendar.YEAR);
			mWillSendMonth = now.get(Calendar.MONTH) + 1;
			mWillSendDay = now.get(Calendar.DAY_OF_MONTH);
			mWillSendHour = now.get(Calendar.HOUR_OF_DAY);
			mWillSendMinute = now.get(Calendar.MINUTE);
		}
		// The send button stays disabled until the panel is confirmed or cancelled, so nothing can
		// be sent with a half-chosen time.
		layout_set_timer_send_info.setVisibility(View.VISIBLE);
		btn_send_msg.setEnabled(false);
	}

	/**
	 * Toggles the extra-functions panel between visible and gone.
	 */
	private void doShowMoreFuncs() {
		if(layout_more_func.getVisibility()==View.VISIBLE){
			layout_more_func.setVisibility(View.GONE);
		} else {
			layout_more_func.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showOrHideVoice
	 */
	private void doShowOrHideVoice() {
		// Text input visible means the tap switches to voice: the keyboard, the more button and
		// the more panel are hidden. Tapping again brings the text input back.
		if (layout_send_txt_msg.getVisibility() == View.VISIBLE) {
			iv_more_funcs.setVisibility(View.GONE);
			
			iv_display_record_voice.setImageResource(R.drawable.message_icon_keyboard);
			layout_send_txt_msg.setVisibility(View.GONE);
			layout_record_voice.setVisibility(View.VISIBLE);
			// 隐藏输入法键盘
			doHideSoftInput();

			// 隐藏更多功能
			layout_more_func.setVisibility(View.GONE);
			
			// Enables the send button again in case the scheduling panel had disabled it.
			btn_send_msg.setEnabled(true);
		} else {
			iv_more_funcs.setVisibility(View.VISIBLE);
			
			iv_display_record_voice.setImageResource(R.drawable.message_icon_voice);
			layout_send_txt_msg.setVisibility(View.VISIBLE);
			layout_record_voice.setVisibility(View.GONE);
		}
	}

	/**
	 * 上传图片
	 * @param file
	 */
	final void doUploadPic(final File file){
		// A null file, for example when no picture was chosen, does nothing. After a successful
		// upload the returned URL is placed in the message's recipient field, all other text
		// fields are empty, and the message goes through sendMsg.
		if(file!=null){
			openLoading("正在上传图片...");
			FileUploader fileUploader = new FileUploader(this);
			fileUploader.uploadFile(
					new FileUploadListener() {

						@Override
						public void handleUploadFileHttpRequestResult(int status,
								String message, String url) {
							closeLoading();
							// Deletes the file at the current voice recording path once the upload
							// request has finished.
							removeVoiceFile();

							if (status == 0) {
								Conversation msg = new Conversation();
								msg.setContent("");
								msg.setSender("");
								msg.setRecipient(url);
								msg.setTitle("");
								msg.setSummary("");

								sendMsg(msg);
							} else {
								// 上传文件失败，不发送消息
								ToastUtils.show(ChatSessionActivity.this, "上传文件失败");
							}
						}
					}, file);
		}
	}
	
	/**
	 * getVoiceFromSDCardPath
	 * @return
	 */
	private String getRecordVoiceFilePath(){
		// Joins the app storage directory and the current recording name with a "/".
		return new StringBuilder(StorageUtil.getEchatDir()).append("/")
				.append(this.mRecordVoiceName).toString();
	}
	
	/**
	 * 拼接联系人编号为string字符串
	 */
	private String getSelectTargetIds() {
		// Builds a comma-separated id list from the shared selection, skipping null entries. The
		// counter puts commas only between appended ids: ids 3, null and 7 give "3,7".
		StringBuffer strbuf = new StringBuffer("");
		int i = 0;
		for (ChatType chatType : SessionState.sessions) {
			if (chatType != null) {
				if (i > 0) {
					strbuf.append(",");
				}

				strbuf.append(chatType.getTargetId());
				i++;
			}
		}

		return strbuf.toString();
	}

	/**
	 * Must run after setContentView and after mSessionChatTarget is known, because the adapter is
	 * built with the target as it is at this moment.
	 */
	private void initViews() {
		mGetImageTools = new GetImageTools(this);

		LinearLayout layout_hide_softinput = (LinearLayout) this.findViewById(R.id.layout_hide_softinput);
		layout_hide_softinput.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doHideSoftInput();
			}
			
		});

		/* == 菜单 = */
		mLayoutMenus = (RelativeLayout)findViewById(R.id.layout_top_menus);
		// The three slot views are stored in order. refreshPublicMenuList fills slot i with menu
		// i, so at most three top-level menu items are shown.
		mPublicAccountParentMenuViewList.clear();
		mPublicAccountParentMenuViewList.add(findViewById(R.id.layout_menu_item0));
		mPublicAccountParentMenuViewList.add(findViewById(R.id.layout_menu_item1));
		mPublicAccountParentMenuViewList.add(findViewById(R.id.layout_menu_item2));
		
		/* == 名称 = */
		tv_session_name = (TextView) findViewById(R.id.tv_session_name);

		/* =发送 = */
		btn_send_msg = (Button) this.findViewById(R.id.btn_send_msg);
		// Passing this routes clicks to onClick below, which dispatches on the view id.
		btn_send_msg.setOnClickListener(this);
		
		/* == 编辑框 = */
		mEtMsgContent = (EditText) findViewById(R.id.et_msg_content);

		/*== 消息列表 = */
		mMsgListView = (XListView) findViewById(R.id.xlv_chat);
		// Touching the list hides the keyboard. Returning false lets the list still handle the
		// touch and scroll.
		mMsgListView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				doHideSoftInput();
				return false;
			}
			
		});
		
		// 消息列表适配器
		mChatSessionAdapter = new ChatSessionAdapter(this, mMsgList, mSessionChatTarget);
		mMsgListView.setAdapter(mChatSessionAdapter);
		mMsgListView.setXListViewListener(this);
		mMsgListView.setOnItemClickListener(this);
		mMsgListView.setOnItemLongClickListener(this);
		// Pull-up loading is off, so onLoadMore is never triggered. Pull-down refresh loads older
		// messages through onRefresh.
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setPullRefreshEnable(true);
		// The list is emptied before any load, so the first cache or server load sees an empty
		// list.
		mMsgList.clear();
		mChatSessionAdapter.notifyDataSetChanged();
		
		// listview scroll listener
		mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops, the list counts as "at bottom" if the last visible
					// position is within two of the end. With a count of 20, last positions 18 or
					// 19 qualify. This flag decides whether newly arrived messages cause a jump to
					// the end.
					if (view.getLastVisiblePosition() >= view.getCount() - 2) {
						mMsgListViewScrollBottom = true;
					} else {
						mMsgListViewScrollBottom = false;
					}
					Log.i(TAG, "listview scroll bottom: "+mMsgListViewScrollBottom);
					break;
				}				
			}
		});
		/* ---- 录音 ----- */
		layout_voice_recording = (LinearLayout) findViewById(R.id.layout_voice_recording);
		btn_record_voice = (Button) findViewById(R.id.btn_record_voice);
		btn_record_voice
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {

						// Returning true below consumes the whole gesture, which keeps the button
						// receiving the matching up event.
						case MotionEvent.ACTION_DOWN:  
							// 当手指按下的时候 
							mStartRecordVoiceEventY = event.getY();
							startRecordVoice();
							
							break;
						case MotionEvent.ACTION_UP:   
							// 当手指离开的时候 
							mStopRecordVoiceEventY = event.getY(); 
							stopRecordVoice();
							
							break;
						}
						return true;
					}  
					
				});

		layout_send_msg = (LinearLayout) findViewById(R.id.layout_send_msg);

		iv_display_record_voice = (ImageView) this
				.findViewById(R.id.iv_display_record_voice);
		iv_display_record_voice.setOnClickListener(this);
		iv_more_funcs = (ImageView) this.findViewById(R.id.iv_more_funcs);
		iv_more_funcs.setOnClickListener(this);

		/* -- 回复框 + ---- */
		layout_send_txt_msg = (RelativeLayout) this
				.findViewById(R.id.layout_send_txt_msg);

		/* ---- 录音 + ----- */
		layout_record_voice = (LinearLayout) this
				.findViewById(R.id.layout_record_voice);
		
		// Bar that shows the confirmed scheduled-send time; it is hidden again after a send or a
		// cancel.
		this.layout_timer_send_info = (LinearLayout) this.findViewById(R.id.layout_timer_send_info);
		this.tv_will_send_time = (TextView) this.findViewById(R.id.tv_will_send_time);

		/* ---- will send time layout + ----- */
		layout_set_timer_send_info = (LinearLayout) findViewById(R.id.layout_set_timer_send_info);
		btn_will_send_date = (Button) this.findViewById(R.id.btn_will_send_date);
		btn_will_send_date.setOnClickListener(this);
		btn_will_send_time = (Button) this.findViewById(R.id.btn_will_send_time);
		btn_will_send_time.setOnClickListener(this);
		btn_confirm_will_send_datetime = (Button) this.findViewById(R.id.btn_confirm_will_send_datetime);
		btn_confirm_will_send_datetime.setOnClickListener(this);
		btn_cancel_will_send_datetime = (Button) this.findViewById(R.id.btn_cancel_will_send_datetime);
		btn_cancel_will_send_datetime.setOnClickListener(this);

		// ---- more + -----
		this.layout_more_func = (LinearLayout) this
				.findViewById(R.id.layout_more_func);
		iv_func_camera = (ImageView) this.findViewById(R.id.iv_func_camera);
		iv_func_camera.setOnClickListener(this);
		iv_func_select_pic = (ImageView) this
				.findViewById(R.id.iv_func_select_pic);
		iv_func_select_pic.setOnClickListener(this);

		iv_func_set_will_send_time = (ImageView) this
				.findViewById(R.id.iv_func_set_will_send_time);
		iv_func_set_will_send_time.setOnClickListener(this);

		tv_record_voice_hint = (TextView) findViewById(R.id.tv_record_voice_hint);
	}


	/**
	 * 循环插入信息到列表末尾，不插入重复的，插入后进行一次缓存
	 * 
	 * @param chatMsgs
	 */
	final void insertListToMsgListEnd(List<Conversation> chatMsgs) {
		// Skips nulls and any id already in mMsgIdSet, counting only new rows. A page of 5 with 2
		// known ids adds 3. The whole list is saved to cache afterwards, but only if the adapter
		// has at least one row.
		if (chatMsgs != null) {

			int added = 0;
			for (Conversation finalMsg : chatMsgs) {
				if (finalMsg != null) {
					if (!mMsgIdSet.contains(finalMsg.getMsgId())) {
						// 同步到 列表和消息id集合中

						mMsgList.addLast(finalMsg);
						mMsgIdSet.add(finalMsg.getMsgId());
						added++;
					}
				}
			}

			// 刷新
			mChatSessionAdapter.notifyDataSetChanged();
			if (mChatSessionAdapter.getCount() > 0) {
				// 刷新后部
				if (mMsgListViewScrollBottom) {
					// Jumps to the last row only if the user was already at the bottom. Otherwise
					// the scroll position is kept, and while mDisplaying a toast announces the
					// messages just added below, if any.
					mMsgListView.setSelection(mChatSessionAdapter.getCount()-1);					
				} else if(mDisplaying && added > 0) {
					ToastUtils.show(this, "下方有 "+added+" 条新消息");
				}

				saveMsgList2Cache();
			} 
		}
	}

	/**
	 * The reversal changes the caller's list in place. Given [a, b, c] oldest first, it becomes
	 * [c, b, a], and adding each at the front leaves a, b, c at the head in time order. Ids
	 * already present are skipped, as at the tail.
	 */
	final void insertListToMsgListHead(List<Conversation> chatMsgs) {
		if (chatMsgs != null) {
			// 逆序，保证消息按照时间顺序加入
			Collections.reverse(chatMsgs);

			for (Conversation finalMsg : chatMsgs) {
				if (finalMsg != null) {
					if (!mMsgIdSet.contains(finalMsg.getMsgId())) {
						// 同步到 列表和消息id集合中

						mMsgList.addFirst(finalMsg);
						mMsgIdSet.add(finalMsg.getMsgId());
					}
				}
			}

			// 刷新
			mChatSessionAdapter.notifyDataSetChanged();
			// After an older page is added, the list jumps to the top so the user sees the oldest
			// loaded message.
			if (mChatSessionAdapter.getCount() > 0) {
				// 刷新前部
				mMsgListView.setSelection(0);			
				saveMsgList2Cache();
			}
		}	
	}
	
	/**
	 * 添加联系人入群操作
	 */
	private void inviteToChatGroup() {
		// The selected contacts sit in the shared SessionState.sessions. The ids are joined into
		// one string and the selection is cleared before the request, so each selection is used
		// once. An empty selection only shows a toast.
		if (mSessionChatTarget != null) {
			String targetIds = "";
			if (SessionState.sessions.isEmpty()) {
				ToastUtils.show(this, "您没有选择邀请的用户！");
			} else {

				targetIds = getSelectTargetIds();
				SessionState.sessions.clear();

				openLoading("正在提交数据......");
				ChatGroupInviteApi inviteToChatGroup = new ChatGroupInviteApi(this);
				inviteToChatGroup.inviteToChatGroup(
						new ChatGroupInviteListener() {

							@Override
							public void handleInviteToChatGroupResult(int status,
									String message) {
								closeLoading();
								if (status == 0) {
									ToastUtils.show(ChatSessionActivity.this, "邀请成功");
									
								} else {
									ToastUtils.show(ChatSessionActivity.this, "邀请失败，原因："+message);
								}
							}

						}, targetIds, mSessionChatTarget.getTargetId());
			}
		}
	}

	/**
	 * Screen Y grows downward, so start minus stop is positive when the finger moved up. Pressing
	 * at 500 and releasing at 250 gives 250, which is over 200 and cancels; releasing at 350 gives
	 * 150 and sends.
	 */
	private boolean isCancelRecordVoice(){
		// 手指上滑超过一定距离时才认为是取消
		return mStartRecordVoiceEventY-mStopRecordVoiceEventY>CANCEL_RECORD_VOICE_MIN_Y_DISTANCE;
	}
	
	/**
	 * A recording under 1000 ms is dropped: 800 ms counts as too short, 1000 ms does not.
	 */
	private boolean isRecordVoiceTooShort(){
		return mStopRecordVoiceTimestamp-mStartRecordVoiceTimestamp<RECORD_VOICE_MIN_DURATION_MILLISECOND;
	}
	
	/**
	 * Called on every resume. A valid reply replaces mSessionChatTarget with the server's copy and
	 * redraws the title, menus and input area. The addSessionToSessionList extra chooses between
	 * adding the session and adding or updating it.
	 */
	private void loadChatSessionInfo() {
		if(mSessionChatTarget!=null){
			openLoading("正在加载数据......");
			ChatSessionInfoRequest request = new ChatSessionInfoRequest(this);
			request.getChatSessionInfo(new ChatSessionInfoCallback(){

				@Override
				public void handleGetChatSessionInfoHttpQueryResult(int status,
						String message, ConversationItem item) {
					closeLoading();
					
					if(status==0&&item!=null&&item.getChatType()!=null){
						mSessionChatTarget = item.getChatType();
						refreshBaseViews();
						if(mAddSessionToSessionList){
							SessionManager.addSession(item);
						} else {
							SessionManager.addOrUpdateSession(item);
						}
					}
				}}, mSessionChatTarget.getTargetId());
		}
	}
	
	/**
	 * 列表为空时，从缓存加载聊天消息列表
	 */
	private void loadMsgListFromCache(){
		// Reads only when nothing is shown yet. The cache file is keyed by the logged-in id and
		// the target id, and any read or cast failure is ignored, leaving the list empty. Cached
		// messages do not move the timestamp cursors.
		if(mMsgList.isEmpty()){
			String cacheFileName = CacheFileNames.oneSessionMsgListFile(Account.getLoginedTargetId(this), mSessionChatTarget.getTargetId());
			try {
				 List<Conversation>  msgList = (List<Conversation>)ObjectCacheUtils.readObject(this, cacheFileName);
				if(msgList!=null){
					mMsgListViewScrollBottom = true;
					insertListToMsgListEnd(msgList);
				}
			}  catch(Exception e){

			}
		}
	}
	
	/**
	 * Fetches messages newer than the newest createTime seen so far. The scroll-bottom flag is
	 * left as the user set it, so new rows jump into view only if the list was already at the
	 * bottom.
	 */
	private void loadNewMsgList(){
		if(mSessionChatTarget!=null){
			mChatMsgListHttpQuery.fetchMsgList(
					new ChatMsgListListener() {
				
				@Override
				public void handleChatMsgListHttpQueryResult(int status, String message,
						List<Conversation> chatMsgs) {
					if(status==0){
						refreshMsgLastAndFirstTimestamp(chatMsgs);
						insertListToMsgListEnd(chatMsgs);
						setSessionMsgReaded();
					} else {
						ToastUtils.show(ChatSessionActivity.this, message);
					}
				}
				}, mSessionChatTarget.getTargetId(), mLastReceiveMsgTimestamp, 1, 10);			
		} 
	}
	
	/**
	 * Fetches messages older than the oldest createTime seen. Before any server page has arrived,
	 * that cursor is still Long.MAX_VALUE.
	 */
	private void loadOldMsgList(){
		if(mSessionChatTarget!=null){
			mChatMsgListHttpQuery.fetchMsgList(
					new ChatMsgListListener() {
				
				@Override
				public void handleChatMsgListHttpQueryResult(int status, String message,
						List<Conversation> chatMsgs) {
					// The pull-down indicator is stopped and its time label set to the current
					// HH:mm on every reply, whether or not it succeeded.
					mMsgListView.stopLoadMore();
					mMsgListView.stopRefresh();
					SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm", Locale.CHINA);
					mMsgListView.setRefreshTime(formatter.format(new Date()));
					
					if(status==0){
						refreshMsgLastAndFirstTimestamp(chatMsgs);
						insertListToMsgListHead(chatMsgs);
					} else {
						ToastUtils.show(ChatSessionActivity.this, message);
					}
				}
				}, mSessionChatTarget.getTargetId(), mFirstReceiveMsgTimestamp, 0, 10);			
		} 
	}

	/**
	 * 加载公众号菜单列表
	 */
	private void loadPublicAccountMenuList() {
		// Only public accounts request a menu. A failed request leaves mPublicAccountMenuList
		// null, which keeps the menu bar hidden.
		if(mSessionChatTarget!=null&&mSessionChatTarget.isPublicAccount()){
			PublicAccountMenuClient client = new PublicAccountMenuClient(this);
			
			client.getPublicAccountMenu(new BaseListResultListener<MenuItem>(){

				@Override
				public void handleBaseListHttpQueryResult(int status,
						String message, List<MenuItem> list) {
					if(status == 0){
						mPublicAccountMenuList = list;
						
						// 刷新公众号菜单
						refreshPublicMenuList();
					}
				}}, mSessionChatTarget.getTargetId());
		}
	}
	
	/**
	 * 初始化显示的视图，聊天名称等
	 */
	final void refreshBaseViews(){
		// Runs in onCreate and again whenever the server's session info arrives, so the menu list
		// is cleared before it is rebuilt to avoid duplicate entries.
		if(mSessionChatTarget!=null){
			// 聊天标题
			if (mSessionChatTarget != null) {
				// A non-empty signature is shown as the session name in place of the chat name.
				String remark = mSessionChatTarget.getSignature();
				String remarkOrTitle = "";

				if (!StringUtils.isEmpty(remark)) {
					remarkOrTitle = remark;
				} else {
					remarkOrTitle = mSessionChatTarget.getName();
				}
				tv_session_name.setText(remarkOrTitle);
			}

			// Status code 0 shows the input area; any other code hides it, which also stops new
			// messages from being sent on this screen.
			if (mSessionChatTarget.getStatusCode() == 0) {
				layout_send_msg.setVisibility(View.VISIBLE);
			} else {
				layout_send_msg.setVisibility(View.GONE);
			}
			
			if(mSessionChatTarget!=null){
				this.initTopbarBackAndTitle(mSessionChatTarget.getChatName());
			} else {
				this.initTopbarBackAndTitle("聊天");
			}
			
			/* == 通讯录菜单 = */
			mContactsMenuItemList.clear();

			if(mSessionChatTarget!=null){
				// Invite appears only when getCode() is 3, getStatusCode() is 0 and the logged-in
				// id equals getOwnerId(). Rename below uses the last two checks and also needs
				// isGroup().
				if(mSessionChatTarget.getCode()==3&&mSessionChatTarget.getStatusCode()==0&&Account.getLoginedTargetId(this)==mSessionChatTarget.getOwnerId()){
					// 邀请用户
					mContactsMenuItemList.add(
							new MenuItem("邀请用户", new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									hidePopupMenu();

									Intent intent = new Intent(ChatSessionActivity.this, SelectUsersFromContactsActivity.class);
									intent.putExtra("title", "邀请用户");
									intent.putExtra("chatTarget", mSessionChatTarget);
									// Request code 1000 comes back to onActivityResult, which then
									// sends the invitation for the selected users.
									startActivityForResult(intent, 1000);
								}
								
							}));
				}
				
				// Members is offered in every group; renaming additionally needs status code 0 and
				// ownership by the logged-in user.
				if(mSessionChatTarget.isGroup()){
					mContactsMenuItemList.add(new MenuItem("成员", new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							hidePopupMenu();
							
							Intent intent = new Intent(ChatSessionActivity.this, ChatSessionMemberActivity.class);
							intent.putExtra("chatTarget", mSessionChatTarget);
							startActivity(intent);
							
						}}));
					
					if(mSessionChatTarget.getStatusCode()==0&&Account.getLoginedTargetId(this)==mSessionChatTarget.getOwnerId()){
						// 改名
						mContactsMenuItemList.add(new MenuItem("修改名称", new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								hidePopupMenu();
								
								Intent intent = new Intent(ChatSessionActivity.this, EditGroupNameActivity.class);
								intent.putExtra("chatTarget", mSessionChatTarget);
								// Request code 1007 comes back to onActivityResult, which
								// refreshes the shown name.
								startActivityForResult(intent, 1007);								
							}}));
					}
				}
			}
			
			// When the settings icon exists and no menu entries apply, the icon is hidden.
			if(mIvTopSetting!=null){
				
				if(mContactsMenuItemList.isEmpty()){
					mIvTopSetting.setVisibility(View.GONE);
				} 
			}
			
			/* == 更多 = */
			if(this.mSessionChatTarget.isMassSendGroup()){
				iv_func_set_will_send_time.setVisibility(View.VISIBLE);
			} else {
				iv_func_set_will_send_time.setVisibility(View.GONE);
			}
			
			// Redraws the public-account bar with whatever menu has been loaded so far; before the
			// menu arrives it stays hidden.
			refreshPublicMenuList();
		}
	}
	
	/**
	 * Keeps the newest createTime in mLastReceiveMsgTimestamp and the oldest in
	 * mFirstReceiveMsgTimestamp. Starting from 0 and Long.MAX_VALUE, times 100, 300 and 200 leave
	 * 300 and 100. It also flags messages whose chat type carries the logged-in id.
	 */
	final void refreshMsgLastAndFirstTimestamp(List<Conversation> msgList){
		if(msgList!=null){
			long tempTimestamp = 0;
			for(Conversation msg : msgList){
				if(msg!=null){

					tempTimestamp = msg.getCreateTime();
					if(tempTimestamp>mLastReceiveMsgTimestamp){
						mLastReceiveMsgTimestamp = tempTimestamp;
					}
					if(tempTimestamp<mFirstReceiveMsgTimestamp){
						mFirstReceiveMsgTimestamp = tempTimestamp;
					}
					
					// 发送者是自己？
					if(msg.getChatType()!=null){
						if(mLoginedTargetId==msg.getChatType().getTargetId()){
							msg.setFlagged(true);
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Copies the server's fields into the same object already in mMsgList instead of swapping it,
	 * so the adapter shows the update on the next redraw. The chat type is replaced only if the
	 * server sent one.
	 */
	private void refreshOneMsgDetail(final Conversation chatMsg){
		if(chatMsg!=null){
			MsgDetailClient client = new MsgDetailClient(this);			
			client.getMsgDetail(new MsgDetailListener(){

				@Override
				public void handleGetOneChatMsgDetailHttpQueryResult(int status,
						String message, Conversation chatMsgDetail) {
					if(status==0&&chatMsgDetail!=null){
						chatMsg.setMode(chatMsgDetail.getMode());
						chatMsg.setCreateTime(chatMsgDetail.getCreateTime());
						chatMsg.setSender(chatMsgDetail.getSender());
						chatMsg.setRecipient(chatMsgDetail.getRecipient());
						chatMsg.setTitle(chatMsgDetail.getTitle());
						chatMsg.setSummary(chatMsgDetail.getSummary());
						chatMsg.setSendTime(chatMsgDetail.getSendTime());
						chatMsg.setContent(chatMsgDetail.getContent());
						chatMsg.setTimestamp(chatMsgDetail.getTimestamp());
						chatMsg.setState(chatMsgDetail.getState());
						chatMsg.setUnreadCount(chatMsgDetail.getUnreadCount());
						chatMsg.setTotalCount(chatMsgDetail.getTotalCount());
						
						if(chatMsgDetail.getChatType()!=null){
							chatMsg.setChatType(chatMsgDetail.getChatType());
						}
						// The item list is cleared and refilled from the detail, so removed items
						// disappear too.
						chatMsg.getItems().clear();
						chatMsg.getItems().addAll(chatMsgDetail.getItems());
						
						mChatSessionAdapter.notifyDataSetChanged();
					}
				}}, chatMsg.getMsgId());
		}
	}
	
	/**
	 * mPublicAccountParentMenuViewList
	 */
	private final List<View> mPublicAccountParentMenuViewList = new ArrayList<View>(0);
	
	/**
	 * 刷新公众号菜单列表
	 */
	final void refreshPublicMenuList() {
		// Each slot is made INVISIBLE first, so it keeps its space in the layout. A slot is shown
		// only when a non-null menu exists at its index. With two menus and three slots, the third
		// slot stays invisible.
		if(mSessionChatTarget!=null){
			if(!mSessionChatTarget.isPublicAccount()){
				mLayoutMenus.setVisibility(View.GONE);
			} else if(mPublicAccountMenuList!=null&&!mPublicAccountMenuList.isEmpty()) {
				mLayoutMenus.setVisibility(View.VISIBLE);
				
				int index = -1;
				for(final View parentView : mPublicAccountParentMenuViewList){
					++index;
					if(parentView==null){
						continue;
					}
					parentView.setVisibility(View.INVISIBLE);
					if(index>=mPublicAccountMenuList.size()){
						continue;
					}
					final MenuItem menuItem = mPublicAccountMenuList.get(index);
					if(menuItem==null){
						continue;
					}
					
					parentView.setVisibility(View.VISIBLE);
					TextView text = (TextView)parentView.findViewById(R.id.tv_title);
					text.setText(menuItem.getTitle());
					
					ImageView arrow = (ImageView)parentView.findViewById(R.id.iv_arrow);
					// A menu with children gets an arrow and opens a dropdown of them, each child
					// opening its own subtitle as a URL. A menu without children opens its
					// subtitle directly.
					if(menuItem.getChildren().size()>0){
						// 显示箭头
						arrow.setVisibility(View.VISIBLE);
						
						// 子菜单
						for(final MenuItem childItem : menuItem.getChildren()){
							if(childItem!=null){
								childItem.setListener(new View.OnClickListener(){

									@Override
									public void onClick(View arg0) {
										doOpenUrl(childItem.getTitle(), childItem.getSubtitle());
										hidePopupMenu();
									}});
							}
						}
						
						
						parentView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								// 显示菜单
								showNormalDropdownMenu(menuItem.getChildren(), parentView);
							}});
					} else {
						arrow.setVisibility(View.GONE);
						
						// 没有子菜单
						parentView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								doOpenUrl(menuItem.getTitle(), menuItem.getSubtitle());
							}});
					}
				}

			} else {
				mLayoutMenus.setVisibility(View.GONE);
			}			
		}
	}
	
	/**
	 * Deletes the file at the current recording path; the delete result is ignored and any
	 * exception is only logged.
	 */
	final void removeVoiceFile(){
		String filePath = getRecordVoiceFilePath();
		try {
			File file = new File(filePath);
			file.delete();
		} catch(Exception e){
			Log.e(TAG, "remove file ["+filePath+"] exception: ", e);
		}
	}
	
	/**
	 * Writes the whole in-memory list under the same per-user, per-target file name that
	 * loadMsgListFromCache reads. mSessionChatTarget must be non-null here.
	 */
	private void saveMsgList2Cache(){
		String msgListCache = CacheFileNames.oneSessionMsgListFile(Account.getLoginedTargetId(this), mSessionChatTarget.getTargetId());
		ObjectCacheUtils.saveObject(this, mMsgList, msgListCache);
	}
	
	/**
	 * send message
	 */
	final void sendMsg(Conversation msg){
		// The one-argument form always adds the message to the list; the resend option passes
		// false to reuse the row it already has.
		sendMsg(msg, true);
	}
	
	/**
	 * The message is shown before the server answers, marked as the user's own with level 0 and
	 * state 0. createTime is always the current time, and the timestamp is either now or the
	 * confirmed schedule.
	 */
	final void sendMsg(final Conversation msg, boolean insertList){
		if(this.mSessionChatTarget!=null){
			if(msg!=null){
    			msg.setFlagged(true);
				msg.setCreateTime(System.currentTimeMillis());
    			// Zero or less means send now. Otherwise the confirmed schedule time becomes the
    			// message timestamp, while createTime stays the actual moment of sending.
    			if(this.mWillSendTimestamp<=0){
    				msg.setTimestamp(System.currentTimeMillis());					
    			} else {
    				msg.setTimestamp(this.mWillSendTimestamp);
    			}
    			msg.setLevel(0);
    			msg.setState(0);
    			
    			// The sender chat type is the current account's target with its code set to 1, and
    			// it is attached to the outgoing message.
    			ChatType ct = Account.getCurrentChatTarget();
    			ct.setCode(1);
    			msg.setChatType(ct);

    			if(insertList){
    				this.mMsgList.addLast(msg);			
    			}
    			
    			mChatSessionAdapter.notifyDataSetChanged();
    			if(mChatSessionAdapter.getCount()>0){
    				mMsgListView.setSelection(mChatSessionAdapter.getCount()-1);
    			}
    			
    			SendChatMsgApi sendMsgApi = new SendChatMsgApi(ChatSessionActivity.this);
    			sendMsgApi.sendChatMsg(new SendChatMsgListener(){

					@Override
					public void handleSendChatMsgHttpQueryResult(int status,
							String message, long newMsgId) {
						// The list is redrawn whatever the status, since the request runs after
						// the row is already shown.
						mChatSessionAdapter.notifyDataSetChanged();

						if(status==0){
							if(newMsgId>0){
								// Recording the server id means a later fetch that returns this
								// same message is skipped instead of being shown twice.
								mMsgIdSet.add(newMsgId);
							}
							Notifier.fetchSessionByTargetId(ChatSessionActivity.this, mSessionChatTarget.getTargetId(), msg);
						} 
					}
    				
    			}, msg, mSessionChatTarget);

    			// 清空编辑按钮中的文字
    			mEtMsgContent.setText("");
    			// 发送后，清除定时发送时间
    			mWillSendTimestamp = 0;
    			// Every send, including picture and voice, clears any scheduled time and closes
    			// the scheduling and more-functions panels.
    			layout_timer_send_info.setVisibility(View.GONE);

    			layout_set_timer_send_info.setVisibility(View.GONE);
    			layout_more_func.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 发送文本消息
	 */
	private void sendTextMsg() {
		String content = mEtMsgContent.getText().toString();

		if (StringUtils.isEmpty(content)) {
			ToastUtils.show(this, "您还没有输入内容");
		} else {
			Conversation msg = new Conversation();

			msg.setContent(content);
			msg.setSender("");
			msg.setRecipient("");
			
			if (content.startsWith("http://")
					|| content.startsWith("HTTP://")
					|| content.startsWith("https://")
					|| content.startsWith("HTTPS://")) {
				msg.setTitle(content);
			} else if (Pattern
					.matches("[\\w\\_\\-]+\\.[\\w\\_\\-]+\\.[\\w\\_\\-]+\\.[\\w\\_\\-]+",
							content)
					|| Pattern.matches(
							"[\\w\\_\\-]+\\.[\\w\\_\\-]+\\.[\\w\\_\\-]+",
							content)
					|| Pattern.matches("[\\w\\_\\-]+\\.[\\w\\_\\-]+", content)) {
				msg.setTitle("http://" + content);
			} else {
				msg.setTitle("");
			}
			msg.setSummary("");
			this.sendMsg(msg);
		}
	}

	/**
	 * Tells the server the session has been read. On success the local unread count for this
	 * target is reset through SessionManager.
	 */
	final void setSessionMsgReaded(){
		if(mSessionChatTarget!=null){
			SetSessionReadApi setSessionRead = new SetSessionReadApi(this);
			setSessionRead.setSessionRead(new SetSessionReadListener(){

				@Override
				public void handleSetSessionMsgReadHttpQueryResult(int status,
						String message) {
					if(status==0){
						SessionManager.resetUnread(mSessionChatTarget.getTargetId());
					}
				}
			
			}, mSessionChatTarget.getTargetId());
		}
	}

	final void startRecordVoice() {
		
		// The countdown is reset before the timer starts, so each recording gets the full 60
		// seconds.
		mRecordVoiceRemainSecond = RECORD_VOICE_MAX_DURATION_SECOND;
		// 开始定时器，录音提示
		try {		
			mMonitorRecordVoiceMaxDurationTimer = new Timer();
			mMonitorRecordVoiceMaxDurationTimeTask = new TimerTask() {
			
				@Override
				public void run() {
					mRecordVoiceRemainSecond--;
					
					if(mRecordVoiceRemainSecond>=0){
						// 通知界面检测录音时长
						Message msg = new Message();
						msg.what = 1008;
						mHandler.sendMessage(msg);
					}
				}
			};
			// First tick after 1000 ms, then every 1000 ms. Each tick runs on the Timer's thread,
			// so it only decrements the counter and posts to mHandler instead of touching views.
			mMonitorRecordVoiceMaxDurationTimer.schedule(mMonitorRecordVoiceMaxDurationTimeTask, RECORD_VOICE_CHECK_INTERVAL_MILLISECOND, RECORD_VOICE_CHECK_INTERVAL_MILLISECOND);
		} catch(Exception e){
			Log.e(TAG, "mMonitorRecordVoiceMaxDurationTimer.schedule exception", e);
		}
		
		
		tv_record_voice_hint.setText("手指上滑，取消发送");

		// The start time is taken before the recorder is set up, so any setup time counts toward
		// the recorded duration.
		mStartRecordVoiceTimestamp = System.currentTimeMillis();
		layout_voice_recording.setVisibility(View.VISIBLE);

		mRecordVoiceName = "record-voice-" + System.currentTimeMillis()
				+ ".3gp";
		
		String fileName = getRecordVoiceFilePath();
		// The MediaRecorder calls follow the order the Android API requires: source, output
		// format, output file, encoder, prepare, start. A failure is only logged and leaves
		// mMediaRecorder set but not started.
		try {
			File audioFile = new File(fileName);
			
			// A file left with the same name is removed before recording starts.
			if(audioFile.exists()){
				audioFile.delete();
			}
			
			mMediaRecorder = new MediaRecorder();
			// 音频输入源
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 输出格式
			mMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			// 输出文件
			mMediaRecorder.setOutputFile(fileName);
			// 音频编码：AMR_NB
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 开始录制
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "recording exception: ", e);
		}
	}

	/**
	 * The timer and its task are always cancelled first. The rest runs only if a recorder exists,
	 * so a second call, such as the finger lifting after the 60-second automatic stop, does
	 * nothing more.
	 */
	final void stopRecordVoice() {
		
		// 停止定时检测录音时长
		try {
			if(mMonitorRecordVoiceMaxDurationTimer!=null){
				mMonitorRecordVoiceMaxDurationTimer.cancel();
				mMonitorRecordVoiceMaxDurationTimer = null;
			}
			if(mMonitorRecordVoiceMaxDurationTimeTask!=null){
				mMonitorRecordVoiceMaxDurationTimeTask.cancel();
				mMonitorRecordVoiceMaxDurationTimeTask = null;
			}
		} catch(Exception e){
			Log.e(TAG, "mMonitorRecordVoiceMaxDurationTimer.cancel exception", e);
		}
		
		if(mMediaRecorder!=null){
			mStopRecordVoiceTimestamp = System.currentTimeMillis();
			
			layout_voice_recording.setVisibility(View.GONE);
			try {
				mMediaRecorder.stop();
			} catch (Exception ex) {
				Log.e(TAG, "stop recording exception: ", ex);
			} finally {
				// A stop that throws (a very short press) still releases the microphone.
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			btn_record_voice.setText("录音");

			// An upward slide is checked first, so a long recording can still be cancelled. Next,
			// a recording under one second is discarded. Only then is the file uploaded.
			if(this.isCancelRecordVoice()){
				ToastUtils.show(this, "取消语音发送");
			} else {
				if(this.isRecordVoiceTooShort()){
					ToastUtils.show(this, "录音不全，取消发送");			
				} else {
					// The duration in millis goes with the message. The uploaded URL is carried in
					// the summary field, while picture messages carry theirs in the recipient
					// field.
					final long duration = mStopRecordVoiceTimestamp - mStartRecordVoiceTimestamp ;
					openLoading("正在上传文件......");
					FileUploader fileUploader = new FileUploader(this);
					fileUploader.uploadFile(
							new FileUploadListener() {

								@Override
								public void handleUploadFileHttpRequestResult(int status,
										String message, String url) {
									// 语音发送失败时也需要删除
									closeLoading();
									// Runs on success and failure alike: the upload is over, so
									// the recording is deleted now.
									removeVoiceFile();
									
									if (status == 0) {
										Conversation msg = new Conversation();
										msg.setContent("");
										msg.setSender("");
										msg.setRecipient("");
										msg.setTitle("");
										msg.setSummary(url);
										msg.setDuration(duration);

										sendMsg(msg);
									} else {
										// 上传文件失败，不发送消息
										ToastUtils.show(ChatSessionActivity.this, "上传文件失败");
									}
								}
							}, getRecordVoiceFilePath());		
				}
			}

		}

	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
    @Override
  	protected void doReceiveNewChatMsg(){
    	// Hook the base activity uses when a new chat message arrives; it fetches only messages
    	// newer than the newest one already seen.
    	loadNewMsgList();
    }
	
	/**
	 * Public redraw of the list; it does nothing if it is called before initViews has created the
	 * adapter.
	 */
	public void doRefreshMsgList(){
		if(mChatSessionAdapter!=null){
			mChatSessionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the chat target and the add-to-session-list flag from the launch extras. If the target
	 * extra is missing it stays null, and every loader guarded by a null check does nothing.
	 */
	@Override
	protected void getParameters() {
		super.getParameters();
		
		try{
			Bundle b = this.getIntent().getExtras();
			if(b!=null){
				if(b.containsKey("chatTarget")){
					mSessionChatTarget = (ChatType)b.get("chatTarget");				
				} 
				
				if(b.containsKey("addSessionToSessionList")){
					mAddSessionToSessionList = b.getBoolean("addSessionToSessionList", false);
				} 
			}
		} catch (Exception e){
			Log.e(TAG, "try get param exception: ", e);
		}
	}

	/**
	 * 消息长按时弹出的菜单
	 * 
	 * @param chatMsg
	 */
	public void handleLongClickItem(final Conversation chatMsg) {
		// Builds the long-press options: copy appears when the content is not empty; cancel
		// appears in mass-send groups for a state-0 message whose timestamp is still in the
		// future, that is a scheduled message not yet sent; resend appears for level 2. No popup
		// opens when no option applies.
		if (chatMsg != null) {
			List<MenuItem> menus = new ArrayList<MenuItem>(0);
			if (StringUtils.isNotEmpty(chatMsg.getContent())) {
				menus.add(new MenuItem("复制消息", new View.OnClickListener() {
					public void onClick(View v) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(chatMsg.getContent());
						hideCenterPopupMenu();
					}
				}));
			}
			if(mSessionChatTarget!=null&&mSessionChatTarget.isMassSendGroup()&&chatMsg.getState()==0&&chatMsg.getTimestamp()>System.currentTimeMillis()){
				menus.add(new MenuItem("取消发送", new View.OnClickListener() {
					public void onClick(View v) {
						hideCenterPopupMenu();
						doConfirmCancelMsgSend(chatMsg);
					}
				}));
			}
			if(chatMsg.getLevel()==2){
				menus.add(new MenuItem("重新发送", new View.OnClickListener() {
					public void onClick(View v) {
						hideCenterPopupMenu();
						// Resends the same object without adding it again, so its existing row is
						// updated in place.
						sendMsg(chatMsg, false);
					}
				}));
			}
			
			if (!menus.isEmpty()) {
				showCenterPopupMenu(menus);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Invitation (1000) and rename (1007) act only on RESULT_OK, but GetImageTools receives
		// every result, so it can handle the camera and gallery outcomes itself.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 邀请用户
			case 1000:
				inviteToChatGroup();
				break;
				
			// 修改名称
			case 1007:
				doRefreshSessionName();
				break;
			default:
				break;
			}
		} 
		
		mGetImageTools.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; this switch then handles the screen's own
		// buttons by view id.
		super.onClick(v);
		
		switch (v.getId()) {

		case R.id.iv_func_camera:
			mGetImageTools.doCamera(new GetImageTools.GetImageCallback(){
                public void handleGetImageResult(File imgFile){
                	doUploadPic(imgFile);
                }});
			break;
		case R.id.iv_func_select_pic:
			mGetImageTools.doSelectPic(new GetImageTools.GetImageCallback(){
				 public void handleGetImageResult(File imgFile){
	                	doUploadPic(imgFile);
	                }});
			break;
		case R.id.iv_display_record_voice:
			doShowOrHideVoice();
			break;
		case R.id.iv_more_funcs:
			doShowMoreFuncs();
			break;
		case R.id.iv_func_set_will_send_time:
			doSetWillSendTime();
			break;
		case R.id.btn_send_msg:
			sendTextMsg();
			break;
		case R.id.btn_cancel_will_send_datetime:
			doCancelWillSendDatetime();
			break;
		case R.id.btn_confirm_will_send_datetime:
			doConfirmWillSendDatetime();
			break;
		case R.id.btn_will_send_date:
			doSelectWillSendDate();
			break;
		case R.id.btn_will_send_time:
			doSelectWillSendTime();
			break;
		case R.id.iv_top_setting:
			// The settings icon opens the popup menu that refreshBaseViews built for this target.
			showPopupMenu(mContactsMenuItemList, mIvTopSetting);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views. The logged-in id and the fetcher
		// are set before any list load that uses them, and refreshBaseViews runs only after the
		// views it updates exist.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chat_session);
		
		if(mSessionChatTarget!=null){
			this.initTopbarBackAndTitle(mSessionChatTarget.getChatName());
		} else {
			this.initTopbarBackAndTitle("聊天");
		}

		mLoginedTargetId = Account.getLoginedTargetId(this);
		mChatMsgListHttpQuery = new ChatMsgListFetcher(this);
		
		initViews();
		
		refreshBaseViews();
		
		// chat list
		doFirstLoadNewMsgList();
		
		// load public account menu list
		loadPublicAccountMenuList();
	}

	@Override
	protected void onDestroy() {
		// Stops the adapter's media players before the activity is torn down.
		mChatSessionAdapter.stopAllMediaPlayer();

		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's row id is used as the index into mMsgList, and ids at or past the list
		// size are ignored. Only in mass-send groups does a tap open the receive-status screen and
		// refresh that message's detail.
		int index = (int)id;
		
		if(index<mMsgList.size()){
			Conversation msg = this.mMsgList.get(index);
			if(msg!=null&&mSessionChatTarget!=null&&this.mSessionChatTarget.isMassSendGroup()){
        		Intent intent = new Intent(this,
        				MassMsgReceiveStatusDetailActivity.class);
        		intent.putExtra("msgId", msg.getMsgId());
        		this.startActivity(intent);
        		
    			// refresh
    			this.refreshOneMsgDetail(msg);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Always returns true, so a long press never also fires a normal click.
		int index = (int)id;
		if(index<mMsgList.size()){
			Conversation msg = this.mMsgList.get(index);
			if(msg!=null){
				this.handleLongClickItem(msg);
				return true;
			}
		}
		return true;
	}

	/**
	 * Left empty because pull-up loading is turned off in initViews.
	 */
	@Override
	public void onLoadMore() {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the current target that onResume set while the screen was in front.
		SessionManager.setCurrentTarget(null);
	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh()");
		// Pull-down refresh loads the page of messages older than the oldest one shown.
		loadOldMsgList();
	}

	@Override
	protected void onResume() {
		// Marks this target as current with SessionManager and reloads the session info each time
		// the screen comes back to the front.
		super.onResume();
		
		// set current in session state
		SessionManager.setCurrentTarget(mSessionChatTarget);
		
		// load session info
		loadChatSessionInfo();
	}

}
