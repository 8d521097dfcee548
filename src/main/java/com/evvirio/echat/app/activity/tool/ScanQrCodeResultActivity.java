package com.evvirio.echat.app.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.api.misc.QrCodeDetailApi;
import com.evvirio.echat.app.api.misc.QrLoginApi;
import com.evvirio.echat.app.model.ProfileInfo;
import com.evvirio.echat.app.util.ToastUtils;

/**
 * 扫描结果页面
 */
public class ScanQrCodeResultActivity extends BaseLoginActivity {
	private static final String TAG = ScanQrCodeResultActivity.class.getSimpleName();

	/**
	 * Trimmed scan text; stays "" when no "scanResult" extra is present.
	 */
	private String mScanResult = "";

	private LinearLayout mLayoutResultTxt = null;
	private TextView mTvResultTxt = null;

	private LinearLayout mLayoutResultUrl = null;
	private TextView mTvResultUrl = null;

	LinearLayout mLayoutResultLogin = null;
	Button mBtnConfirmLogin = null;
	Button mBtnCancelLogin = null;
	TextView mTvLoginResult = null;

	private String mSid = "";
	/**
	 * Null until a lookup succeeds with a detail; while it is null, confirming does nothing.
	 */
	ProfileInfo mQrCodeDetail = null;

	private void doConfirmRequestQrCodeUrl() {
		if(mQrCodeDetail != null){
			openLoading("正在登录......");
			QrLoginApi api = new QrLoginApi(
					ScanQrCodeResultActivity.this);
			api.confirmQrLogin(new SimpleResultListener() {

				@Override
				public void handleSimpleHttpQueryResult(int responseCode, String msg) {
					closeLoading();

					// Both buttons are hidden for any response and replaced by the result text, so
					// a login can be confirmed only once from this screen.
					mBtnConfirmLogin.setVisibility(View.GONE);
					mBtnCancelLogin.setVisibility(View.GONE);
					mTvLoginResult.setVisibility(View.VISIBLE);

					if (responseCode == 0) {
						// Success shows the detail's getClassName() text; failure shows its
						// getAvatar() text.
						mTvLoginResult.setText(mQrCodeDetail.getClassName());
					} else {
						mTvLoginResult.setText(mQrCodeDetail.getAvatar());
					}
				}
			}, mQrCodeDetail.getNickname(), mSid);
		}
	}

	/**
	 * 获取字符串指定长度的前缀，原字符串短于前缀长度时返回整个字符串，原字符串为null时返回空字符串
	 * 
	 * @param _src
	 *            字符串
	 * @param prefixLength
	 *            前缀长度
	 * @return 前缀字符串
	 */
	private String getLowerPrefixSubstr(String _src, int prefixLength) {
		String result = "";
		if (_src == null) {
			return result;
		}
		result = _src.substring(0,
				(prefixLength > _src.length() ? _src.length() : prefixLength));
		return result;
	}

	private void handleParseQrCodeLoginInfo(String _scanResult){
		if(_scanResult == null){
			return;
		}

		// Stored before the request, so doConfirmRequestQrCodeUrl can send it with the detail's
		// nickname.
		mSid = _scanResult;
		// 获取二维码登录信息
		openLoading("正在加载数据......");
		QrCodeDetailApi api = new QrCodeDetailApi(
				ScanQrCodeResultActivity.this);
		api.getQrCodeDetail(
				new BaseObjectResultListener<ProfileInfo>() {

					@Override
					public void handleBaseObjectHttpQueryResult(
							int responseCode, String msg, ProfileInfo _qrCodeDetail) {
						closeLoading();
						if (responseCode == 0) {
							if (_qrCodeDetail != null) {
								mQrCodeDetail = _qrCodeDetail;
								// The login panel appears only for a successful response with a
								// non-null detail.
								mLayoutResultLogin.setVisibility(View.VISIBLE);
								// The confirm button's label comes from the detail's getSchool().
								mBtnConfirmLogin.setText(_qrCodeDetail.getSchool());
							}
						} else {
							// Failure text appends the code, e.g. "msg [错误码：5]" for responseCode
							// 5.
							ToastUtils.show(ScanQrCodeResultActivity.this,
									msg + " [错误码：" + responseCode + "]");
						}
					}
				}, _scanResult);
	}

	/**
	 * 处理扫描结果
	 */
	private void handleScanResult() {
		// All three panels are hidden first; at most one is shown again below.
		mLayoutResultTxt.setVisibility(View.GONE);
		mLayoutResultUrl.setVisibility(View.GONE);
		mLayoutResultLogin.setVisibility(View.GONE);

		if ("echat://"
				.equalsIgnoreCase(getLowerPrefixSubstr(mScanResult,
						"echat://".length()))) {
			handleParseQrCodeLoginInfo(mScanResult.substring("echat://".length()));
		} else if ("http://"
				.equalsIgnoreCase(getLowerPrefixSubstr(mScanResult,
						"http://".length()))
				|| "https://"
						.equalsIgnoreCase(getLowerPrefixSubstr(mScanResult,
								"https://".length()))) {
			mLayoutResultUrl.setVisibility(View.VISIBLE);
			mTvResultUrl.setText(mScanResult);
		} else {
			mLayoutResultTxt.setVisibility(View.VISIBLE);
			mTvResultTxt.setText(mScanResult);
		}
	}

	@Override
	protected void getParameters() {
		super.getParameters();
		try {
			Bundle bData = getIntent().getExtras();
			if (bData != null) {
				if (bData.containsKey("scanResult")) {
					mScanResult = bData.getString("scanResult");
					// Trimming keeps leading spaces from defeating the prefix checks in
					// handleScanResult.
					if (mScanResult != null) {
						mScanResult = mScanResult.trim();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both copy buttons share this case and copy the full trimmed scan text.
		case R.id.btn_copy_result_txt:
		case R.id.btn_copy_result_url:
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(mScanResult);
			ToastUtils.show(ScanQrCodeResultActivity.this, "复制成功");
			break;
		case R.id.btn_visit_url:
			//打开链接
			Intent intent = new Intent(ScanQrCodeResultActivity.this, CommonLoginWebviewActivity.class);
			intent.putExtra("title", mScanResult);
			intent.putExtra("url", mScanResult);
			intent.putExtra("needTicket", 0);
			startActivity(intent);
			break;
		case R.id.btn_login_confirm:
			doConfirmRequestQrCodeUrl();
			break;
		case R.id.btn_login_cancle:
			// Cancel closes the screen without sending any request.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr_code_result);

		initTopbarBackAndTitle("扫描结果");

		mLayoutResultTxt = (LinearLayout) findViewById(R.id.layout_result_txt);
		mTvResultTxt = (TextView) findViewById(R.id.tv_result_txt);

		mLayoutResultUrl = (LinearLayout) findViewById(R.id.layout_result_url);
		mTvResultUrl = (TextView) findViewById(R.id.tv_result_url);

		mLayoutResultLogin = (LinearLayout) findViewById(R.id.layout_result_login);
		Button btnCopyResultTxt = (Button) findViewById(R.id.btn_copy_result_txt);
		btnCopyResultTxt.setOnClickListener(this);

		Button btnVisitUrl = (Button) findViewById(R.id.btn_visit_url);
		btnVisitUrl.setOnClickListener(this);

		Button btnCopyResultUrl = (Button) findViewById(R.id.btn_copy_result_url);
		btnCopyResultUrl.setOnClickListener(this);

		mTvLoginResult = (TextView) findViewById(R.id.tv_login_result);
		// The result text stays hidden until the confirm request responds.
		mTvLoginResult.setVisibility(View.GONE);
		mBtnConfirmLogin = (Button) findViewById(R.id.btn_login_confirm);
		mBtnConfirmLogin.setOnClickListener(this);
		mBtnCancelLogin = (Button) findViewById(R.id.btn_login_cancle);
		mBtnCancelLogin.setOnClickListener(this);

		// Runs last, because it sets the visibility of the views found above.
		handleScanResult();
	}
}
