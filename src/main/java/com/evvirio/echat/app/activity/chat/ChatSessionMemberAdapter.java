/*
 * Binds each ChatType in a list to a grid cell that shows an avatar and a name, reusing cells
 * through a holder kept in the view tag. The list is stored by reference, so the owner's later
 * changes to it appear after notifyDataSetChanged. Avatars load through the Universal Image Loader
 * singleton, which the constructor initialises with a default configuration built from the
 * context.
 */
package com.evvirio.echat.app.activity.chat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class ChatSessionMemberAdapter extends BaseAdapter {

	private static final String TAG = ChatSessionMemberAdapter.class.getSimpleName();
	/**
	 * Passed to every displayImage call made by getView.
	 */
	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();

	private ImageLoader imageLoader = null;
	
	private LayoutInflater inflater = null;

	/**
	 * This empty list is replaced by the caller's list in the constructor.
	 */
	private List<ChatType> itemList = new ArrayList<ChatType>(0);
	

	
	public ChatSessionMemberAdapter(Context context, List<ChatType> items) {
		this.itemList = items;
		
		try {
			inflater = LayoutInflater.from(context);
		} catch (Exception ex) {
			Log.e(TAG, "exception:", ex);
		}
		imageLoader = ImageLoader.getInstance();
		// The shared loader is configured here, before any getView call asks it to display an
		// image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
		// Ids are positions, so an item's id changes when entries before it are added or removed.
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder = null;

		// A view is inflated only when none is offered for reuse. Otherwise the holder stored in
		// the tag saves the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_chat_session_member_item, null);

			holder = new ItemViewHolder();
			
			holder.iv_head_img = (ImageView) convertView
					.findViewById(R.id.iv_head_img);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		ChatType item = (ChatType) this.getItem(position);

		// A null entry is only logged, and the cell is returned without being rebound.
		if (item == null) {
			Log.e(TAG, "the position[" + position + "] item is null .");
		} else {

			ImageLoader loader = ImageLoader.getInstance();

			// With an empty URL no image request is made, and the default head is shown instead
			// of the avatar a recycled cell showed before.
			if (StringUtils.isNotEmpty(item.getAvatarUrl())) {
				loader.displayImage(item.getAvatarUrl(),
						holder.iv_head_img, DefaultImageOptions.displayOptions, animateFirstListener);
			} else {
				// Cancelling the pending load for this ImageView keeps a late avatar from the
				// cell's previous item from replacing the default head.
				loader.cancelDisplayTask(holder.iv_head_img);
				holder.iv_head_img.setImageResource(R.drawable.default_head);
			}

			holder.tv_name.setText(item.getName());


		}
		return convertView;
	}

	/**
	 * Caches one cell's two child views; it is stored as that cell's tag.
	 */
	class ItemViewHolder {

		ImageView iv_head_img;

		TextView tv_name;
	}

}
