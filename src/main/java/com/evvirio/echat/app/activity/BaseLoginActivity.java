package com.evvirio.echat.app.activity;

/**
 * 登录后界面的基类
 */
public class BaseLoginActivity extends BaseActivity {

}
