/*
 * Shows a web page in a WebView under a top bar titled from the intent, and lets the page drive
 * the app by navigating to command addresses. getParameters fills the title, address and
 * needTicket flag before onCreate reads them. Every navigation inside the page passes through
 * doHandleEchatCommand, which either runs a recognised command or leaves the WebView to load the
 * address. The back key walks the page history before it leaves the screen.
 */
package com.evvirio.echat.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.activity.login.LoginActivity;
import com.evvirio.echat.app.model.EchatUrl;
import com.evvirio.echat.app.util.http.UrlParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用的网页界面。needTicket为1时，地址带上登录的ticket。
 */
public class CommonLoginWebviewActivity extends BaseActivity {

	private String mTitle = "";

	private String mUrl = "";

	private int mNeedTicket = 0;

	private WebView mWvContent = null;

	@Override
	protected void getParameters() {
		super.getParameters();
		try {
			Bundle params = this.getIntent().getExtras();
			if (params != null) {
				mTitle = params.getString("title", "");
				mUrl = params.getString("url", "");
				// Any value other than 1, including the default 0, loads the address unchanged.
				mNeedTicket = params.getInt("needTicket", 0);
			}
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_login_webview);
		initTopbarBackAndTitle(mTitle);

		mWvContent = (WebView) findViewById(R.id.wv_content);
		mWvContent.getSettings().setJavaScriptEnabled(true);
		mWvContent.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the address itself, so a
				// recognised command never navigates away from the current page.
				return doHandleEchatCommand(url);
			}
		});

		String url = mUrl;
		if (mNeedTicket == 1) {
			// 与TicketHttpClient相同的登录参数
			Map<String, String> params = new HashMap<String, String>(0);
			params.put("ticket", Account.getSignedTicket(this));
			params.put("deviceId", ApiCrypto.getClientId(this));
			// With a url of "a/page" the result is "a/page?ticket=…&deviceId=…", or the pairs are
			// joined with "&" when the url already holds a "?"; the order of the two pairs follows
			// the HashMap.
			url = UrlParams.buildUrl(mUrl, params, true);
		}
		mWvContent.loadUrl(url);
	}

	/**
	 * 地址最后一个'/'之后的部分是页面发来的命令时执行它，返回true；否则返回false，由WebView加载
	 */
	final boolean doHandleEchatCommand(String url) {
		if (url == null) {
			return false;
		}
		// Only the text after the last '/' is parsed; when the address has no '/', lastIndexOf
		// gives -1 and the whole address is used.
		EchatUrl echatUrl = new EchatUrl(url.substring(url.lastIndexOf('/') + 1));
		if (!echatUrl.isKnownCommand()) {
			return false;
		}
		String command = echatUrl.getCommand();
		if ("echat_closePage".equals(command)) {
			finish();
		} else if ("echat_refreshPage".equals(command)) {
			mWvContent.reload();
		} else if ("echat_chgPageTitle".equals(command)) {
			if (mTvTitle != null) {
				mTvTitle.setText(echatUrl.getParams().get("title"));
			}
		} else if ("echat_closePageAndLogout".equals(command)) {
			Account.logout(this);
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if (mWvContent != null && mWvContent.canGoBack()) {
			mWvContent.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
