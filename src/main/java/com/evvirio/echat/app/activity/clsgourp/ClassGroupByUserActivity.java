/*
 * Shows one class-group feed entry with its likers and comments, and a box for posting a reply.
 * onCreate binds the views, then initData reads the intent extras and requests the feed detail.
 * The callback fills the views and hands the comment list to displayOneFeedCommentList, which
 * rebuilds one row per comment. Tapping your own comment offers deletion, and a successful delete
 * reloads everything through initData. Tapping anyone else's comment changes receiverId. The reply
 * button checks the text length, sends the comment for clsId, feedId and receiverId, and finishes
 * the activity whatever the result.
 */
package com.evvirio.echat.app.activity.clsgourp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evvirio.echat.app.R;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.model.ChatSession;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.GroupInfo;
import com.evvirio.echat.app.a.c.favour.ClassGroupActionRequest;
import com.evvirio.echat.app.a.c.favour.ClassGroupRequest;
import com.evvirio.echat.app.a.c.favour.CommentListener;
import com.evvirio.echat.app.a.c.favour.FeedDetailCallback;
import com.evvirio.echat.app.a.c.favour.RemoveCommentCallback;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.evvirio.echat.app.view.ExTextView;

public class ClassGroupByUserActivity extends BaseLoginActivity{
	private ImageButton btn_tools; // 更多工具按钮
	private LinearLayout moretoolslayout;
	private Button btn_rep; // 回复
	TextView txtusername; // 用户名
	TextView txtusertip;
	TextView txtcontext;
	ImageView ivurl;
	ImageView ivurlpic;
	TextView txturldesc;
	TextView sendTime;
	LinearLayout favourlayout;// 赞
	LinearLayout commentlayout;// 评论
	TextView favours;
	View view_line;
	int clsId;
	long feedId;
	int receiverId=-1;
	private String name;
	/**
	 * Runs when the feed-detail request returns. It closes the loading dialog first, then writes
	 * into views that initView must already have bound. The code and message arguments are not
	 * read.
	 */
	private FeedDetailCallback callback=new FeedDetailCallback() {
		
		@Override
		public void handleClassGroupUserFeed(int code, String message,
				GroupInfo groupInfo) {
			closeLoading(); 
			
			txtcontext.setText(groupInfo.getName());
			txturldesc.setText(groupInfo.getAvatarUrl());
			txturldesc.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				@SuppressLint("NewApi")
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public boolean onLongClick(View v) { 
					// On API 11 and above the copy goes through ClipData; below that it uses the
					// older setText call. Returning false leaves the long press unconsumed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("label", ((TextView) v).getText());
						cm.setPrimaryClip(clip);
					} else {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(((TextView) v).getText());
					}
					ToastUtils.show(ClassGroupByUserActivity.this, "内容复制成功！");
					return false;
				}
			});
			sendTime.setText(StringUtils.formatTime(groupInfo.getCreateTime()));
			if(groupInfo.getChatType()!=null){
				txtusername.setText(groupInfo.getChatType().getNickname());
				AQuery query=new AQuery(ClassGroupByUserActivity.this);
				query.id(R.id.user_feed_icon).image(groupInfo.getChatType().getAvatarUrl());
			}
			
			// A count of 0 hides the tip, the text and both images, and 1 shows them. Any other
			// count leaves their visibility as it was.
			switch (groupInfo.getCount()) {
			case 0:
				txtusertip.setVisibility(View.GONE);
				txtcontext.setVisibility(View.GONE);
				ivurl.setVisibility(View.GONE);
				ivurlpic.setVisibility(View.GONE); 
				break;
			case 1:
				txtusertip.setVisibility(View.VISIBLE);
				txtcontext.setVisibility(View.VISIBLE);
				ivurl.setVisibility(View.VISIBLE);
				ivurlpic.setVisibility(View.VISIBLE); 
				break;
			default:
				break;
			}
			// The likers text starts empty on each fetch; each liker's nickname is appended after two spaces.
			favours.setText("");
			// favourlayout is only ever made visible here, never hidden. A refetch with no members
			// keeps whatever visibility it had. Members A and B produce "  A  B".
			if(groupInfo.getMembers().size()>0){
				favourlayout.setVisibility(View.VISIBLE);
				for(ChatType u:groupInfo.getMembers()){
					favours.setText(favours.getText()+"  "+u.getNickname());
				}
			}
			// This sets the comment layout's visibility, and the divider check below reads it, so
			// the call must stay before that check.
			displayOneFeedCommentList(groupInfo, commentlayout);
			AQuery query=new AQuery(ClassGroupByUserActivity.this);
			// The notice string is used as the image address for the content picture, and is
			// loaded only when it is non-empty.
			if(StringUtils.isNotEmpty(groupInfo.getNotice())){
				query.id(R.id.user_feed_context_imgurl).image(groupInfo.getNotice()); 
			}
			// The divider appears only when both the likes block and the comments block are
			// visible.
			if (commentlayout.getVisibility() == View.VISIBLE && favourlayout.getVisibility() == View.VISIBLE) {
				view_line.setVisibility(View.VISIBLE);
			} else {
				view_line.setVisibility(View.GONE);
			}
		}
	
	};
	/**
	 * Sets who the next comment replies to. receiverId changes even when nickname is empty, but the hint
	 * changes only for a non-empty name.
	 */
	final void setReplyTarget(int  userId,String nickname) { 
		receiverId = userId;
		if (StringUtils.isNotEmpty(nickname)) {
			EditText et = (EditText) findViewById(R.id.et_comment);
			et.setHint("回复" + nickname + ":");
		}
	}
	/**
	 * Null arguments return without change, and an empty session list hides the layout. Otherwise
	 * the old rows are removed before one row is inflated per non-null session, so a reload does
	 * not duplicate rows.
	 */
	final void displayOneFeedCommentList(GroupInfo groupInfo, 
			LinearLayout llayout) {
		if (groupInfo == null || llayout == null) {
			return;
		}
		
		if (groupInfo.getSessions().size() <= 0) {
			llayout.setVisibility(View.GONE);
		} else {
			llayout.setVisibility(View.VISIBLE);
			llayout.removeAllViews();
			for(final ChatSession comment : groupInfo.getSessions()){
				if(comment==null){
					continue;
				}
				View viewTemp = LayoutInflater.from(this).inflate(R.layout.classgroup_comment_main_item, null);
				ExTextView commentView = (ExTextView)viewTemp.findViewById( R.id.txtcomment);
				// The prefix is normally "author:" in blue. When a parent exists it becomes
				// "author回复parent:" instead; for example, Li replying to Wang shows "Li回复Wang:"
				// before the text. Every piece passes through escapeHtml, so markup inside names
				// or text is shown literally.
				String s="";
				if(comment.getChatType()!=null){
					s="<font color='#1491c5'>"+escapeHtml(comment.getChatType().getNickname())+":</font>";
				}
				if(comment.getParentType()!=null){
					s="<font color='#1491c5'>"+escapeHtml(comment.getChatType().getNickname())+"</font>"+
							"<font color='#aaaaaa'>回复</font><font color='#1491c5'>"+escapeHtml(comment.getParentType().getNickname())+":</font>";
				}  
				commentView.setText(Html.fromHtml(s + "<font>" + escapeHtml(comment.getName()) + "</font>"));
				commentView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					@SuppressLint("NewApi")
					public boolean onLongClick(View v) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("label", comment.getName());
							cm.setPrimaryClip(clip);
						} else {
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(comment.getName());
						}
						ToastUtils.show(ClassGroupByUserActivity.this, "内容复制成功！");
						// 消费长按，松手时不再触发单击（删除或改回复对象）
						return true;
					} 
				});
				commentView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A missing author shows an error toast. If the author's id equals the
						// logged-in target id, a delete confirmation opens; otherwise the tap sets
						// the reply target.
						final ChatType u = comment.getChatType();
						if (u == null) {
							ToastUtils.show(ClassGroupByUserActivity.this, "数据异常！");
						} else if (Account.getLoginedTargetId(ClassGroupByUserActivity.this) == u.getUserId()) {
							new AlertDialog.Builder(ClassGroupByUserActivity.this)
									.setTitle("提示")
									.setMessage("你是否准备删除该条评论？").setCancelable(false)
									.setPositiveButton("是的", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog, int which) {
													// After confirmation, the comment is removed by its
													// session id. Code 0 reloads the whole feed through
													// initData; any other code shows the server message.
													// The loading dialog is then closed in both cases.
													dialog.dismiss(); 
													openLoading("正在删除...");
													ClassGroupRequest req=new ClassGroupRequest(ClassGroupByUserActivity.this);
													req.removeComment(new RemoveCommentCallback() {
														
														@Override
														public void handleRemoveCommentResult(int code, String message) {
															if(code==0){
																initData(); 
															}else{
																ToastUtils.show(ClassGroupByUserActivity.this, message);
															}
															closeLoading();
															dialog.dismiss();
														}
													}, comment.getSessionId());
												}
											})
									.setNegativeButton("点错了,取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
						} else {
							setReplyTarget(u.getUserId(), u.getNickname());
						}
					}
				});
				llayout.addView(viewTemp); 
			}
		}
	}
 
	/**
	 * String.valueOf turns null into the text "null". htmlEncode then escapes characters such as <
	 * and &, so the text cannot add tags to the Html.fromHtml output.
	 */
	private static String escapeHtml(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Defaults are 0 for the group and feed ids and -1 for receiverId. Because receiverId is
	 * re-read from the intent on every call, a reload after a delete replaces any target set by
	 * setReplyTarget. A null intent shows a toast and finishes the activity.
	 */
	final void initData() {
		openLoading("加载信息中...");
		findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if(intent!=null){
			clsId=intent.getIntExtra("classgroupId", 0);
			feedId=intent.getLongExtra("feedid", 0);
			receiverId=intent.getIntExtra("receiverId", -1);
			name=intent.getStringExtra("name");
			if(StringUtils.isNotEmpty(name)){
				EditText et = (EditText) findViewById(R.id.et_comment);
				et.setHint("回复" + name + ":");
			}
			ClassGroupRequest req=new ClassGroupRequest(this);
			req.getFeedDetail(callback,clsId, feedId,1);
		}else{
			closeLoading();
			ToastUtils.show(this, "系统错误,加载失败");
			finish();
		}
	}
	/**
	 * Must run before initData, because the feed callback writes into these fields. The reply
	 * button's clicks go to this activity's onClick.
	 */
	private void initView() {
		txtusername=(TextView) findViewById(R.id.user_feed_username);
		txtusertip=(TextView) findViewById(R.id.user_feed_usertip);
		txtcontext=(TextView) findViewById(R.id.user_feed_context);
		ivurl=(ImageView) findViewById(R.id.iv_urlbg);
		ivurlpic=(ImageView) findViewById(R.id.user_feed_context_imgurl);
		txturldesc=(TextView) findViewById(R.id.user_feed_context_imgurl_txt);
		sendTime=(TextView) findViewById(R.id.user_feed_time);
		btn_tools = (ImageButton) findViewById(R.id.btn_tools);
		moretoolslayout = (LinearLayout) findViewById(R.id.ll_more_tools);
		// 赞LinearLayout
		favourlayout = (LinearLayout) findViewById(R.id.ll_favour);
		// 评论LinearLayout
		commentlayout = (LinearLayout) findViewById(R.id.ll_comment);
		favours = (TextView) findViewById(R.id.tv_favourdesc); 
		btn_tools.setVisibility(View.GONE); 
		btn_rep = (Button) findViewById(R.id.btn_rep);
		btn_rep.setOnClickListener(this);
		view_line = findViewById(R.id.view_line);
		
	}
	/**
	 * For the reply button, an empty text or one over 400 characters only shows a toast; 400
	 * characters is still accepted and 401 is rejected. Otherwise the keyboard is hidden and the
	 * comment is sent with the current receiverId, which is -1 when no target was set. The
	 * response toast is followed by finish() on success and failure alike.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		 
		switch (v.getId()) {
		case R.id.btn_rep:
		//发表回复
			EditText et = (EditText) findViewById(R.id.et_comment);
			if (et.getText().length() <= 0) {
				ToastUtils.show(getApplication(), "内容不能为空");
			} else if (et.getText().length() > 400) {
				ToastUtils.show(getApplication(), "内容不能超过400字");
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				 
				ClassGroupActionRequest req=new ClassGroupActionRequest(ClassGroupByUserActivity.this);
				req.sendComment(new CommentListener() {
					
					@Override
					public void sendcomment(int code, String message) {
						if(code==0){
							ToastUtils.show(ClassGroupByUserActivity.this, "评论成功");
						}else{
							ToastUtils.show(ClassGroupByUserActivity.this, "评论失败。原因："+message);
						}
						finish();
					}
				}, clsId, feedId, receiverId, et.getText().toString());
			}
			break;
		default:
			break;
		}

	}
	/**
	 * The layout must be set before initView looks views up, and initView must run before
	 * initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classgroup_user_info);
		initTopbarBackAndTitle("班级圈");
		initView();
		initData(); 
	}	
}
