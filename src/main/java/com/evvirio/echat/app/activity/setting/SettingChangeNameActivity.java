/*
 * Lets the user enter a new name and submits it through AccountApi.updateBaseInfo, along with the
 * url extra from the starting intent. The submit tap checks only that the field is not empty, then
 * shows a loading dialog until the request's callback returns.
 */
package com.evvirio.echat.app.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.api.account.AccountApi;
import com.evvirio.echat.app.api.account.UpdateBaseInfoListener;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.util.ToastUtils;

public class SettingChangeNameActivity extends BaseActivity {
    EditText etname;
    /**
     * Read once from the intent in initView. It is null when the starter supplies no url extra and
     * is passed unchanged to updateBaseInfo.
     */
    private String fileUrl;
    Button btnSubmit;

    /**
     * Must run after setContentView, because it looks up views from that layout; onCreate calls
     * the two in that order.
     */
    void initView() {
        this.fileUrl = getIntent().getStringExtra("url");
        this.etname = (EditText) findViewById(R.id.etname);
        this.btnSubmit = (Button) findViewById(R.id.sumit);
        this.btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sumit:
                // Only the length is checked, so a name made only of spaces passes and is sent as
                // typed.
                if (this.etname.getText().length() <= 0) {
                    ToastUtils.show(this, "请输入要修改的新名字");
                    return;
                } else {
                    openLoading("正在提交服务器");
                    // The name is read when the button is tapped; the callback closes the loading
                    // dialog. On success it shows the success text and closes this screen;
                    // otherwise it shows the server's message and the screen stays.
                    new AccountApi(this).updateBaseInfo(new UpdateBaseInfoListener() {
                        @Override
                        public void handleUpdateBaseInfoResult(int resultCode, String resultMsg) {
                            SettingChangeNameActivity.this.closeLoading();
                            if (resultCode != 0) {
                                ToastUtils.show(SettingChangeNameActivity.this, resultMsg);
                                return;
                            }
                            ToastUtils.show(SettingChangeNameActivity.this, "修改名字成功");
                            SettingChangeNameActivity.this.finish();
                        }
                    }, this.fileUrl, this.etname.getText().toString());
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_changename_index);
        initTopbarBackAndTitle("修改名字");
        initView();
    }
}
