/*
 * Shows one verification request handed over by the list screen and lets the user approve, reject
 * or report it. getParameters reads the ChatMessage from the "auditMsg" extra, onCreate binds the
 * views and fills them through refreshView, and onClick routes each button either to a panel
 * toggle or to a confirmation dialog. Only the positive button of a dialog sends a request,
 * through MessageAuditClient for approve or reject and through ReportMsgApi for a report, each
 * behind a loading indicator that the callback closes. A zero result code closes the screen; any
 * other code shows the returned message and keeps the screen open.
 */
package com.evvirio.echat.app.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.api.chat.MessageAuditClient;
import com.evvirio.echat.app.api.chat.OneMsgAuditListener;
import com.evvirio.echat.app.api.chat.ReportMsgApi;
import com.evvirio.echat.app.api.chat.ReportMsgListener;
import com.evvirio.echat.app.model.ChatMessage;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 验证消息详情页
 */
public class AuditMsgDetailActivity extends BaseLoginActivity {
	private static final String TAG = AuditMsgDetailActivity.class.getSimpleName();
	
	/**
	 * Report panel, hidden at start; onClick toggles it against mTvDisplayReportLayout so only one
	 * of the two is visible at a time.
	 */
	private LinearLayout mLayoutReportContent = null;
	private TextView mTvDisplayReportLayout = null;

	/**
	 * Request shown on this screen; stays null when the intent has no "auditMsg" extra or reading
	 * it fails, and then refreshView, reportMsg and auditMsg all do nothing.
	 */
	private ChatMessage mAuditMsgRecord = null;
	
	private ImageView iv_head_img = null;
	private TextView tv_target_name;
	private TextView tv_last_time;
	private TextView tv_msg_content;
	private TextView tv_audit_hint;
	private Button btn_audit_pass;
	private Button btn_audit_deny;

	private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();
	private ImageLoader imageLoader = null;

	@Override
	protected void getParameters() {
		super.getParameters();
		// A failure while reading the extras is only logged, so the screen still opens with a null
		// record.
		try {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null && bundle.containsKey("auditMsg")) {
				mAuditMsgRecord = (ChatMessage) bundle.get("auditMsg");
			}
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Pass sends target status 2 and deny sends 3, the same codes refreshView checks to hide
		// both buttons once a request is decided.
		switch (v.getId()) {
		case R.id.tv_display_report_layout:
			mLayoutReportContent.setVisibility(View.VISIBLE);
			mTvDisplayReportLayout.setVisibility(View.GONE);
			break;
		case R.id.iv_hide_report_layout:
			mLayoutReportContent.setVisibility(View.GONE);
			mTvDisplayReportLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_report_msg:
			confirmReportMsg();
			break;

		case R.id.btn_audit_pass:
			confirmAuditMsg(2);
			break;
		case R.id.btn_audit_deny:
			confirmAuditMsg(3);
			break;

		default:
			break;
		}
	}

	/**
	 * 确认是否要审核这个申请
	 * 
	 * @param destAuditStatus
	 */
	private void confirmAuditMsg(final int destAuditStatus) {
		// Any value other than 2 gets the reject wording, so callers are expected to pass only 2
		// or 3.
		String confirmMsg = null;
		if (2 == destAuditStatus) {
			confirmMsg = "您确定要通过这个申请吗？";
		} else {
			confirmMsg = "您确定要拒绝这个申请吗？";
		}

		// setCancelable(false) keeps the back key and outside taps from closing the dialog, so the
		// user must pick confirm or cancel; only confirm sends the request.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(confirmMsg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						auditMsg(destAuditStatus);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}).create();
		dialog.show();

	}

	/**
	 * 弹出确定举报的提示框
	 */
	private void confirmReportMsg() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您确定要举报该申请吗？").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						reportMsg();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}).create();
		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_msg_detail);
		initTopbarBackAndTitle("验证消息审核");

		mLayoutReportContent = (LinearLayout) this
				.findViewById(R.id.msg_item_ly_report_content_ly);
		// The report panel starts hidden, and tapping the display text is the only way to open it.
		mLayoutReportContent.setVisibility(View.GONE);
		mTvDisplayReportLayout = (TextView) this
				.findViewById(R.id.tv_display_report_layout);
		mTvDisplayReportLayout.setOnClickListener(this);
		Button btnRight = (Button) this.findViewById(R.id.iv_hide_report_layout);
		btnRight.setOnClickListener(this);
		btnRight = (Button) this.findViewById(R.id.btn_report_msg);
		btnRight.setOnClickListener(this);

		iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
		tv_target_name = (TextView) findViewById(R.id.tv_target_name);
		tv_last_time = (TextView) findViewById(R.id.tv_last_time);
		tv_msg_content = (TextView) findViewById(R.id.tv_msg_content);
		tv_audit_hint = (TextView) findViewById(R.id.tv_audit_hint);
		btn_audit_pass = (Button) findViewById(R.id.btn_audit_pass);
		btn_audit_pass.setOnClickListener(this);
		btn_audit_deny = (Button) findViewById(R.id.btn_audit_deny);
		btn_audit_deny.setOnClickListener(this);

		// The loader must exist before refreshView, which uses it to load the head image.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		refreshView();
	}


	private void refreshView() {
		// With a null record every view keeps the layout's default content, including the
		// visibility of both audit buttons.
		if (mAuditMsgRecord != null) {
			if (mAuditMsgRecord.getChatType() != null) {
				tv_target_name.setText(mAuditMsgRecord.getChatType().getNickname());
				String imageUrl = mAuditMsgRecord.getChatType().getHeadImgUrl();
				// An empty or null address starts no load, so the head view keeps whatever image
				// the layout gives it.
				if (StringUtils.isNotEmpty(imageUrl)) {
					imageLoader.displayImage(imageUrl, iv_head_img,
							DefaultImageOptions.displayOptions,
							animateFirstListener);
				}
			}

			tv_audit_hint.setText("特别注意：请仔细核对手机号码是否正确。");
			tv_msg_content.setText(mAuditMsgRecord.getTitle());
			tv_last_time.setText(mAuditMsgRecord.formatCreateTime());

			// 已通过(2)或已拒绝(3)的申请不再显示审核按钮
			if (mAuditMsgRecord.getStatus() != 3 && mAuditMsgRecord.getStatus() != 2) {
				// Any other status, for example 0 or 1, counts as undecided and shows both
				// buttons.
				btn_audit_pass.setVisibility(View.VISIBLE);
				btn_audit_deny.setVisibility(View.VISIBLE);
			} else {
				btn_audit_pass.setVisibility(View.GONE);
				btn_audit_deny.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 举报验证消息
	 */
	final void reportMsg() {
		if (mAuditMsgRecord != null) {
			// The loading indicator stays up until the listener runs; both the success and the
			// failure branch close it.
			this.openLoading("正在提交数据......");
			new ReportMsgApi(this)
					.reportMsg(new ReportMsgListener() {

						@Override
						public void handleReportOneMsgHttpRequestResult(
								int code, String message) {
							AuditMsgDetailActivity.this.closeLoading();
							// Code 0 means the report was accepted, and the screen finishes; on
							// any other code the user stays here and can try again.
							if (code == 0) {
								ToastUtils.show(AuditMsgDetailActivity.this, "举报成功");
								AuditMsgDetailActivity.this.finish();
							} else {
								ToastUtils.show(AuditMsgDetailActivity.this, message);
							}
						}
					}, mAuditMsgRecord.getMsgId());
		}
	}

	/**
	 * 审核验证消息
	 */
	final void auditMsg(final int destAuditStatus) {
		if (mAuditMsgRecord != null) {
			// Same flow as reportMsg, but the target status from the dialog is sent along with the
			// message id.
			this.openLoading("正在提交数据......");
			new MessageAuditClient(AuditMsgDetailActivity.this)
					.auditMessage(new OneMsgAuditListener() {

						@Override
						public void handleAuditOneMsgHttpRequestResult(
								int code, String message) {
							AuditMsgDetailActivity.this.closeLoading();
							// On success the screen closes instead of redrawing, so the updated
							// status is shown by whatever screen is resumed next.
							if (code == 0) {
								ToastUtils.show(AuditMsgDetailActivity.this, "审核成功");
								AuditMsgDetailActivity.this.finish();
							} else {
								ToastUtils.show(AuditMsgDetailActivity.this, message);
							}
						}
					}, mAuditMsgRecord.getMsgId(), destAuditStatus);
		}
	}

}
