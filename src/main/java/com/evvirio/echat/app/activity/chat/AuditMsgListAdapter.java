/*
 * Binds each verification request in the activity's list to a row showing the applicant's name,
 * head image, title, time and either an approve button or the decided status. Rows are recycled
 * through SessionViewHolder, so getView rewrites every view it touches for each position. The
 * approve button opens a confirmation dialog, and a confirmed approve calls MessageAuditClient
 * with status 2. On a zero result code the record's status is set in place and the activity
 * redraws the list, which swaps the button for the status text.
 */
package com.evvirio.echat.app.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.api.chat.MessageAuditClient;
import com.evvirio.echat.app.api.chat.OneMsgAuditListener;
import com.evvirio.echat.app.model.ChatMessage;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AuditMsgListAdapter extends BaseAdapter {
	private static final String TAG = AuditMsgListAdapter.class.getSimpleName();

	private LayoutInflater inflater = null;

	/**
	 * Kept as the concrete activity type because the adapter calls its openLoading, closeLoading
	 * and refreshListView.
	 */
	AuditMsgListActivity ctx = null;

	/**
	 * Replaced in the constructor by the list passed in, so adapter and activity work on one
	 * instance.
	 */
	private List<ChatMessage> itemList = new ArrayList<ChatMessage>(0);
	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();
	private ImageLoader imageLoader = null;

	/**
	 * Holds a row's views in the row's tag so findViewById runs only when a row is first inflated.
	 */
	class SessionViewHolder {
		ImageView iv_head_img;
		TextView tv_target_name;
		TextView tv_last_msg;
		TextView tv_last_time;
		Button btn_audit_pass;
		TextView tv_audit_status;
	}

	public AuditMsgListAdapter(AuditMsgListActivity ctx,
			List<ChatMessage> itemList) {
		super();
		this.ctx = ctx;
		this.itemList = itemList;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		try {
			inflater = LayoutInflater.from(ctx);
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
		}

	}

	/**
	 * 审核验证消息
	 */
	final void auditMsg(final ChatMessage record, final int destAuditStatus) {
		if (record != null) {
			ctx.openLoading("正在提交数据......");
			new MessageAuditClient(ctx)
					.auditMessage(new OneMsgAuditListener() {

						@Override
						public void handleAuditOneMsgHttpRequestResult(
								int code, String message) {
							ctx.closeLoading();
							if (code == 0) {
								// The status is changed locally instead of refetched, so after
								// refreshListView the row shows the passed text and no button.
								record.setStatus(destAuditStatus);
								ToastUtils.show(ctx, "审核成功");
								ctx.refreshListView();
							} else {
								ToastUtils.show(ctx, message);
							}
						}
					}, record.getMsgId(), destAuditStatus);
		}
	}

	/**
	 * 确认是否要审核这个申请
	 * @param record
	 * @param destAuditStatus
	 */
	final void confirmAuditMsg(final ChatMessage record, final int destAuditStatus) {
		// setCancelable(false) makes the user pick confirm or cancel; only confirm sends the audit
		// request.
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle("提示")
				.setMessage("您确定要通过这个申请吗？")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								auditMsg(record, destAuditStatus);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}).create();
		dialog.show();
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
		// The row id is just the position, so it does not follow a record if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SessionViewHolder holder;
		// A null view means a new row, so the views are looked up once and stored; a recycled row
		// reuses the holder kept in its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.audit_msg_list_item, null);
			holder = new SessionViewHolder();
			holder.iv_head_img = (ImageView) view.findViewById(R.id.iv_head_img);
			holder.tv_target_name = (TextView) view.findViewById(R.id.tv_target_name);
			holder.tv_last_msg = (TextView) view.findViewById(R.id.tv_last_msg);
			holder.tv_last_time = (TextView) view.findViewById(R.id.tv_last_time);
			holder.btn_audit_pass = (Button) view.findViewById(R.id.btn_audit_pass);
			holder.tv_audit_status = (TextView) view.findViewById(R.id.tv_audit_status);
			view.setTag(holder);
		} else {
			holder = (SessionViewHolder) view.getTag();
		}
		final ChatMessage record = (ChatMessage) getItem(position);
		if (record == null) {
			Log.e(TAG, "the position[" + position + "] item is null .");
		} else {
			// Without a chat type the name is cleared, and without a head image address the
			// default head is shown, so a recycled row keeps nothing of the applicant before.
			if (record.getChatType() != null) {
				holder.tv_target_name.setText(record.getChatType().getNickname());
				String imageUrl = record.getChatType().getHeadImgUrl();
				if (StringUtils.isNotEmpty(imageUrl)) {
					imageLoader.displayImage(imageUrl, holder.iv_head_img,
							DefaultImageOptions.displayOptions,
							animateFirstListener);
				} else {
					// Cancels any load still running for the row's previous record, so a late
					// image cannot replace the default head.
					imageLoader.cancelDisplayTask(holder.iv_head_img);
					holder.iv_head_img.setImageResource(R.drawable.default_head);
				}
			} else {
				holder.tv_target_name.setText("");
				imageLoader.cancelDisplayTask(holder.iv_head_img);
				holder.iv_head_img.setImageResource(R.drawable.default_head);
			}
			holder.tv_last_msg.setText(record.getTitle());
			holder.tv_last_time.setText(record.formatCreateTime());
			// Every branch sets both the button and the status text, since a recycled row may come
			// from a record in another state. Example: a row that showed status 3 reused for
			// status 1 gets the button back and the status text hidden.
			switch (record.getStatus()) {
			case 3:
				holder.btn_audit_pass.setVisibility(View.GONE);
				holder.tv_audit_status.setVisibility(View.VISIBLE);
				holder.tv_audit_status.setText("已拒绝");
				break;
			case 2:
				holder.btn_audit_pass.setVisibility(View.GONE);
				holder.tv_audit_status.setVisibility(View.VISIBLE);
				holder.tv_audit_status.setText("验证通过");
				break;
			default:
				holder.btn_audit_pass.setVisibility(View.VISIBLE);
				// A new listener is set on every bind so the click captures this position's
				// record, not the one a recycled row showed before.
				holder.btn_audit_pass.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmAuditMsg(record, 2);
					}
				});
				holder.tv_audit_status.setVisibility(View.GONE);
				break;
			}
		}
		return view;
	}

}
