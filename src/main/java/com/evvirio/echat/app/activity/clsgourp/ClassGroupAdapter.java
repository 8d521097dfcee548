/*
 * Binds a list of GroupInfo feed entries to list rows for ClassGroupActivity and wires each row's
 * actions. getView reuses a HoldView cached on the row's tag, then fills the author, time, text,
 * favour names, an optional picture and up to fifty comment lines, resetting the parts a recycled
 * row could carry over. Favour, feed-delete and comment-delete actions call request classes whose
 * listeners report an error number. The result is then either toasted or passed to the activity's
 * ClassgroupCallback to refresh or delete one feed by group id. Every move to
 * ClassGroupByUserActivity passes the class id and feed id and records that feed id on the
 * activity.
 */
package com.evvirio.echat.app.activity.clsgourp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.a.c.favour.ClassGroupActionRequest;
import com.evvirio.echat.app.a.c.favour.ClassGroupRequest;
import com.evvirio.echat.app.a.c.favour.FavourListener;
import com.evvirio.echat.app.a.c.favour.RemoveCommentCallback;
import com.evvirio.echat.app.a.c.favour.TextMessageListener;
import com.evvirio.echat.app.model.ChatSession;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.GroupInfo;
import com.evvirio.echat.app.model.MenuItem;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.activity.common.NavigationUtil;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClassGroupAdapter extends BaseAdapter {
	/**
	 * Same activity instance as m_activity; the constructor assigns both from its one argument,
	 * and this one is used as the Context and for the loading and refresh-id calls.
	 */
	ClassGroupActivity m_context;
	/**
	 * 广播消息队列
	 */
	LinkedList<GroupInfo> feedList = new LinkedList<GroupInfo>();

	/**
	 * Listener passed to both displayImage calls in this adapter, for avatars and for feed
	 * pictures.
	 */
	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();
	private ImageLoader imageLoader = null;

	/**
	 * Class id sent with every favour request and in every intent to ClassGroupByUserActivity;
	 * removeFeed and removeComment take only the feed or session id.
	 */
	int classid;
	ClassGroupActivity m_activity;
	/**
	 * Receives refreshOneFeedInfo after a successful favour change or comment removal, and
	 * deleteOneFeed after a successful feed removal.
	 */
	ClassGroupActivity.ClassgroupCallback classgroupcallback;

	/**
	 * context fills both activity fields; classid and callback stay fixed for the adapter's life.
	 */
	public ClassGroupAdapter(ClassGroupActivity context, 
			LinkedList<GroupInfo> feedList, int classid, ClassGroupActivity.ClassgroupCallback callback) {
		super();
		this.m_context = context;
		this.classid = classid;
		// Keeps the caller's list itself, not a copy, so getCount, getItem and the bind code all
		// see later changes the caller makes to it.
		this.feedList = feedList;
		this.m_activity = context;
		this.classgroupcallback = callback;
		// Takes the library's shared ImageLoader and configures it with default settings for this
		// activity before any row loads an avatar or picture.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.m_context));
	}

	@Override
	public int getCount() {
		return feedList.size();
	}

	@Override
	public Object getItem(int position) {
		return feedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the feed's group id, not its position.
		return feedList.get(position).getGroupId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holder = null;
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// HoldView back from the tag, so the binding below must overwrite every value a previous
		// feed may have left.
		if (convertView == null) {
			holder = new HoldView();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.classgroup_item_view, null);

			holder.txtusername = (TextView) convertView
					.findViewById(R.id.txtusername);
			holder.txtusertip = (TextView) convertView
					.findViewById(R.id.txtusername_tip);
			holder.txtcontext = (TextView) convertView
					.findViewById(R.id.txtcontext);

			holder.ivurl = (ImageView) convertView.findViewById(R.id.ivurl);
			holder.ivurlpic = (ImageView) convertView
					.findViewById(R.id.ivurlpic);

			holder.txturldesc = (TextView) convertView
					.findViewById(R.id.txturldesc);
			holder.sendTime = (TextView) convertView.findViewById(R.id.sendtime);
			holder.btn_tools = (ImageButton) convertView.findViewById(R.id.remind_btn);

			holder.userhead = (ImageView) convertView.findViewById(R.id.userhead);


			holder.moretoolslayout = (LinearLayout) convertView
					.findViewById(R.id.classgroup_moretools);
			holder.favourlayout = (LinearLayout) convertView
					.findViewById(R.id.layoutzan);

			
			holder.commentlayout = (LinearLayout) convertView.findViewById(R.id.layoutreply);

			holder.favours = (TextView) convertView.findViewById(R.id.tv_chat_room_favour);
			holder.view_line = convertView.findViewById(R.id.v_chat_room_separateline);

			holder.v_blank = convertView.findViewById(R.id.v_blank);
			
			holder.tv_comment_0 = (TextView) convertView.findViewById(R.id.tv_comment_0);
			holder.tv_comment_1 = (TextView) convertView.findViewById(R.id.tv_comment_1);
			holder.tv_comment_2 = (TextView) convertView.findViewById(R.id.tv_comment_2);
			holder.tv_comment_3 = (TextView) convertView.findViewById(R.id.tv_comment_3);
			holder.tv_comment_4 = (TextView) convertView.findViewById(R.id.tv_comment_4);
			holder.tv_comment_5 = (TextView) convertView.findViewById(R.id.tv_comment_5);
			holder.tv_comment_6 = (TextView) convertView.findViewById(R.id.tv_comment_6);
			holder.tv_comment_7 = (TextView) convertView.findViewById(R.id.tv_comment_7);
			holder.tv_comment_8 = (TextView) convertView.findViewById(R.id.tv_comment_8);
			holder.tv_comment_9 = (TextView) convertView.findViewById(R.id.tv_comment_9);
			holder.tv_comment_10 = (TextView) convertView.findViewById(R.id.tv_comment_10);
			holder.tv_comment_11 = (TextView) convertView.findViewById(R.id.tv_comment_11);
			holder.tv_comment_12 = (TextView) convertView.findViewById(R.id.tv_comment_12);
			holder.tv_comment_13 = (TextView) convertView.findViewById(R.id.tv_comment_13);
			holder.tv_comment_14 = (TextView) convertView.findViewById(R.id.tv_comment_14);
			holder.tv_comment_15 = (TextView) convertView.findViewById(R.id.tv_comment_15);
			holder.tv_comment_16 = (TextView) convertView.findViewById(R.id.tv_comment_16);
			holder.tv_comment_17 = (TextView) convertView.findViewById(R.id.tv_comment_17);
			holder.tv_comment_18 = (TextView) convertView.findViewById(R.id.tv_comment_18);
			holder.tv_comment_19 = (TextView) convertView.findViewById(R.id.tv_comment_19);
			holder.tv_comment_20 = (TextView) convertView.findViewById(R.id.tv_comment_20);
			holder.tv_comment_21 = (TextView) convertView.findViewById(R.id.tv_comment_21);
			holder.tv_comment_22 = (TextView) convertView.findViewById(R.id.tv_comment_22);
			holder.tv_comment_23 = (TextView) convertView.findViewById(R.id.tv_comment_23);
			holder.tv_comment_24 = (TextView) convertView.findViewById(R.id.tv_comment_24);
			holder.tv_comment_25 = (TextView) convertView.findViewById(R.id.tv_comment_25);
			holder.tv_comment_26 = (TextView) convertView.findViewById(R.id.tv_comment_26);
			holder.tv_comment_27 = (TextView) convertView.findViewById(R.id.tv_comment_27);
			holder.tv_comment_28 = (TextView) convertView.findViewById(R.id.tv_comment_28);
			holder.tv_comment_29 = (TextView) convertView.findViewById(R.id.tv_comment_29);
			holder.tv_comment_30 = (TextView) convertView.findViewById(R.id.tv_comment_30);
			holder.tv_comment_31 = (TextView) convertView.findViewById(R.id.tv_comment_31);
			holder.tv_comment_32 = (TextView) convertView.findViewById(R.id.tv_comment_32);
			holder.tv_comment_33 = (TextView) convertView.findViewById(R.id.tv_comment_33);
			holder.tv_comment_34 = (TextView) convertView.findViewById(R.id.tv_comment_34);
			holder.tv_comment_35 = (TextView) convertView.findViewById(R.id.tv_comment_35);
			holder.tv_comment_36 = (TextView) convertView.findViewById(R.id.tv_comment_36);
			holder.tv_comment_37 = (TextView) convertView.findViewById(R.id.tv_comment_37);
			holder.tv_comment_38 = (TextView) convertView.findViewById(R.id.tv_comment_38);
			holder.tv_comment_39 = (TextView) convertView.findViewById(R.id.tv_comment_39);
			holder.tv_comment_40 = (TextView) convertView.findViewById(R.id.tv_comment_40);
			holder.tv_comment_41 = (TextView) convertView.findViewById(R.id.tv_comment_41);
			holder.tv_comment_42 = (TextView) convertView.findViewById(R.id.tv_comment_42);
			holder.tv_comment_43 = (TextView) convertView.findViewById(R.id.tv_comment_43);
			holder.tv_comment_44 = (TextView) convertView.findViewById(R.id.tv_comment_44);
			holder.tv_comment_45 = (TextView) convertView.findViewById(R.id.tv_comment_45);
			holder.tv_comment_46 = (TextView) convertView.findViewById(R.id.tv_comment_46);
			holder.tv_comment_47 = (TextView) convertView.findViewById(R.id.tv_comment_47);
			holder.tv_comment_48 = (TextView) convertView.findViewById(R.id.tv_comment_48);
			holder.tv_comment_49 = (TextView) convertView.findViewById(R.id.tv_comment_49);
			holder.tv_comment_more = (TextView) convertView.findViewById(R.id.tv_comment_more);
			// Caching the holder on the row means the findViewById lookups above run once per
			// inflated row.
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}

		if (feedList != null && position <= feedList.size()) {
			final GroupInfo info = feedList.get(position);
			if (null != info) {
				// Hidden first because the row may be recycled from the last position; only the
				// last item in the list shows the blank view.
				holder.v_blank.setVisibility(View.GONE);
				if (position == feedList.size() - 1) {
					holder.v_blank.setVisibility(View.VISIBLE);
				}
				holder.txtcontext.setText(info.getName());

				// The description shows the feed's avatar url value; tapping it opens the feed
				// detail screen, the same as the comment menu entry.
				holder.txturldesc.setText(info.getAvatarUrl());
				holder.txturldesc.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Closes any open popup menu before leaving for the detail screen.
						m_activity.hidePopupMenu();
						Intent i = new Intent(m_context, ClassGroupByUserActivity.class);
						i.putExtra("classgroupId", classid);
						i.putExtra("feedid", info.getGroupId());
						m_context.startActivity(i);
						m_context.setNeedRefreshFeedId(info.getGroupId());
					}
				});
				holder.txturldesc.setOnLongClickListener(new OnLongClickListener() {					
					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public boolean onLongClick(View v) {
						// From API 11 the text goes in as a ClipData clip; older devices use the
						// plain setText call.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							android.content.ClipboardManager c = (android.content.ClipboardManager) m_context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("label",
									((TextView) v).getText());
							c.setPrimaryClip(clip);
						} else {
							android.content.ClipboardManager c = (android.content.ClipboardManager) m_context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(((TextView) v).getText());
						}
						ToastUtils.show(m_context, "内容复制成功！");
					
						// Returning true consumes the long click, so letting go does not also
						// open the detail screen.
						return true;
					}
				});
						
				holder.sendTime.setText(StringUtils.formatTime(info.getCreateTime()));
				// The author name is set only when a ChatType is present, so a feed without one
				// keeps the text the row had before.
				if (info.getChatType() != null) {
					holder.txtusername.setText(info.getChatType().getName());
				}
				holder.txtusername.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});

				// Cleared before the loop because the favour names are built by appending to the
				// view's current text.
				holder.favours.setText("");

				boolean favouredByMe = false;
				// Each member's name is appended with two leading spaces, so members A and B give
				// "  A  B". favouredByMe turns true once any member's target id equals the
				// logged-in user's, and it later picks the menu label.
				if (info.getMembers().size() > 0) {
					holder.favourlayout.setVisibility(View.VISIBLE);
					for (ChatType chattype : info.getMembers()) {
						holder.favours.setText(holder.favours.getText() + "  " + chattype.getName());
						if (!favouredByMe) {
							if (chattype.getTargetId() == Account.getLoginedTargetId(m_context)) {
								favouredByMe = true;
							}
						}
					}
				} else {
					holder.favourlayout.setVisibility(View.GONE);
				}
				
				// Must run before the separator check below, since it decides whether the comment
				// layout is visible.
				displayOneFeedCommentList(info, holder);
				
				// The separator between favours and comments shows only when both sections are
				// visible.
				if (holder.commentlayout.getVisibility() == View.VISIBLE && holder.favourlayout.getVisibility() == View.VISIBLE) {
					holder.view_line.setVisibility(View.VISIBLE);
				} else {
					holder.view_line.setVisibility(View.GONE);
				}
				
				final ImageButton btn_tools = holder.btn_tools;
				// Menu entries for this row, built at bind time and shown by the tools button; the
				// favour label reflects favouredByMe from this bind.
				final List<MenuItem> list = new ArrayList<>(0);
				OnClickListener praiseListener = new OnClickListener() {
					boolean isCancel = false;

					@Override
					public void onClick(View view) {
						m_activity.hidePopupMenu();
						ClassGroupActionRequest request = new ClassGroupActionRequest(m_context);
						FavourListener listener = new FavourListener() {
							
							@Override
							public void sendFavour(int errnum, String msg) {
								// Both outcomes toast the server message; only errnum 0 asks the
								// activity to reload this one feed, which rebinds the favour names
								// and the menu label.
								if (errnum == 0) {
									ToastUtils.show(m_context, msg);
									classgroupcallback.refreshOneFeedInfo(info.getGroupId());
								} else {
									ToastUtils.show(m_context, msg);
								}
							}
						};	
						// Re-reads the feed at this position when clicked instead of using the
						// bound info, so the member list current at that moment decides between
						// favour and cancel.
						GroupInfo feed = feedList.get(position);
						// a favour by the logged-in user turns the action into a cancel
						isCancel = false;
						// Ends with isCancel true when any member's target id matches the
						// logged-in user and false otherwise; the else branch never changes its
						// value.
						for (ChatType chattype : feed.getMembers()) {
							if (chattype.getTargetId() == Account.getLoginedTargetId(m_context)) {
								isCancel = true;
								continue;
							} else {
								if (!isCancel) {
									isCancel = false;
								}
							}
						}
						// The same listener and group id go to either request; only the chosen
						// call differs.
						if (!isCancel) {
							request.sendFavour(listener, classid, feed.getGroupId());
						} else {
							request.cancelFavour(listener, classid, feed.getGroupId());
						}
					}
				};
				
				// Same navigation as tapping the description: the detail screen for this feed,
				// with the feed id stored on the activity.
				OnClickListener sendcommentListener = new OnClickListener() {
					@Override
					public void onClick(View view) {
						m_activity.hidePopupMenu();
						Intent i = new Intent(m_context, ClassGroupByUserActivity.class);
						i.putExtra("classgroupId", classid);
						i.putExtra("feedid", info.getGroupId());
						m_context.startActivity(i);
						m_context.setNeedRefreshFeedId(info.getGroupId());
					}
				};

				if (favouredByMe) {
					list.add(new MenuItem("取消点赞", praiseListener));
				} else {
					list.add(new MenuItem("赞", praiseListener));
				}
				list.add(new MenuItem("评论", sendcommentListener));
				// Opens the popup built from list, anchored on this row's tools button.
				holder.btn_tools.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						m_activity.showPopupMenuClass(list, btn_tools);
					}
				});

				// 复用的行先放下上一条动态的头像，没有头像地址时显示默认头像
				imageLoader.cancelDisplayTask(holder.userhead);
				holder.userhead.setImageResource(R.drawable.default_head);
				// The avatar is requested only when the author has a non-empty head url; otherwise
				// the default image set above stays.
				if (info.getChatType() != null) {
					if (StringUtils.isNotEmpty(info.getChatType().getHeadUrl())) {
						imageLoader.displayImage(info.getChatType().getHeadUrl(), holder.userhead, DefaultImageOptions.displayOptions,
								animateFirstListener);
					}
				}
				// A count of 0 hides the tip, the text and both images, and 1 shows them. Any
				// other count leaves whatever visibility this recycled row already had.
				switch (info.getCount()) {
				case 0:
					holder.txtusertip.setVisibility(View.GONE);
					holder.txtcontext.setVisibility(View.GONE);
					holder.ivurl.setVisibility(View.GONE);
					holder.ivurlpic.setVisibility(View.GONE);
					break;
				case 1:
					holder.txtusertip.setVisibility(View.VISIBLE);
					holder.txtcontext.setVisibility(View.VISIBLE);
					holder.ivurl.setVisibility(View.VISIBLE);
					holder.ivurlpic.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

				// Tapping the picture opens a zoom dialog for the notice url, the same url loaded
				// into this view below.
				holder.ivurlpic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NavigationUtil.showImageZoomDialog(m_context, info.getNotice());
					}
				});
				
				// This runs after the switch, so a non-empty notice makes ivurlpic visible even
				// when a count of 0 had hidden it, and an empty one hides it even when a count of 1
				// had shown it.
				if (StringUtils.isNotEmpty(info.getNotice())) {
					holder.ivurlpic.setVisibility(View.VISIBLE);
					imageLoader.displayImage(info.getNotice(), holder.ivurlpic, DefaultImageOptions.displayOptions,
							animateFirstListener);
				} else {
					holder.ivurlpic.setVisibility(View.GONE);
				}
				
				// Only the feed's own author gets the delete label, matched by target id against
				// the logged-in account.
				if (info.getChatType() != null && info.getChatType().getTargetId() == Account.getLoginedTargetId(m_context)) {
					// The delete view is looked up on each bind instead of being cached in
					// HoldView.
					TextView tv_delete = (TextView) convertView.findViewById(R.id.delete);
					tv_delete.setText("删除");
					tv_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog is not cancelable, so back presses and outside taps do
							// not close it; only its two buttons do.
							new AlertDialog.Builder(m_context).setTitle("提示").setMessage("你是否准备删除该条班级圈消息。").setCancelable(false)
							.setPositiveButton("马上删除", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The loading indicator opened here is closed in the callback,
									// on success and on failure alike.
									m_activity.openLoading("正在删除中...");
									ClassGroupActionRequest request = new ClassGroupActionRequest(m_context);
									request.removeFeed(new TextMessageListener() {
										@Override
										public void textMessage(int errNum, String msg, int feedId) {
											m_activity.closeLoading();
											// Success toasts the server message and removes the
											// feed through the callback; failure shows a fixed
											// retry message and does not show msg.
											if(errNum == 0){
												ToastUtils.show(m_context, msg);
												classgroupcallback.deleteOneFeed(info.getGroupId());
											}else{
												ToastUtils.show(m_context, "删除失败，请稍候再试");
											}
										}
									},info.getGroupId());
								}
							}).setNegativeButton("点错了,取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create().show();
						}
					});
				} else {
					// Clearing the text and listener keeps a row recycled from the user's own feed
					// from keeping a working delete action.
					TextView tv_delete = (TextView) convertView.findViewById(R.id.delete);
					tv_delete.setText("");
					tv_delete.setOnClickListener(null);
				}
			}
		}

		return convertView;
	}

	/**
	 * 创建一屏班级圈消息文字评论列表
	 */
	private void displayOneFeedCommentList(final GroupInfo info, HoldView holder) {
		// A null info changes nothing, leaving the comment block in whatever state the recycled
		// row had.
		if (null != info) {		
			// With no sessions the whole comment block is hidden. Otherwise all fifty slots and
			// the more link are hidden first, then filled in session order.
			if (info.getSessions().size() > 0) {
				holder.commentlayout.setVisibility(View.VISIBLE);
				// Slot order here fixes display order: the first session goes into tv_comment_0.
				List<TextView> list = new ArrayList<TextView>(0);
				list.add(holder.tv_comment_0);
				list.add(holder.tv_comment_1);
				list.add(holder.tv_comment_2);
				list.add(holder.tv_comment_3);
				list.add(holder.tv_comment_4);
				list.add(holder.tv_comment_5);
				list.add(holder.tv_comment_6);
				list.add(holder.tv_comment_7);
				list.add(holder.tv_comment_8);
				list.add(holder.tv_comment_9);
				list.add(holder.tv_comment_10);
				list.add(holder.tv_comment_11);
				list.add(holder.tv_comment_12);
				list.add(holder.tv_comment_13);
				list.add(holder.tv_comment_14);
				list.add(holder.tv_comment_15);
				list.add(holder.tv_comment_16);
				list.add(holder.tv_comment_17);
				list.add(holder.tv_comment_18);
				list.add(holder.tv_comment_19);
				list.add(holder.tv_comment_20);
				list.add(holder.tv_comment_21);
				list.add(holder.tv_comment_22);
				list.add(holder.tv_comment_23);
				list.add(holder.tv_comment_24);
				list.add(holder.tv_comment_25);
				list.add(holder.tv_comment_26);
				list.add(holder.tv_comment_27);
				list.add(holder.tv_comment_28);
				list.add(holder.tv_comment_29);
				list.add(holder.tv_comment_30);
				list.add(holder.tv_comment_31);
				list.add(holder.tv_comment_32);
				list.add(holder.tv_comment_33);
				list.add(holder.tv_comment_34);
				list.add(holder.tv_comment_35);
				list.add(holder.tv_comment_36);
				list.add(holder.tv_comment_37);
				list.add(holder.tv_comment_38);
				list.add(holder.tv_comment_39);
				list.add(holder.tv_comment_40);
				list.add(holder.tv_comment_41);
				list.add(holder.tv_comment_42);
				list.add(holder.tv_comment_43);
				list.add(holder.tv_comment_44);
				list.add(holder.tv_comment_45);
				list.add(holder.tv_comment_46);
				list.add(holder.tv_comment_47);
				list.add(holder.tv_comment_48);
				list.add(holder.tv_comment_49);
				for (TextView textview : list) {
					textview.setVisibility(View.GONE);
				}
				holder.tv_comment_more.setVisibility(View.GONE);
				// The more link opens the full detail screen for this feed, where comments beyond
				// the fifty slots can be seen.
				holder.tv_comment_more.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(m_context, ClassGroupByUserActivity.class);
						i.putExtra("classgroupId", classid);
						i.putExtra("feedid", info.getGroupId());
						m_context.startActivity(i);
						m_context.setNeedRefreshFeedId(info.getGroupId());
					}
				});
				// index counts used slots, and the loop stops once the last slot is filled, so at
				// most fifty sessions are shown and any later ones are skipped.
				int index = 0;
				for (Iterator<ChatSession> iterator = info.getSessions().iterator(); iterator.hasNext() && index <= list.size() - 1;) {
					final ChatSession sessionItem = iterator.next();
					// Null sessions are skipped without using a slot, so sessions [c1, null, c2]
					// fill slots 0 and 1.
					if (null != sessionItem) {
						// The more link appears when a session lands in the last slot, index 49,
						// which is the fiftieth shown comment, even when no further comments
						// follow.
						if( index >= list.size()-1) {
							holder.tv_comment_more.setVisibility(View.VISIBLE);
						}
						TextView commenttextview = list.get(index++);
						commenttextview.setVisibility(View.VISIBLE);
						String showname = "";
						// The prefix is "Name:" for a plain comment. A parent type replaces it
						// with "Name回复Parent:", the reply word in grey. Both use font tags, the
						// comment text is appended, and Html.fromHtml parses the whole string.
						if (sessionItem.getChatType() != null) {
							showname = "<font color='#1491c5'>" + sessionItem.getChatType().getName() + ":</font>";
						}
						if (sessionItem.getParentType() != null) {
							showname = "<font color='#1491c5'>" + sessionItem.getChatType().getName() +
									"</font><font color='#aaaaaa'>回复</font>"+"<font color='#1491c5'>"+sessionItem.getParentType().getName() + ":</font>";
						}

						String txt = sessionItem.getName();
						commenttextview.setText(Html.fromHtml("" + showname + "<font>"+txt+"</font>"));
						commenttextview.setOnLongClickListener(new OnLongClickListener() {

							@SuppressLint("NewApi")
							@Override
							public boolean onLongClick(View v) {
								if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									android.content.ClipboardManager c = (android.content.ClipboardManager) m_context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									// Copies only the comment text, without the name prefix shown
									// in the row.
									ClipData clip = ClipData.newPlainText("label", sessionItem.getName());
									c.setPrimaryClip(clip);
								} else {
									android.content.ClipboardManager c = (android.content.ClipboardManager) m_context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									c.setText(sessionItem.getName());
								}
								ToastUtils.show(m_context, "内容复制成功！");
								return true;
							}
						});
						commenttextview.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// A tap branches on the comment's author. A missing author toasts
								// an error, and the user's own comment offers deletion. Anyone
								// else's comment opens the detail screen, which is also given that
								// author's target id and name.
								final ChatType chatType = sessionItem.getChatType();
								if (chatType == null) {
									ToastUtils.show(m_context, "数据异常！");
								} else {
									if (Account.getLoginedTargetId(m_context) == chatType.getTargetId()) {
										new AlertDialog.Builder(m_context).setTitle("提示").setMessage("你是否准备删除该条评论？").setCancelable(false)
												.setPositiveButton("是的", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(final DialogInterface dialog, int which) {
														dialog.dismiss();
														m_context.openLoading("正在删除...");
														ClassGroupRequest request = new ClassGroupRequest(m_context);
														request.removeComment(new RemoveCommentCallback() {
															
															@Override
															public void handleRemoveCommentResult(int code, String msg) {
																// Success reloads the whole feed through the
																// callback instead of hiding this text view here;
																// failure toasts the message. The loading indicator
																// closes either way.
																if (code == 0) {
																	classgroupcallback.refreshOneFeedInfo(info.getGroupId());
																} else {
																	ToastUtils.show(m_context, msg);
																}
																m_context.closeLoading();
																dialog.dismiss();
															}
														}, sessionItem.getSessionId());
													}
												}).setNegativeButton("点错了,取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).create().show();
									}else{
										Intent i = new Intent(m_context, ClassGroupByUserActivity.class);
										i.putExtra("classgroupId", classid);
										i.putExtra("feedid", info.getGroupId());
										i.putExtra("receiverId", chatType.getTargetId());
										i.putExtra("name", chatType.getName());
										m_context.startActivity(i);
										m_context.setNeedRefreshFeedId(info.getGroupId());
									}
								}
							}
						});
					}
				}
			} else {
				holder.commentlayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Per-row cache of child views, stored as the row tag; classgroup_item_view must contain a
	 * view for each of these ids, including all fifty comment slots and the more link.
	 */
	class HoldView {
		TextView txtusername;
		TextView txtusertip;
		TextView txtcontext;
		ImageView ivurl;
		ImageView ivurlpic;
		TextView txturldesc;
		TextView sendTime;
		ImageButton btn_tools;
		
		ImageView userhead;
		
		LinearLayout moretoolslayout;
		LinearLayout favourlayout;
		LinearLayout commentlayout;
		TextView favours;	//显示一批点赞人
		View view_line;
		View v_blank;

		/**
		 * Fixed comment slots filled in order by displayOneFeedCommentList; their count caps the
		 * visible comments of one feed at fifty.
		 */
		TextView tv_comment_0;
		TextView tv_comment_1;
		TextView tv_comment_2;
		TextView tv_comment_3;
		TextView tv_comment_4;
		TextView tv_comment_5;
		TextView tv_comment_6;
		TextView tv_comment_7;
		TextView tv_comment_8;
		TextView tv_comment_9;
		TextView tv_comment_10;
		TextView tv_comment_11;
		TextView tv_comment_12;
		TextView tv_comment_13;
		TextView tv_comment_14;
		TextView tv_comment_15;
		TextView tv_comment_16;
		TextView tv_comment_17;
		TextView tv_comment_18;
		TextView tv_comment_19;
		TextView tv_comment_20;
		TextView tv_comment_21;
		TextView tv_comment_22;
		TextView tv_comment_23;
		TextView tv_comment_24;
		TextView tv_comment_25;
		TextView tv_comment_26;
		TextView tv_comment_27;
		TextView tv_comment_28;
		TextView tv_comment_29;
		TextView tv_comment_30;
		TextView tv_comment_31;
		TextView tv_comment_32;
		TextView tv_comment_33;
		TextView tv_comment_34;
		TextView tv_comment_35;
		TextView tv_comment_36;
		TextView tv_comment_37;
		TextView tv_comment_38;
		TextView tv_comment_39;
		TextView tv_comment_40;
		TextView tv_comment_41;
		TextView tv_comment_42;
		TextView tv_comment_43;
		TextView tv_comment_44;
		TextView tv_comment_45;
		TextView tv_comment_46;
		TextView tv_comment_47;
		TextView tv_comment_48;
		TextView tv_comment_49;
		TextView tv_comment_more;
	}
}
