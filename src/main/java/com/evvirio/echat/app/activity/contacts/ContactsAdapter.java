/*
 * Binds a list of ChatType entries to the rows of a contact list, and reuses row views through a
 * holder kept as each view's tag. A row shows a section header with the item's type name when its
 * code differs from the previous item's code, unless headers are turned off or the item is a
 * public account. Tapping the avatar opens one of three screens, chosen by whether the item is a
 * public account, a group or neither, and each screen gets the item under the "chatTarget" extra.
 * Group rows also show a "more" area that opens the child contact list. Avatars are loaded through
 * the shared image loader, and a default head image is used when the item has no URL.
 */
package com.evvirio.echat.app.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {

	private static final String TAG = ContactsAdapter.class.getSimpleName();
	private LayoutInflater inflater = null;
	Activity ctx = null;

	private List<ChatType> itemList = new ArrayList<ChatType>(0);
	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();
	private ImageLoader imageLoader = null;

	/**
	 * When false, no row shows a section header, whatever the item codes are.
	 */
	private boolean mDisplayTypeItem = true;

	/**
	 * Section headers are shown by default.
	 */
	public ContactsAdapter(Activity ctx, List<ChatType> itemList) {
		this(ctx, itemList, true);
	}

	public ContactsAdapter(Activity ctx, List<ChatType> itemList,
			boolean displayTypeItem) {
		super();
		this.ctx = ctx;
		this.itemList = itemList;
		this.mDisplayTypeItem = displayTypeItem;

		// ImageLoader is a process-wide singleton, so every adapter instance shares this
		// configuration.
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader
				.init(ImageLoaderConfiguration.createDefault(this.ctx));

		// If this fails, the error is only logged and inflater stays null, so inflating a new row
		// would then fail in getView.
		try {
			inflater = LayoutInflater.from(ctx);
		} catch (Exception ex) {
			Log.e(TAG, "exception:", ex);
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
		// The position doubles as the id, so an id follows the slot, not the contact, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsViewHolder holder = null;
		// A new row is inflated and its child views are looked up only when there is no recycled
		// view; otherwise the holder comes from the view's tag.
		if (convertView == null) {
			// 获得ViewHolder对象
			convertView = inflater.inflate(R.layout.contacts_item, null);
			holder = new ContactsViewHolder();
			holder.layout_group_name = (RelativeLayout) convertView
					.findViewById(R.id.layout_group_name);
			holder.tv_group_name = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			holder.iv_head_img = (ImageView) convertView
					.findViewById(R.id.iv_head_img);
			holder.tv_target_name = (TextView) convertView
					.findViewById(R.id.tv_target_name);
			holder.layout_more = (RelativeLayout) convertView
					.findViewById(R.id.layout_more);
			holder.iv_goto_child_list = (ImageView) convertView
					.findViewById(R.id.iv_goto_child_list);
			// 为view设置Tag
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ContactsViewHolder) convertView.getTag();
		}

		final ChatType item = (ChatType) getItem(position);
		// A null entry leaves the row with whatever content it was last bound to.
		if (item == null) {
			Log.e(TAG, "the position[" + position + "] item is null .");
			return convertView;
		}

		// Hidden first because a recycled row may still show the area from an earlier group item;
		// it is shown again further down only for groups.
		holder.layout_more.setVisibility(View.GONE);

		boolean isDisplayGroup = false;
		if (mDisplayTypeItem) {
			// A header starts each run of equal codes. For example, codes [1, 1, 2] give headers
			// at positions 0 and 2; if the previous item is null, no header is shown.
			if (position <= 0) {
				isDisplayGroup = true;
			} else {
				ChatType lastItem = (ChatType) getItem(position - 1);
				if (lastItem != null && (lastItem.getCode() != item.getCode())) {
					isDisplayGroup = true;
				}
			}
		} else {
			isDisplayGroup = false;
		}

		// Public accounts never get a header, even when the run rule above asked for one.
		if(item.isPublicAccount()){
			isDisplayGroup = false;
		}

		String displayName = item.getTargetName();
		// For example, target name "Alice" with extra text "teacher" is shown as "Alice
		// (teacher)".
		if (StringUtils.isNotEmpty(item.getExtraText())) {
			displayName += " (" + item.getExtraText() + ")";
		}

		holder.tv_target_name.setText(displayName);

		if (isDisplayGroup) {
			holder.layout_group_name.setVisibility(View.VISIBLE);
			holder.tv_group_name.setText(item.getTypeName());
		} else {
			holder.layout_group_name.setVisibility(View.GONE);
		}

		String avatarUrl = item.getAvatarUrl();
		if (StringUtils.isNotEmpty(avatarUrl)) {
			imageLoader.displayImage(avatarUrl, holder.iv_head_img,
					DefaultImageOptions.displayOptions, animateFirstListener);
		} else {
			// Cancelling stops a pending load for the recycled view's previous URL from replacing
			// the default image later.
			imageLoader.cancelDisplayTask(holder.iv_head_img);
			holder.iv_head_img.setImageResource(R.drawable.default_head);
		}

		// The listener is created again on every bind, so it refers to this position's item and
		// not to the item a recycled row showed before.
		holder.iv_head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Public account is checked before group, so an item that is both opens the child
				// list and not the chat session.
				if(item.isPublicAccount()){
					Intent intent = new Intent(ctx, ChildContactsActivity.class);
					intent.putExtra("chatTarget", item);
					ctx.startActivity(intent);
				}
				else if (item.isGroup()) {
					Intent intent = new Intent(ctx, ChatSessionActivity.class);
					intent.putExtra("chatTarget", item);
					ctx.startActivity(intent);
				} else {
					// 跳转到chatTargetInfo页面
					Intent intent = new Intent(ctx, ChatTargetInfoActivity.class);
					intent.putExtra("chatTarget", item);
					ctx.startActivity(intent);
				}
			}

		});

		if (item.isGroup()) {
			holder.layout_more.setVisibility(View.VISIBLE);
		}
		
		// The listener is attached to every row, but the area can only be tapped on group rows,
		// because only they make it visible.
		holder.layout_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, ChildContactsActivity.class);
				intent.putExtra("chatTarget", item);
				ctx.startActivity(intent);
			}

		});
		return convertView;
	}

	/**
	 * Holds a row's child views so that findViewById runs once per inflated row and not on every
	 * bind.
	 */
	class ContactsViewHolder {
		RelativeLayout layout_group_name;
		TextView tv_group_name;
		ImageView iv_head_img;
		TextView tv_target_name;

		RelativeLayout layout_more;
		ImageView iv_goto_child_list;
	}
}
