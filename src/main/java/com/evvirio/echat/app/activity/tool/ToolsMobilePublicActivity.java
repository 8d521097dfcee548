/*
 * Lets the user choose which of three roles, parent, teacher and student, may see their phone
 * number. The boxes start from the ChatType passed in the "user" extra. Tapping the refer button
 * sends all three states through AccountApi.changeMobileOpenAuth. The screen closes when the
 * callback arrives.
 */
package com.evvirio.echat.app.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.api.account.AccountApi;
import com.evvirio.echat.app.api.account.MobileOpenAuthListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.activity.BaseActivity;

/**
 * 手机号公开范围设置
 */

public class ToolsMobilePublicActivity extends BaseActivity {

  private CheckBox check_parent;
  private CheckBox check_teacher;
  private CheckBox check_student;
  private LinearLayout btn_refer;

  private ChatType mChatTarget;

  private Intent mIntent;

  void initView() {
    mTvTitle = (TextView) findViewById(R.id.tv_topbar_text);
    if (mTvTitle != null) {
      // Lets the title take the width of its text instead of its layout width.
      mTvTitle.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
    }
    check_parent = (CheckBox) findViewById(R.id.check_parent);
    check_teacher = (CheckBox) findViewById(R.id.check_teacher);
    check_student = (CheckBox) findViewById(R.id.check_student);

    btn_refer = (LinearLayout) findViewById(R.id.refer);
    btn_refer.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    switch (id) {
      case R.id.refer:
        // The screen closes as soon as the server answers, whatever code or message comes back;
        // the three states are sent in parent, teacher, student order.
        new AccountApi(this).changeMobileOpenAuth(new MobileOpenAuthListener() {
          @Override
          public void handleChangeMobileOpenAuthResult(int code, String msg) {
            ToolsMobilePublicActivity.this.finish();
          }
        }, check_parent.isChecked(), check_teacher.isChecked(), check_student.isChecked());
        break;
    }
    super.onClick(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tools_mobile_public);
    initTopbarBackAndTitle("更改手机号码公开范围");

    initView();

    mIntent = getIntent();
    // Each box starts unchecked and is ticked only when the passed ChatType reports that role.
    if (mIntent != null) {
      mChatTarget = (ChatType) mIntent
          .getSerializableExtra("user");
      if (mChatTarget.isParent()) {
        check_parent.setChecked(true);
      }
      if (mChatTarget.isStudent()) {
        check_student.setChecked(true);
      }
      if (mChatTarget.isTeacher()) {
        check_teacher.setChecked(true);
      }
    }

  }

}
