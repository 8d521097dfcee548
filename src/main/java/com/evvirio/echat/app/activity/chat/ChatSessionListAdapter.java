/*
 * Adapts a list of conversation items to rows that show a target name, a head image, an unread
 * badge and the last message with its time. The list given to the constructor is kept as is, with
 * no copy, so any change to it shows after notifyDataSetChanged. Each row view is inflated once,
 * its child views are cached in a holder stored as the view's tag, and recycled rows reuse that
 * holder. Head images load asynchronously through the shared universal image loader.
 */
package com.evvirio.echat.app.activity.chat;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.model.ConversationItem;
import com.evvirio.echat.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ChatSessionListAdapter extends BaseAdapter {

	private static final String TAG = ChatSessionListAdapter.class.getSimpleName();

	// UI related
	private LayoutInflater inflater = null;

	/**
	 * Replaced by the constructor's argument; this empty list is only the value before that
	 * assignment.
	 */
	private List<ConversationItem> itemList = new ArrayList<ConversationItem>(0);

	// image loader
	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();
	private ImageLoader imageLoader = null;

	/**
	 * the default construct method
	 */
	public ChatSessionListAdapter(Activity context, List<ConversationItem> itemList) {
		this.itemList = itemList;
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton and must be initialized before displayImage in
		// getView can be used.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		try {
			inflater = LayoutInflater.from(context);
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
		}
	}

	// ---------------------------------------------------------------------------
	// override super method
	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SessionViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.session_list_item_layout,
					null);
			viewHolder = new SessionViewHolder();
			viewHolder.iv_head_img = (ImageView) convertView
					.findViewById(R.id.iv_head_img);
			viewHolder.tv_target_name = (TextView) convertView
					.findViewById(R.id.tv_target_name);
			viewHolder.tv_last_msg = (TextView) convertView
					.findViewById(R.id.tv_last_msg);
			viewHolder.tv_last_time = (TextView) convertView
					.findViewById(R.id.tv_last_time);
			viewHolder.layout_new_msg_hint = (RelativeLayout) convertView
					.findViewById(R.id.layout_new_msg_hint);
			viewHolder.tv_new_msg_hint = (TextView) convertView
					.findViewById(R.id.tv_new_msg_hint);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SessionViewHolder) convertView.getTag();
		}
		ConversationItem item = (ConversationItem) getItem(position);
		if (item == null) {
			Log.e(TAG, "the position[" + position + "] item is null .");
		} else {
			if (item.getChatType() != null) {
				// The alias wins over the name; for example, alias "" and name "Tom" with suffix
				// "(2)" display "Tom(2)". String.valueOf turns a null name into the text "null".
				String targetName = item.getChatType().getAliasName();
				if (StringUtils.isEmpty(targetName)) {
					targetName = item.getChatType().getName();
				}
				StringBuffer targetNameBuffer = new StringBuffer(String.valueOf(targetName));
				targetNameBuffer.append(item.getChatType().getNameSuffix());
				viewHolder.tv_target_name.setText(targetNameBuffer.toString());
				String headImgUrl = item.getChatType().getHeadImgUrl();
				// An empty address shows the default head, so a recycled row does not keep the
				// head image of the session it showed before.
				if (StringUtils.isNotEmpty(headImgUrl)) {
					imageLoader.displayImage(headImgUrl,
							viewHolder.iv_head_img,
							DefaultImageOptions.displayOptions,
							animateFirstListener);
				} else {
					// Cancels any pending load for this view first, so a late-finishing download
					// for an earlier session cannot replace the default head.
					imageLoader.cancelDisplayTask(viewHolder.iv_head_img);
					viewHolder.iv_head_img.setImageResource(R.drawable.default_head);
				}
			}

			// Priority is shown as the badge number: 3 shows "3" with the badge visible, while 0
			// or a negative value hides the badge entirely.
			if (item.getPriority() > 0) {
				viewHolder.layout_new_msg_hint.setVisibility(View.VISIBLE);
				viewHolder.tv_new_msg_hint.setText(""+item.getPriority());
			} else {
				viewHolder.layout_new_msg_hint.setVisibility(View.GONE);
			}

			if (item.getConversation() != null) {
				viewHolder.tv_last_msg.setText(item.getConversation().getContent());
				viewHolder.tv_last_time.setText(item.getConversation().getTime());
			}
		}
		return convertView;
	}

	/**
	 * Holds a row's child views so getView avoids calling findViewById again on recycled rows.
	 */
	class SessionViewHolder {
		ImageView iv_head_img;
		TextView tv_target_name;
		TextView tv_last_msg;
		TextView tv_last_time;

		RelativeLayout layout_new_msg_hint;
		TextView tv_new_msg_hint;
	}

}
