/*
 * Binds UserRole entries to rows that show the other role's target name, head image, last message
 * text and time, an unread-count badge, and a button that switches to that role. The list given to
 * the constructor is the live backing data; the owning activity changes it and calls
 * notifyDataSetChanged. Rows are recycled through an OtherRoleMsgViewHolder kept in the view tag.
 * Each bind sets or clears every widget, so nothing from an earlier item stays in a reused row.
 */
package com.evvirio.echat.app.activity.chat;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.model.UserRole;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 项目名称：echat
 * 类名称：OtherRoleMsgListAdapter
 * 类描述：其他身份消息列表适配器
 */
public class OtherRoleMsgListAdapter extends BaseAdapter {
	
	private static final String TAG = OtherRoleMsgListAdapter.class.getSimpleName();

	// 布局装载器对象
	private LayoutInflater inflater = null;

	/**
	 * The activity is kept so the switch button can call its switchOtherRole. It also supplies the
	 * context for the image loader configuration and the inflater.
	 */
	BaseActivity ctx = null;

	//数据列表
	private List<UserRole> itemList = new ArrayList<UserRole>(0);
	
	// 用于装载显示图片的listener
	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();
	// 图片加载器
	private ImageLoader imageLoader = null;


	/**
	 * 构造器
	 */
	public OtherRoleMsgListAdapter(BaseActivity ctx,List<UserRole> itemList) {
		this.ctx = ctx;
		this.itemList = itemList;

		// 得到ImageLoader的实例.(PS:如果采用UIL框架的话,一定要保证这段代码的执行,因为它会初始化图片加载的配置信息)
		imageLoader = ImageLoader.getInstance();
		// 载入图片默认配置
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

		// 获取LayoutInflater实例
		try {
			inflater = LayoutInflater.from(ctx);
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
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
		// Position serves as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		OtherRoleMsgViewHolder holder = null;

		// Without a recycled view, the layout is inflated once and all seven child views are
		// cached in a holder on the tag. With a recycled view, its holder is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_other_role_msg_list_item, null);
			
			holder = new OtherRoleMsgViewHolder(this);
			
			holder.iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);
			holder.tv_target_name = (TextView) convertView.findViewById(R.id.tv_target_name);
			holder.tv_last_msg = (TextView) convertView.findViewById(R.id.tv_last_msg);
			holder.tv_last_time = (TextView) convertView.findViewById(R.id.tv_last_time);
			holder.btn_switch_other_role = (Button) convertView.findViewById(R.id.btn_switch_other_role);
			holder.layout_new_msg_hint = (RelativeLayout)convertView.findViewById(R.id.layout_new_msg_hint);
			holder.tv_new_msg_hint = (TextView) convertView.findViewById(R.id.tv_new_msg_hint);
			
			convertView.setTag(holder);
		} else {
			holder = (OtherRoleMsgViewHolder) convertView.getTag();
		}

		final UserRole item = (UserRole) getItem(position);
		// A null entry returns the row unchanged apart from a log line.
		if (item == null) {
			Log.e(TAG, "the position[" + position + "] item is null .");
			return convertView;
		}
		
		// With no target, the name is cleared, so a recycled row does not keep the previous name.
		if (item.getTarget() != null){
			//目标名称
			holder.tv_target_name.setText(item.getTarget().getTargetName());
		} else {
			holder.tv_target_name.setText("");
		}
		
		// With no last message, content and time are cleared rather than kept from the row before.
		if (item.getLastMsg() != null){
			//最后消息
			holder.tv_last_msg.setText(item.getLastMsg().getContent());
			//最后消息时间
			holder.tv_last_time.setText(item.getLastMsg().getTime());
		} else {
			holder.tv_last_msg.setText("");
			holder.tv_last_time.setText("");
		}
		
		//显示用户头像图片
		String url = item.getTarget() == null ? null : item.getTarget().getHeadImgUrl();
		if (StringUtils.isNotEmpty(url)){
			imageLoader.displayImage(url, holder.iv_head_img, DefaultImageOptions.displayOptions, animateFirstListener);
		} else {
			// 没有头像地址：取消复用行上一次的加载，显示默认头像
			imageLoader.cancelDisplayTask(holder.iv_head_img);
			holder.iv_head_img.setImageResource(R.drawable.default_head);
		}
		
		// The badge shows only for a positive count; for example, 5 gives the text "5". Zero or a
		// negative count hides the badge with GONE, so it takes no space.
		if (item.getNewMsgCount()>0){
			holder.layout_new_msg_hint.setVisibility(View.VISIBLE);
			holder.tv_new_msg_hint.setText(""+item.getNewMsgCount());
		}else{
			holder.layout_new_msg_hint.setVisibility(View.GONE);
		}
		
		//切换到对方身份
		holder.btn_switch_other_role.setText("切换到"+item.getRoleName());
		// A new listener is set on every bind, replacing the one from the row's earlier item. It
		// captures the final item, so a click on a recycled row switches to the role that row now
		// shows.
		holder.btn_switch_other_role.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ctx.switchOtherRole(item.getRoleId());
			}
		});

		return convertView;
	}
	
}
