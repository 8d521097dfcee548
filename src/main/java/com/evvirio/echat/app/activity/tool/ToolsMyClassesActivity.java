/*
 * Sets the my-classes layout and a top bar titled 我的班级, and has no other logic.
 */
package com.evvirio.echat.app.activity.tool;

import android.os.Bundle;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseActivity;

/**
 * 工具-我的班级
 */
public class ToolsMyClassesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools_my_classes);

        initTopbarBackAndTitle("我的班级");

    }

}
