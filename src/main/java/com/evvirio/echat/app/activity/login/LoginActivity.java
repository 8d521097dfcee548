/*
 * Signs a user in from a code and password by chaining three asynchronous requests: key
 * initialisation, then login, then the role list. Each request starts from the previous callback
 * only when that result code is 0. Any non-zero code closes the loading dialog and shows the
 * returned message in the error text view, so the chain stops at the first failure. The role
 * result then picks the next screen: a single role is switched to at once, and other non-null
 * results open SelectRoleActivity. When an account is already logged in, onCreate goes straight to
 * the home screen and the form is never set up.
 */
package com.evvirio.echat.app.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.model.TextItem;
import com.evvirio.echat.app.net.keyinit.InitKeyCallback;
import com.evvirio.echat.app.net.keyinit.InitKeyRequest;
import com.evvirio.echat.app.net.session.LoginCallback;
import com.evvirio.echat.app.net.session.LoginRequest;
import com.evvirio.echat.app.net.session.RoleListCallback;
import com.evvirio.echat.app.net.session.RoleListRequest;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.ShortcutUtils;
import com.evvirio.echat.app.util.StringUtils;

import java.util.List;

public class LoginActivity extends BaseActivity {
    private EditText mEtUsername = null;
    private EditText mEtPassword = null;
    TextView mTvErrorMsg = null;

    /**
     * Validates input before any network call. An empty phone number is reported first, then an
     * empty password, and nothing is sent in either case. The loading dialog opened here stays up
     * across the whole chain until a callback closes it or the flow leaves this screen.
     */
    private void doBeginLogin() {
        String userCode = mEtUsername.getText().toString();
        String userPwd = mEtPassword.getText().toString();
        if (StringUtils.isEmpty(userCode)) {
            mTvErrorMsg.setText("请输入您的手机号码");
            return;
        }
        if (StringUtils.isEmpty(userPwd)) {
            mTvErrorMsg.setText("请输入您的密码");
            return;
        }
        openLoading("正在登录......");
        // the key has to be initialised before the real login request
        new InitKeyRequest(this).requestInitKey(new InitKeyCallback() {
            @Override
            public void handleInitKeyHttpQueryResult(int resultCode, String resultMsg) {
                if (resultCode == 0) {
                    doRealLogin();
                    return;
                }
                closeLoading();
                mTvErrorMsg.setText(resultMsg);
            }
        });
    }

    /**
     * Reads both fields again instead of taking them from doBeginLogin, so the values sent are
     * whatever the fields hold when the key request returns.
     */
    final void doRealLogin() {
        final String userCode = mEtUsername.getText().toString();
        String userPwd = mEtPassword.getText().toString();
        new LoginRequest(this).requestLogin(new LoginCallback() {
            @Override
            public void handleLoginHttpQueryResult(int resultCode, String resultMsg) {
                if (resultCode == 0) {
                    doGetRoleList();
                    return;
                }
                closeLoading();
                mTvErrorMsg.setText(resultMsg);
            }
        }, userCode, userPwd);
    }

    /**
     * A null list means the account has no role, and an error is shown. Exactly one role is
     * switched to without asking. Any other list, including an empty one, opens SelectRoleActivity
     * and finishes this screen; that screen fetches the role list again itself in onCreate.
     */
    final void doGetRoleList() {
        new RoleListRequest(this).requestRoleList(new RoleListCallback() {
            @Override
            public void handleGetUserRoleListResult(int resultCode, String resultMsg, List<TextItem> resultDatas) {
                if (resultCode == 0) {
                    if (resultDatas == null) {
                        closeLoading();
                        mTvErrorMsg.setText("您没有对应的角色，无法进入，请更换其他帐号！");
                        return;
                    } else if (resultDatas.size() == 1) {
                        doSelectOneRole(resultDatas.get(0));
                        return;
                    } else {
                        startActivity(new Intent(LoginActivity.this, SelectRoleActivity.class));
                        finish();
                        return;
                    }
                }
                closeLoading();
                mTvErrorMsg.setText(resultMsg);
            }
        });
    }

    /**
     * A null item does nothing; otherwise only the role's code is handed to switchOtherRole.
     */
    final void doSelectOneRole(TextItem curRoleInfo) {
        if (curRoleInfo != null) {
            switchOtherRole(curRoleInfo.getCode());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The forget-password and register links open the same web view screen and differ only in
        // title and page address; both pass needTicket as 0.
        switch (v.getId()) {
            case R.id.btn_login_login:
                doBeginLogin();
                return;
            case R.id.tv_login_forgetpwd:
                Intent intent = new Intent(this, CommonLoginWebviewActivity.class);
                intent.putExtra("title", "忘记密码");
                intent.putExtra("url", "https://m.campus-portal.example/login/forgetPassword.html");
                intent.putExtra("needTicket", 0);
                startActivity(intent);
                return;
            case R.id.tv_login_register:
                Intent intent2 = new Intent(this, CommonLoginWebviewActivity.class);
                intent2.putExtra("title", "注册用户");
                intent2.putExtra("url", "https://m.campus-portal.example/reg/register.html");
                intent2.putExtra("needTicket", 0);
                startActivity(intent2);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_index);
        // The flag is stored before the shortcut is added, so the shortcut is requested at most
        // once while the stored flag stays set, even if adding it fails.
        if (!GlobalSettings.getBoolean(this, "has_desktop_shortcut", false)) {
            GlobalSettings.setBoolean(this, "has_desktop_shortcut", true);
            ShortcutUtils.addDesktopShortcut(this);
        }
        // Checked before any view lookup: a logged-in user is sent to the home screen and this
        // activity finishes, so the fields below are never assigned on that path.
        if (Account.isLogined(this)) {
            startActivity(new Intent(this, LoginedHomeActivity.class));
            finish();
            return;
        }
        this.mEtUsername = (EditText) findViewById(R.id.et_login_usercode);
        this.mEtPassword = (EditText) findViewById(R.id.et_login_userpwd);
        this.mTvErrorMsg = (TextView) findViewById(R.id.tv_login_error_msg);
        ((TextView) findViewById(R.id.tv_login_appver)).setText("v" + AppUtils.getVersionName(this));
        findViewById(R.id.btn_login_login).setOnClickListener(this);
        findViewById(R.id.tv_login_forgetpwd).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards each pause and resume to JPushInterface so its lifecycle calls stay paired with
        // this activity's.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
