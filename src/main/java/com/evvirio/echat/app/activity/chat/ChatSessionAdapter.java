/*
 * Backs a chat message list: getView reuses or inflates rows, hides every optional view, then
 * fills either the self side or the other side of the row from the Conversation at that position.
 * Voice playback goes through refreshVoiceDisplay, which sets a click handler that calls
 * playVoice. playVoice stops all other players, downloads the file if needed, and hands it to
 * realPlayVoice. mPlayingVoiceMap holds each live MediaPlayer by message id, and each
 * Conversation's playing flag picks the icon, so the map, the flag and the row views are updated
 * together on every start, stop, completion or failure.
 */
package com.evvirio.echat.app.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.StorageUtil;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.activity.contacts.ChatTargetInfoActivity;
import com.evvirio.echat.app.activity.common.NavigationUtil;
import com.evvirio.echat.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**即时通会话记录adapter**/
public class ChatSessionAdapter extends BaseAdapter{
	static final String TAG = ChatSessionAdapter.class.getSimpleName();
	/**通用inflater**/
	private LayoutInflater inflater = null;
	/**上下文**/
	ChatSessionActivity ctx = null;
	/**列表数据**/
	private List<Conversation> itemList = new ArrayList<Conversation>(0);
	/**动画加载**/
	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();
	/**图片下载**/
	private ImageLoader imageLoader = null;
	/**当前会话聊天对象**/
	private ChatType	mSessionChatTarget	= null;
	
	/**
	 * Voice files are cached per message id under the echat directory, so msgId 42 maps to
	 * m-42.voice there. A later play of the same message finds this file and skips the download.
	 */
	private String getRecordVoiceFilePath(long msgId){
		return StorageUtil.getEchatDir()+"/m-"+msgId+".voice";
	}
	
	/**
	 * 构造函数
	 * @param ctx
	 */
	public ChatSessionAdapter(ChatSessionActivity ctx, List<Conversation> itemList, ChatType targetObj){
		// The list is kept by reference, so the activity's later changes to it are seen by
		// getCount, getView and stopAllMediaPlayer.
		this.ctx = ctx;
		this.itemList = itemList;
		// May be null; getView shows the will-send area only when this target is non-null and
		// reports isWillSend.
		this.mSessionChatTarget = targetObj;
		
		//初始化加载器 
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised here, before getView calls displayImage for head
		// and message images.
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		
		// If getting the inflater throws, the error is only logged and construction still
		// completes.
		try{
			inflater = LayoutInflater.from(ctx);
		}catch(Exception except){Log.e(TAG, "exception:", except);}
	}
	
	/**跳转聊天对象信息**/
	final void gotoTargetDetail(ChatType chattarget){
		// The target is passed to ChatTargetInfoActivity under the key "chatTarget".
		Intent i = new Intent(ctx, ChatTargetInfoActivity.class);
		i.putExtra("chatTarget", chattarget);
		
		ctx.startActivity(i);
	}
	
	/**播放语音**/
	final void playVoice(final AQuery 		 query, 
						 final Conversation	 record,
						 final LinearLayout  voiceLayout, 
						 final ImageView	 voiceIcon,
						 final TextView 	 lengthView){
		// Does nothing for a null record, a missing voice URL, or a record already flagged as
		// playing. A second tap during a download therefore cannot start a second player.
		if((record != null) && (!StringUtils.isEmpty(record.getVoiceUrl())) && !record.isPlayingVoice()){
			//停止其他正在播放的语音
			stopAllMediaPlayer();
			
			//设置正在播放语音
			record.setPlayingVoice(true);
			// The flag is set and the row redrawn before any file exists, so the playing animation
			// also covers the download time.
			refreshVoiceDisplay(query, record, voiceLayout, voiceIcon, lengthView);

			//文件已存在, 播放语音
			File voiceFile = new File(getRecordVoiceFilePath(record.getMsgId()));
			// A file left by an earlier play is used directly; otherwise AQuery downloads the
			// voice URL to this same path.
			if(voiceFile.exists()){
				realPlayVoice(query, record, voiceLayout, voiceIcon, lengthView, voiceFile);
			}
			//下载语音文件
			else{
				query.download(record.getVoiceUrl(), voiceFile, new AjaxCallback<File>(){
					@Override
					public void callback(String url, File  file, AjaxStatus  status){
						// A null file is treated as a failed download. The flag is then cleared
						// and the row goes back to the idle icon and its play handler.
						if(file != null){
							realPlayVoice(query, record, voiceLayout, voiceIcon, lengthView, voiceFile);
						}
						//下载失败, 取消播放过程
						else{
							record.setPlayingVoice(false);
							refreshVoiceDisplay(query, record, voiceLayout, voiceIcon, lengthView);
						}
					}
				});
			}
		}
	}
	/**正在播放的语音队列**/
	final Map<Long, MediaPlayer> mPlayingVoiceMap = new HashMap<Long, MediaPlayer>(0);
	
	/**真正播放声音**/
	final void realPlayVoice(final AQuery   		query, 
							 final Conversation	 	record,
							 final LinearLayout 	voiceLayout, 
							 final ImageView		voiceIcon,
							 final TextView 		lengthView,
							 final File				voiceFile){
		// Each play gets a new player. It is put in the map under the message id before setup, so
		// stopAllMediaPlayer can reach it even while it is preparing.
		final MediaPlayer	player = new MediaPlayer();
		mPlayingVoiceMap.put(record.getMsgId(), player);

		//点击停止播放声音
		voiceLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// While playing, a click on the voice area stops and releases this player and
				// removes it from the map. refreshVoiceDisplay then replaces this handler with the
				// play handler again.
				try{
					player.stop();
					player.release();
					mPlayingVoiceMap.remove(record.getMsgId());
				}catch(Exception exce){ Log.e(TAG, "stop play voice exception: ", exce); }
				
				record.setPlayingVoice(false);
				refreshVoiceDisplay(query, record, voiceLayout, voiceIcon, lengthView);
			}
		});
		//播放完成, 重新设置声音
		player.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// On normal end the player releases itself and leaves the map, and the row returns
				// to idle with a fresh play handler.
				arg0.release();
				mPlayingVoiceMap.remove(record.getMsgId());
				
				record.setPlayingVoice(false);
				refreshVoiceDisplay(query, record, voiceLayout, voiceIcon, lengthView);
			}
		});
		// Playback starts only from this prepared callback; nothing below calls start().
		player.setOnPreparedListener(new OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer arg0) {
				arg0.start();
			}
		});
		//开始播放, 播放语音文件
		try{
			// The stream type is set before prepare(), while the player is still unprepared.
			player.reset();
			player.setDataSource(voiceFile.getAbsolutePath());
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
		}catch(Exception excep){
			// Any setup or prepare failure undoes what playVoice and this method set up: the
			// player is released, its map entry removed and the flag cleared, so the row can be
			// tapped again.
			Log.e(TAG, "play voice exception: ", excep);
			//无法播放, 释放播放器并恢复显示
			player.release();
			mPlayingVoiceMap.remove(record.getMsgId());
			record.setPlayingVoice(false);
			refreshVoiceDisplay(query, record, voiceLayout, voiceIcon, lengthView);
		}
	}
	
	/**刷新声音显示**/
	final void refreshVoiceDisplay(final AQuery 		 query, 
								   final Conversation	 record,
								   final LinearLayout	 voiceLayout, 
								   final ImageView		 voiceIcon,
								   final TextView 		 lengthView){
		// A null record leaves the views as they are.
		if(record != null){
			//不能设置播放声音, 隐藏按钮
			if(StringUtils.isEmpty(record.getVoiceUrl())){
				// Rows are reused, so visibility is set explicitly in both branches rather than
				// only hidden here.
				voiceLayout.setVisibility(View.GONE);
			}
			else{
				voiceLayout.setVisibility(View.VISIBLE);
				//设置播放时长
				if(record.getVoiceLength() > 0){
					// The length is divided by 1000 and never shown below 1, so 3500 shows 3' and
					// 400 shows 1'. A length of 0 or less hides the label.
					long voiceLength = record.getVoiceLength() / 1000;
					if(voiceLength <= 0) voiceLength = 1;
					lengthView.setVisibility(View.VISIBLE);
					lengthView.setText(voiceLength+"'");
				}else{
					lengthView.setVisibility(View.GONE);
				}
				
				//需要播放声音
				if(record.isPlayingVoice()){
					// While playing, an animation resource is chosen by side, and no click handler
					// is set here. The stop handler from realPlayVoice, or the play handler
					// already in place during a download, stays active.
					if(record.isSelfMsg()){
						voiceIcon.setImageResource(R.anim.anim_play_self_voice);
					}else{
						voiceIcon.setImageResource(R.anim.anim_play_other_voice);
					}
				}
				//不能播放声音
				else{
					if(record.isSelfMsg()){
						voiceIcon.setImageResource(R.drawable.icon_shengbo_b3);
					}else{
						voiceIcon.setImageResource(R.drawable.icon_shengbo_3);
					}
					//设置语音播放监听
					voiceLayout.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							playVoice(query, record, voiceLayout, voiceIcon, lengthView);
						}
					});
				}
			}
		}
	}

	@Override
	public int getCount() {
		return itemList.size();
	}
	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SessionViewHolder viewHolder;
		//初始化view
		if(convertView == null){
			// New rows get a holder stored in the view tag; reused rows fetch it from the tag
			// instead of searching for views again.
			convertView = inflater.inflate(R.layout.chat_msg_item, null);
			viewHolder = new SessionViewHolder();
			viewHolder.layout_send_time       = (LinearLayout)convertView.findViewById(R.id.layout_send_time);
			viewHolder.tv_send_time		      = (TextView)convertView.findViewById(R.id.tv_send_time);
			viewHolder.layout_self_msg        = (RelativeLayout)convertView.findViewById(R.id.layout_self_msg);
			viewHolder.iv_self_head_img       = (ImageView)convertView.findViewById(R.id.iv_self_head_img);
			viewHolder.tv_self_msg_content    = (TextView)convertView.findViewById(R.id.tv_self_msg_content);
			viewHolder.tv_self_msg_title      = (TextView)convertView.findViewById(R.id.tv_self_msg_title);
			viewHolder.iv_self_msg_img	      = (ImageView)convertView.findViewById(R.id.iv_self_msg_img);
			viewHolder.iv_self_msg_img_fill   = (TextView)convertView.findViewById(R.id.iv_self_msg_img_fill);
			viewHolder.tv_self_msg_link       = (TextView)convertView.findViewById(R.id.tv_self_msg_link);
			
			viewHolder.layout_self_voice_info = (LinearLayout)convertView.findViewById(R.id.layout_self_voice_info);
			viewHolder.iv_self_icon_voice     = (ImageView)convertView.findViewById(R.id.iv_self_icon_voice);
			viewHolder.tv_self_voice_length   = (TextView)convertView.findViewById(R.id.tv_self_voice_length);
			viewHolder.tv_self_send_msg_status = (TextView)convertView.findViewById(R.id.tv_self_send_msg_status);
			viewHolder.layout_self_will_send_info = (LinearLayout)convertView.findViewById(R.id.layout_self_will_send_info);
			viewHolder.iv_self_will_send_status   = (ImageView)convertView.findViewById(R.id.iv_self_will_send_status);
			viewHolder.tv_self_will_send_time     = (TextView)convertView.findViewById(R.id.tv_self_will_send_time);
			viewHolder.pb_self_common_progress = (ProgressBar)convertView.findViewById(R.id.pb_self_common_progress);
			
			viewHolder.tv_self_name			  = (TextView)convertView.findViewById(R.id.tv_self_name);
			
			viewHolder.layout_other_msg        = (RelativeLayout)convertView.findViewById(R.id.layout_other_msg);
			viewHolder.iv_other_head_img       = (ImageView)convertView.findViewById(R.id.iv_other_head_img);
			viewHolder.tv_other_msg_content    = (TextView)convertView.findViewById(R.id.tv_other_msg_content);
			viewHolder.tv_other_msg_title      = (TextView)convertView.findViewById(R.id.tv_other_msg_title);
			viewHolder.iv_other_msg_img	       = (ImageView)convertView.findViewById(R.id.iv_other_msg_img);
			viewHolder.iv_other_msg_img_fill   = (TextView)convertView.findViewById(R.id.iv_other_msg_img_fill);
			viewHolder.tv_other_msg_link       = (TextView)convertView.findViewById(R.id.tv_other_msg_link);
			
			viewHolder.layout_other_voice_info = (LinearLayout)convertView.findViewById(R.id.layout_other_voice_info);
			viewHolder.iv_other_icon_voice     = (ImageView)convertView.findViewById(R.id.iv_other_icon_voice);
			viewHolder.tv_other_voice_length   = (TextView)convertView.findViewById(R.id.tv_other_voice_length);
			
			viewHolder.tv_other_name = (TextView)convertView.findViewById(R.id.tv_other_name);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SessionViewHolder)convertView.getTag();
		}
		
		//默认发送时间不可见
		viewHolder.layout_send_time.setVisibility(View.GONE);
		//默认界面刷新
		viewHolder.layout_self_msg.setVisibility(View.GONE);
		viewHolder.layout_other_msg.setVisibility(View.GONE);
		viewHolder.tv_self_msg_content.setVisibility(View.GONE);
		viewHolder.tv_self_msg_title.setVisibility(View.GONE);
		viewHolder.iv_self_msg_img.setVisibility(View.GONE);
		viewHolder.iv_self_msg_img_fill.setVisibility(View.GONE);
		viewHolder.tv_self_msg_link.setVisibility(View.GONE);
		viewHolder.tv_self_send_msg_status.setVisibility(View.GONE);
		viewHolder.layout_self_will_send_info.setVisibility(View.GONE);
		
		viewHolder.tv_other_msg_content.setVisibility(View.GONE);
		viewHolder.tv_other_msg_title.setVisibility(View.GONE);
		viewHolder.iv_other_msg_img.setVisibility(View.GONE);
		viewHolder.iv_other_msg_img_fill.setVisibility(View.GONE);
		viewHolder.tv_other_msg_link.setVisibility(View.GONE);
		
		//当前item
		final Conversation item = (Conversation)getItem(position);
		// A null item is logged and its row is left fully hidden.
		if(item == null){
			Log.e(TAG, "the position["+position+"] item is null .");
		}
		else{
			//判断是否显示时间及刷新显示
			viewHolder.layout_send_time.setVisibility(View.VISIBLE);
			String timeDesc = item.getSendTimeDesc();
			viewHolder.tv_send_time.setText(timeDesc);
			// The time header is hidden when the previous item has the same time description, so a
			// run of equal descriptions shows one header at its first row. Position 0 always shows
			// its header.
			if(position > 0){
				Conversation preItem = (Conversation)getItem(position - 1);
				if(preItem != null){
					String preTimeDesc = preItem.getSendTimeDesc();
					if((preTimeDesc != null) && preTimeDesc.equals(timeDesc)){
						viewHolder.layout_send_time.setVisibility(View.GONE);
					}
				}
			}
			
			
			//定义处理动作
			final AQuery query = new AQuery(convertView);

			OnClickListener detailListener = new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoTargetDetail(item.getChatTarget());
				}
			};
			
			//长按
			OnLongClickListener longListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long click, so the click handler on the same
					// view does not also fire.
					ctx.handleLongClickItem(item);
					return true;
				}
			};
			
			viewHolder.tv_self_msg_link.setOnLongClickListener(longListener);
			viewHolder.tv_self_msg_content.setOnLongClickListener(longListener);
			viewHolder.tv_self_msg_title.setOnLongClickListener(longListener);
			viewHolder.tv_other_msg_link.setOnLongClickListener(longListener);
			viewHolder.tv_other_msg_content.setOnLongClickListener(longListener);
			viewHolder.tv_other_msg_title.setOnLongClickListener(longListener);
			
			viewHolder.tv_other_name.setOnClickListener(detailListener);
			viewHolder.iv_other_head_img.setOnClickListener(detailListener);
			
			// The web view title falls back to the link URL when the sender is empty. The ticket
			// flag passed here is always 1.
			String title = item.getSender();
			if(StringUtils.isEmpty(title)){
				title = item.getLinkUrl();
			}
			GotoDetailUrlClickListener detailUrlListener = new GotoDetailUrlClickListener(ctx, title, item.getLinkUrl(), 1);
			//发送方
			if(item.isSelfMsg()){
				// Self rows show ChatTarget.getName(). Other rows prefer getDisplayName and fall
				// back to getName.
				viewHolder.layout_self_msg.setVisibility(View.VISIBLE);
				viewHolder.tv_self_msg_content.setText(item.getContent());
				viewHolder.iv_self_head_img.setVisibility(View.VISIBLE);
				//设置头像及名字
				if(item.getChatTarget() != null){
					viewHolder.tv_self_name.setText(item.getChatTarget().getName());
					String headImgUrl = item.getChatTarget().getHeadImgUrl();
					if(StringUtils.isNotEmpty(headImgUrl)){
						imageLoader.displayImage(headImgUrl, viewHolder.iv_self_head_img, DefaultImageOptions.displayOptions,animateFirstListener);
					}
				}
				
				//标识消息发送状态: 0发送中、2发送失败
				switch(item.getSendStatus()){
					// Only statuses 0 and 2 show text. Any other value leaves the status view
					// hidden by the reset above.
					case 0:
						viewHolder.tv_self_send_msg_status.setVisibility(View.VISIBLE);
						viewHolder.tv_self_send_msg_status.setText("正在发送中......");
						break;
					case 2:
						viewHolder.tv_self_send_msg_status.setVisibility(View.VISIBLE);
						viewHolder.tv_self_send_msg_status.setText(item.getSendFailMsg());
						break;
					default:break;
				}
				//设置标题
				if(item.getMsgType() == 1){
					// Only message type 1 shows the sender as a title above the content.
					viewHolder.tv_self_msg_title.setText(item.getSender());
					viewHolder.tv_self_msg_title.setVisibility(View.VISIBLE);
				}
				//设置内容
				if(StringUtils.isNotEmpty(item.getContent())){
					viewHolder.tv_self_msg_content.setVisibility(View.VISIBLE);
				}
				//设置图片
				if(StringUtils.isNotEmpty(item.getImageUrl())){
					// The image and its fill view are always shown together.
					viewHolder.iv_self_msg_img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(item.getImageUrl(), viewHolder.iv_self_msg_img, DefaultImageOptions.displayOptions,animateFirstListener);
					viewHolder.iv_self_msg_img_fill.setVisibility(View.VISIBLE);
				}
				//设置连接
				if(StringUtils.isNotEmpty(item.getLinkUrl())){
					// The "view full text" link needs type 1, a sender and content. Any link URL,
					// however, underlines the content and makes content, title and link open the
					// web view.
					if((item.getMsgType() == 1) && StringUtils.isNotEmpty(item.getSender()) && StringUtils.isNotEmpty(item.getContent())){
						viewHolder.tv_self_msg_link.setText("查看全文");
						viewHolder.tv_self_msg_link.setVisibility(View.VISIBLE);
					}
					viewHolder.tv_self_msg_content.setText(Html.fromHtml("<font color='#4466bb'><u>"+item.getContent()+"</u></font>"));
					viewHolder.tv_self_msg_link.setOnClickListener(detailUrlListener);
					viewHolder.tv_self_msg_content.setOnClickListener(detailUrlListener);
					viewHolder.tv_self_msg_title.setOnClickListener(detailUrlListener);
				}
				else{
					// Handlers are cleared when there is no link, so a reused row stops opening
					// the previous message's URL.
					viewHolder.tv_self_msg_link.setOnClickListener(null);
					viewHolder.tv_self_msg_content.setOnClickListener(null);
					viewHolder.tv_self_msg_title.setOnClickListener(null);
				}
				//图片点击放大监听
				if(StringUtils.isNotEmpty(item.getImageUrl())){
					// A tap on the message image opens a zoom dialog for its URL.
					viewHolder.iv_self_msg_img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							NavigationUtil.showImageZoomDialog(ctx, item.getImageUrl());
						}
					});
				}
				
				//设置即将发送的额外信息
				if((mSessionChatTarget != null)&&mSessionChatTarget.isWillSend()){
					// The will-send status means 0 cancelled (retry icon), 1 sending (cancel icon
					// plus progress), and 2 sent. Other values keep whatever the reused row last
					// showed.
					viewHolder.layout_self_will_send_info.setVisibility(View.VISIBLE);
					viewHolder.tv_self_will_send_time.setText(item.getWillSendTime());
					//判断记录将要发送的状态: 0用户取消了发送, 1正在发送,显示进度, 2已发送
					switch(item.getWillSendStatus()){
						case 0: //用户取消了发送
							viewHolder.iv_self_will_send_status.setImageResource(R.drawable.chat_msg_will_send_retry);
							viewHolder.pb_self_common_progress.setVisibility(View.GONE);
							viewHolder.tv_self_will_send_time.setTextColor(Color.parseColor("#21ab38"));
							break;
						case 1: //正在发送
							viewHolder.iv_self_will_send_status.setImageResource(R.drawable.chat_msg_will_send_cancel);
							viewHolder.pb_self_common_progress.setVisibility(View.VISIBLE);
							viewHolder.tv_self_will_send_time.setTextColor(Color.parseColor("#666666"));
							//设置进度
							viewHolder.pb_self_common_progress.setMax(item.getProgressMax());
							viewHolder.pb_self_common_progress.setProgress(item.getProgress());
							break;
						case 2: //已发送
							viewHolder.iv_self_will_send_status.setImageResource(R.drawable.chat_msg_send_successed);
							viewHolder.pb_self_common_progress.setVisibility(View.GONE);
							viewHolder.tv_self_will_send_time.setTextColor(Color.parseColor("#666666"));
							break;
					}
				}
				//声音显示刷新
				refreshVoiceDisplay(query, item, viewHolder.layout_self_voice_info, viewHolder.iv_self_icon_voice, viewHolder.tv_self_voice_length);
			}
			//接收方
			else{
				// Other-side rows also let the name and head image open the target's info screen.
				viewHolder.layout_other_msg.setVisibility(View.VISIBLE);
				viewHolder.tv_other_msg_content.setText(item.getContent());
				viewHolder.iv_other_head_img.setVisibility(View.VISIBLE);
				//设置头像及名字
				if(item.getChatTarget() != null){
					String displayName = item.getChatTarget().getDisplayName();
					if(StringUtils.isEmpty(displayName)){
						displayName = item.getChatTarget().getName();
					}
					viewHolder.tv_other_name.setText(displayName);
					
					String headImgUrl = item.getChatTarget().getHeadImgUrl();
					if(StringUtils.isNotEmpty(headImgUrl)){
						imageLoader.displayImage(headImgUrl, viewHolder.iv_other_head_img, DefaultImageOptions.displayOptions,animateFirstListener);
					}else{
						//没有头像地址, 显示默认头像, 不留下复用行里其他人的头像
						imageLoader.cancelDisplayTask(viewHolder.iv_other_head_img);
						// The pending load is cancelled first, so a late image meant for this
						// reused row's previous message cannot overwrite the default head.
						viewHolder.iv_other_head_img.setImageResource(R.drawable.default_head);
					}
				}
				
				//设置标题
				if(item.getMsgType() == 1){
					viewHolder.tv_other_msg_title.setText(item.getSender());
					viewHolder.tv_other_msg_title.setVisibility(View.VISIBLE);
				}
				//设置内容
				if(StringUtils.isNotEmpty(item.getContent())){
					viewHolder.tv_other_msg_content.setVisibility(View.VISIBLE);
				}
				//设置图片
				if(StringUtils.isNotEmpty(item.getImageUrl())){
					// Same image handling as the self side, using the other side's views.
					viewHolder.iv_other_msg_img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(item.getImageUrl(), viewHolder.iv_other_msg_img, DefaultImageOptions.displayOptions,animateFirstListener);
					viewHolder.iv_other_msg_img_fill.setVisibility(View.VISIBLE);
				}
				//设置连接
				if(StringUtils.isNotEmpty(item.getLinkUrl())){
					if((item.getMsgType() == 1) && StringUtils.isNotEmpty(item.getSender()) && StringUtils.isNotEmpty(item.getContent())){
						viewHolder.tv_other_msg_link.setText("查看全文");
						viewHolder.tv_other_msg_link.setVisibility(View.VISIBLE);
					}
					viewHolder.tv_other_msg_content.setText(Html.fromHtml("<font color='#4466bb'><u>"+item.getContent()+"</u></font>"));
					viewHolder.tv_other_msg_link.setOnClickListener(detailUrlListener);
					viewHolder.tv_other_msg_content.setOnClickListener(detailUrlListener);
					viewHolder.tv_other_msg_title.setOnClickListener(detailUrlListener);
				}
				else{
					viewHolder.tv_other_msg_link.setOnClickListener(null);
					viewHolder.tv_other_msg_content.setOnClickListener(null);
					viewHolder.tv_other_msg_title.setOnClickListener(null);
				}
				//图片点击放大监听
				if(StringUtils.isNotEmpty(item.getImageUrl())){
					viewHolder.iv_other_msg_img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							NavigationUtil.showImageZoomDialog(ctx, item.getImageUrl());
						}
					});
				}
				
				//声音显示刷新
				refreshVoiceDisplay(query, item, viewHolder.layout_other_voice_info, viewHolder.iv_other_icon_voice, viewHolder.tv_other_voice_length);
			}
		}
		
		return convertView;
	}
	
	/**停止所有正在播放的声音**/
	public void stopAllMediaPlayer(){
		// Every player is stopped and released, with errors only logged. The map is cleared once
		// after the loop because removing entries during keySet iteration would throw.
		for(Long msgId : mPlayingVoiceMap.keySet()){
			MediaPlayer player = mPlayingVoiceMap.get(msgId);
			if(player != null){
				try{
					player.stop();
					player.release();
				}catch(Exception excep){ Log.e(TAG, "stop play voice exception: ", excep); }
			}
		}
		mPlayingVoiceMap.clear();
		
		//重置所有记录的播放状态
		for(Conversation item : itemList){
			if(item != null){
				// Every item's flag is cleared, and then the activity is asked to refresh the list
				// so all rows redraw in the idle state.
				item.setPlayingVoice(false);
			}
		}
		//刷新UI
		ctx.doRefreshMsgList();
	}
	
	/**控件持有**/
	class SessionViewHolder{
		/**时间**/
		LinearLayout layout_send_time;
		/**
		 * Holds one row's views for both sides. getView shows only one side per message.
		 */
		TextView 	 tv_send_time;
		/**发送者消息**/
		RelativeLayout layout_self_msg;
		/**
		 * Self-side views: head image, name, message parts, voice controls, send status and the
		 * will-send area.
		 */
		ImageView iv_self_head_img;
		TextView tv_self_name;
		TextView tv_self_msg_content;
		TextView tv_self_msg_title;
		ImageView iv_self_msg_img;
		TextView iv_self_msg_img_fill;
		TextView tv_self_msg_link;
		ImageView iv_self_icon_voice;
		LinearLayout layout_self_voice_info;
		TextView	 tv_self_voice_length;
		/**标识发送状态 0发送中\2发送失败**/
		TextView tv_self_send_msg_status;
		/**即将发送消息信息**/
		LinearLayout layout_self_will_send_info;
		ImageView	 iv_self_will_send_status;
		TextView	 tv_self_will_send_time;
		ProgressBar	 pb_self_common_progress;
		
		/**接受者消息**/
		RelativeLayout layout_other_msg;
		/**
		 * Other-side views, without send status or will-send parts.
		 */
		ImageView iv_other_head_img;
		TextView  tv_other_name;
		TextView tv_other_msg_content;
		TextView tv_other_msg_title;
		ImageView iv_other_msg_img;
		TextView iv_other_msg_img_fill;
		TextView tv_other_msg_link;
		ImageView iv_other_icon_voice;
		LinearLayout  layout_other_voice_info;
		TextView	  tv_other_voice_length;
	}
	
	/**跳转url监听**/
	class GotoDetailUrlClickListener implements OnClickListener{
		/**
		 * Each listener captures the title, URL and ticket flag of the message it was built for in
		 * getView.
		 */
		private Context mCtx = null;
		private String mTitle = null;
		private String mUrl = null;
		private int mNeedTicket = 0;
		
		GotoDetailUrlClickListener(Context ctx, String title, String url, int needTicket){
			mCtx = ctx;
			mTitle = title;
			mUrl = url;
			mNeedTicket = needTicket;
		}
		
		@Override
		public void onClick(View v) {
			// Opens CommonLoginWebviewActivity with the title, url and needTicket extras. Nothing
			// happens when no context was given.
			if(mCtx != null){
				Intent i = new Intent(mCtx, CommonLoginWebviewActivity.class);
				i.putExtra("title", mTitle);
				i.putExtra("url", mUrl);
				i.putExtra("needTicket", mNeedTicket);
				ctx.startActivity(i);
			}
		}
	}
}
