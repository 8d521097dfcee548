/*
 * Renders the child-contact list for ChildContactsActivity and shares that activity's list object,
 * so reloads there show up after notifyDataSetChanged. Each row shows an avatar and a label built
 * from name, signature and student number, and tapping the avatar opens a deeper contact list or
 * the profile page. Under a mass-send parent, a checkbox on each row writes into the contact's
 * checked flag, which the activity later reads when building a mass group.
 */
package com.evvirio.echat.app.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 子节点联系人列表适配器ListView适配器
 * 
 */
public class ChildContactsAdapter extends BaseAdapter {

	private static final String TAG = ChildContactsAdapter.class.getSimpleName();

	private LayoutInflater inflater = null;
	Activity ctx = null;

	/**
	 * Replaced by the list passed to the constructor; the activity keeps editing that same list.
	 */
	private List<ChatType> itemList = new ArrayList<ChatType>(0);

	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();

	private ImageLoader imageLoader = null;

	/**
	 * 父节点聊天会话对象
	 */
	private ChatType mParentChatTarget = null;

	/**
	 * parentItem may be null, in which case no row shows a checkbox.
	 */
	public ChildContactsAdapter(Activity ctx, List<ChatType> itemList, ChatType parentItem) {
		this.ctx = ctx;
		this.itemList = itemList;
		this.mParentChatTarget = parentItem;

		imageLoader = ImageLoader.getInstance();
		// getInstance returns the shared loader, and init is called again for every adapter
		// created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

		try {
			inflater = LayoutInflater.from(ctx);
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
		}
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ContactsViewHolder viewHolder = null;
		// A row is inflated only when no recycled one is offered; the holder cached in the tag
		// spares later lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_child_contacts_item, null);

			viewHolder = new ContactsViewHolder();
			viewHolder.iv_head_img = (ImageView) convertView.findViewById(R.id.chat_friend_head_icon);
			viewHolder.tv_target_name = (TextView) convertView.findViewById(R.id.chat_target_name_txt);
			viewHolder.chk_checked = (CheckBox) convertView.findViewById(R.id.chk_contacts_item_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactsViewHolder) convertView.getTag();
		}

		// A null entry is only logged, and the row keeps the contents of its last bind.
		final ChatType item = (ChatType) getItem(position);
		if (item == null) {
			Log.e(TAG, "the position[" + position + "] item is null .");
		} else {
			// Label example: name "A", signature "B", studentNo "7" gives "A (B) (学号：7)".
			// Empty parts are left out.
			String userKey = item.getName();
			if (StringUtils.isNotEmpty(item.getSignature())) {
				userKey += " (" + item.getSignature() + ")";
			}
			if (StringUtils.isNotEmpty(item.getStudentNo())) {
				userKey += " (学号：" + item.getStudentNo() + ")";
			}
			viewHolder.tv_target_name.setText(userKey);
			// The avatar URL is loaded only when non-empty; otherwise the reused row shows the
			// default head.
			String avatarUrl = item.getAvatarUrl();
			if (StringUtils.isNotEmpty(avatarUrl)) {
				imageLoader.displayImage(avatarUrl, viewHolder.iv_head_img, DefaultImageOptions.displayOptions, animateFirstListener);
			} else {
				imageLoader.cancelDisplayTask(viewHolder.iv_head_img);
				viewHolder.iv_head_img.setImageResource(R.drawable.default_head);
			}

			// Set anew on every bind so a recycled row opens the contact it now shows, not the one
			// it held before.
			viewHolder.iv_head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Public-account or isGroup items open another level of this list. Others open
					// the profile page.
					if (item.isPublicAccount() || item.isGroup()) {
						Intent intent = new Intent(ctx, ChildContactsActivity.class);
						intent.putExtra("chatTarget", item);
						ctx.startActivity(intent);
					} else {
						Intent intent = new Intent(ctx, ChatTargetInfoActivity.class);
						intent.putExtra("chatTarget", item);
						ctx.startActivity(intent);
					}
				}
			});

			// Visibility follows the parent, not the item; under any other parent, or none, the
			// box is hidden.
			if (mParentChatTarget != null && mParentChatTarget.isMassSendGroup()) {
				viewHolder.chk_checked.setVisibility(View.VISIBLE);
				// Set from the contact on every bind because a recycled row would otherwise keep
				// the tick of the contact it showed before.
				viewHolder.chk_checked.setChecked(item.isChecked());
			} else {
				viewHolder.chk_checked.setVisibility(View.GONE);
			}

			// Attached even while the box is hidden, and replaced on each bind so a tap writes to
			// the current item.
			viewHolder.chk_checked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// The contact's flag is what the select-all toggle and createMassGroup read;
					// the redraw below re-syncs every visible box from it.
					item.setChecked(cb.isChecked());
					notifyDataSetChanged(); //通知ListView刷新
				}
			});

		}

		return convertView;
	}

	/**
	 * 联系人列表视图ViewHolder类
	 * 
	 */
	class ContactsViewHolder {

		// 头像
		ImageView iv_head_img;

		// 联系人昵称文本框
		TextView tv_target_name;

		// 复选框
		CheckBox chk_checked;
	}

}
