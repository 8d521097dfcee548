/*
 * List adapter that draws the contact picker's rows from a list shared with the activity. getView
 * inflates a row or reuses a recycled one, caching its child views in ContactsViewHolder. It fills
 * in the name with an optional signature, the avatar, an indent for entries with grade above 0,
 * and a checkbox for selectable entries. Checkbox taps are written back into the ChatType item,
 * which the activity reads on confirm.
 */
package com.evvirio.echat.app.activity.contacts;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class SelectUsersFromContactsAdapter extends BaseAdapter {

	private static final String TAG = SelectUsersFromContactsAdapter.class.getSimpleName();
	
	private LayoutInflater inflater = null;
	/**
	 * The constructor replaces this with the caller's list itself, so both sides see the same
	 * entries.
	 */
	private List<ChatType> itemList = new ArrayList<ChatType>(0);

	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();

	// 图片加载器
	private ImageLoader imageLoader = null;
	
	public SelectUsersFromContactsAdapter(Activity context, List<ChatType> itemsList)
	{
		this.itemList = itemsList;

		this.imageLoader = ImageLoader.getInstance();
		// The ImageLoader singleton gets a default configuration before any avatar is displayed.
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		try {
			// If this throws, the exception is logged and inflater stays null.
			inflater = LayoutInflater.from(context);
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
		}
	}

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
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ContactsViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_contacts_sellist_item, null);

			holder = new ContactsViewHolder();
			holder.layout_group_name = (RelativeLayout) convertView.findViewById(R.id.layout_group_name);
			holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);
			holder.tv_target_name = (TextView) convertView.findViewById(R.id.nickname);
			holder.layout_indent = (TextView) convertView.findViewById(R.id.layout_indent);
			holder.chk_checked = (CheckBox) convertView.findViewById(R.id.chk_checked);

			convertView.setTag(holder);

		} else {
			holder = (ContactsViewHolder) convertView.getTag();
		}

		final ChatType item = (ChatType)this.getItem(position);
		// A null item is only logged. The row is returned as inflated or recycled, without new
		// data.
		if (item == null) {
			Log.e(TAG, "the position[" + position + "] item is null .");
		}
		else {
			// 名字
			String displayName = item.getName();
			if (StringUtils.isNotEmpty(item.getSignature())) {
				// Example: name "Lee" with signature "busy" shows "Lee (busy)".
				displayName += " (" + item.getSignature() + ")";
			}
			holder.tv_target_name.setText(displayName);
			// The group name header is always hidden in this list.
			holder.layout_group_name.setVisibility(View.GONE);

			// 头像
			String avatarUrl = item.getAvatarUrl();
			// The image is loaded only when a URL is present; otherwise the default head shows.
			if (StringUtils.isNotEmpty(avatarUrl)) {
				imageLoader.displayImage(avatarUrl, holder.iv_head_img, DefaultImageOptions.displayOptions, animateFirstListener);
			} else {
				// Cancelling stops a pending load meant for an earlier row from replacing the
				// default head on a recycled view.
				imageLoader.cancelDisplayTask(holder.iv_head_img);
				holder.iv_head_img.setImageResource(R.drawable.default_head);
			}

			// 二级联系人缩进
			if (item.getGrade() > 0) {
				holder.layout_indent.setVisibility(View.VISIBLE);
			} else {
				holder.layout_indent.setVisibility(View.GONE);
			}

			// 选中
			if (item.isSelectable()){
				// The checkbox appears only where isSelectable() is true. Otherwise it is INVISIBLE
				// rather than GONE, so it keeps its space and names stay aligned.
				holder.chk_checked.setVisibility(View.VISIBLE);
				holder.chk_checked.setChecked(item.isChecked());
			} else {
				holder.chk_checked.setVisibility(View.INVISIBLE);
			}

			// The listener is set again on every bind so that a recycled checkbox updates the item
			// of its current row. The state is kept with setChecked, which the activity reads on
			// confirm.
			holder.chk_checked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cbx = (CheckBox) v;
					item.setChecked(cbx.isChecked());

					// Redraws the list so every visible row reflects the changed item.
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds a row's child views, stored with setTag so recycled rows skip the findViewById calls.
	 */
	class ContactsViewHolder {

		RelativeLayout layout_group_name;

		TextView tv_group_name;

		ImageView iv_head_img;

		TextView tv_target_name;

		TextView layout_indent;

		CheckBox chk_checked;
	}
}
