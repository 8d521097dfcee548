/*
 * Binds a list of ChatTypeDetail records to rows that show a target name, a head image and two
 * status icons, one for push delivery and one for SMS. The caller's list is the live backing data,
 * so getCount and getItem read it directly. getView inflates a row only when no recycled one is
 * offered and caches its child views in a MassMsgReceiveStatusViewHolder stored as the view tag.
 * On every bind it sets or resets each widget, so a recycled row never keeps the previous item's
 * name, image or icons.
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
import com.evvirio.echat.app.model.ChatTypeDetail;
import com.evvirio.echat.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 项目名称：echat
 * 类名称：MassMsgReceiveStatusDetailAdapter
 * 类描述：群发消息接收状态详细
 */
public class MassMsgReceiveStatusDetailAdapter extends BaseAdapter{
	
	private static final String TAG = MassMsgReceiveStatusDetailAdapter.class.getSimpleName();
	
	// 布局装载器对象
	private LayoutInflater inflater = null;
	
	//数据列表
	private List<ChatTypeDetail> itemList = new ArrayList<ChatTypeDetail>(0);
	
	// 用于装载显示图片的listener
	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();

	// 图片加载器
	private ImageLoader imageLoader = null;
	
	/**
	 * The list is kept by reference, not copied, so later changes to it show up after
	 * notifyDataSetChanged. A failure in the LayoutInflater lookup is only logged.
	 */
	public MassMsgReceiveStatusDetailAdapter(Context context,List<ChatTypeDetail> itemList){
		
		this.itemList = itemList;
		
		// 获取LayoutInflater实例
		try {
			inflater = LayoutInflater.from(context);
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
		}
		
		// 得到ImageLoader的实例.(PS:如果采用UIL框架的话,一定要保证这段代码的执行,因为它会初始化图片加载的配置信息)
		imageLoader = ImageLoader.getInstance();

		// 载入图片默认配置
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * 获取数目
	 */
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
		// The row position is reported as the id, so ids follow position rather than the item, and
		// a reordered list gives its items new ids.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {

		MassMsgReceiveStatusViewHolder holder = null;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are looked up once into a holder on the tag. Otherwise the tag already holds
		// that row's holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_mass_msg_inner_receive_detail_list_item, null);
			holder = new MassMsgReceiveStatusViewHolder(this);
			
			holder.iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);
			holder.tv_target_name = (TextView) convertView.findViewById(R.id.tv_target_name);
			holder.iv_receive_push_msg_status = (ImageView) convertView.findViewById(R.id.iv_receive_push_msg_status);
			holder.iv_receive_sms_status = (ImageView) convertView.findViewById(R.id.iv_receive_sms_status);

			convertView.setTag(holder);
		} else {
			holder = (MassMsgReceiveStatusViewHolder) convertView.getTag();
		}
		
		// 获取item数据并做空值校验
		ChatTypeDetail item = (ChatTypeDetail) getItem(position);
		// A null entry leaves the row as it was inflated or last bound, and the position is only
		// logged.
		if (item == null) {
			Log.e(TAG, "the position[" + position + "] item is null .");
			return convertView;
		}

		// 显示内容
		holder.tv_target_name.setText(item.getTargetName());
		
		// 显示用户头像图片
		String url = item.getHeadImgUrl();
		// Only a non-empty url starts a load; otherwise the default head is shown, not the image
		// of the row before.
		if (StringUtils.isNotEmpty(url)){
			imageLoader.displayImage(url, holder.iv_head_img, DefaultImageOptions.displayOptions, animateFirstListener);
		} else {
			imageLoader.cancelDisplayTask(holder.iv_head_img);
			holder.iv_head_img.setImageResource(R.drawable.default_head);
		}
		
		//收取程度状态图标
		holder.iv_receive_push_msg_status.setVisibility(View.VISIBLE);
		// Push codes map to icons as follows: 0 and 1 both give the failed icon, 2 gives received,
		// 101 sent, 3 read and 4 unknown. Any other code hides the icon with INVISIBLE, so the
		// icon keeps its space. For example, status 3 shows user_message_read.
		switch (item.getPushReceiveStatus()) {
		case 0:
		case 1:
			holder.iv_receive_push_msg_status.setImageResource(R.drawable.user_message_failed);
			break;
		case 2:
			holder.iv_receive_push_msg_status.setImageResource(R.drawable.user_message_received);
			break;
		case 101:
			holder.iv_receive_push_msg_status.setImageResource(R.drawable.user_message_sent);
			break;
		case 3:
			holder.iv_receive_push_msg_status.setImageResource(R.drawable.user_message_read);
			break;
		case 4:
			holder.iv_receive_push_msg_status.setImageResource(R.drawable.user_message_unknown);
			break;
		default:
			holder.iv_receive_push_msg_status.setVisibility(View.INVISIBLE);
			break;
		}
		
		holder.iv_receive_sms_status.setVisibility(View.VISIBLE);
		// SMS codes differ from push codes at 3: both 2 and 3 share the received icon. So an SMS
		// status of 3 shows user_mail_received, while a push status of 3 shows the read icon.
		// Unlisted codes hide the icon as above.
		switch (item.getSmsReceiveStatus()) {
		case 0:
		case 1:
			holder.iv_receive_sms_status.setImageResource(R.drawable.user_mail_failed);
			break;
		case 2:
		case 3:
			holder.iv_receive_sms_status.setImageResource(R.drawable.user_mail_received);
			break;
		case 101:
			holder.iv_receive_sms_status.setImageResource(R.drawable.user_mail_sent);
			break;
		case 4:
			holder.iv_receive_sms_status.setImageResource(R.drawable.user_mail_unknown);
			break;
		default:
			holder.iv_receive_sms_status.setVisibility(View.INVISIBLE);
			break;
		}
		
		return convertView;
	}

}
