/*
 * Records whether the JPush alias set after login worked. Result 0 marks the push channel ready;
 * any other code shows a toast and keeps it marked not ready. The context is reached through the
 * login listener's owning request.
 */
package com.evvirio.echat.app.net.session;

import cn.jpush.android.api.TagAliasCallback;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.util.ToastUtils;

import java.util.Set;

/**
 * 设置推送别名回调处理类
 * 
 */
class PushAliasCallback implements TagAliasCallback {
	final LoginResponseListener owner;

	PushAliasCallback(final LoginResponseListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void gotResult(int errorCode, String alias, Set<String> tags) {
		if (errorCode == 0) {
			Account.setPushChannelInitOk(owner.owner.context, true);
		} else {
			ToastUtils.show(owner.owner.context,
					"消息通道建立失败，无法及时收到消息提醒，稍后重试。您也可以选择退出重新登录。");
			Account.setPushChannelInitOk(owner.owner.context, false);
		}
	}

}
